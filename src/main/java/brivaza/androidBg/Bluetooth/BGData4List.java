/*
 * Holds one reading for list display: a date string, an integer value, food and medicine time
 * codes, and the row's selected, changed and click markers. There is no logic beyond getters,
 * setters and two constructors; the no-argument one starts the date as an empty string with both
 * flags false.
 */
package brivaza.androidBg.Bluetooth;

public class BGData4List {
	
	private String BGData_Date;
	private int BGData_Value;
	private int foodTime;
	private int medicineTime;
	private boolean isSelected;
	private boolean isChanged;
	/**
	 * An int rather than a flag; 0 unless set through the full constructor or setIsClick.
	 */
	private int isClick;
	
	public int getIsClick() {
		return isClick;
	}
	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isChanged() {
		return isChanged;
	}
	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	public BGData4List(){
		BGData_Date = new String();
		isSelected = false;
		isChanged = false;
	}
	public BGData4List(String bGData_Date, int bGData_Value, int foodTime,
			int medicineTime, boolean isSelected, boolean isChanged,int isClick) {
		super();
		BGData_Date = bGData_Date;
		BGData_Value = bGData_Value;
		this.foodTime = foodTime;
		this.medicineTime = medicineTime;
		this.isSelected = isSelected;
		this.isChanged = isChanged;
		this.isClick = isClick;
	}
	public String getBGData_Date() {
		return BGData_Date;
	}
	public void setBGData_Date(String bGData_Date) {
		BGData_Date = bGData_Date;
	}
	public int getBGData_Value() {
		return BGData_Value;
	}
	public void setBGData_Value(int bGData_Value) {
		BGData_Value = bGData_Value;
	}
	public int getFoodTime() {
		return foodTime;
	}
	public void setFoodTime(int foodTime) {
		this.foodTime = foodTime;
	}
	public int getMedicineTime() {
		return medicineTime;
	}
	public void setMedicineTime(int medicineTime) {
		this.medicineTime = medicineTime;
	}
	
	

}
