/*
 * Holds one plotted point: a month/day label, the reading value, its level, and whether the slot
 * had a reading. HealthCurveData leaves value and level at 0 when hasData is false.
 */
package com.privavo.cloud.widget;

/**
 * <p><strong>曲线点</strong></p>
 * 定义曲线绘制点的基本属性，不同位置的信息在曲线绘制中有不同的应用
 *
 */
public class HealthCurvePoint {
	String label;
	float  value;
	int    level;
	boolean hasData;
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public float getValue() {
		return value;
	}
	public void setValue(float value) {
		this.value = value;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public boolean hasData() {
		return hasData;
	}
	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
	@Override
	public String toString() {
		// Formats as hasData|label[value]level, e.g. "true|3/7[5.6]1".
		return hasData+"|"+label+"["+value+"]"+level;
	}
	
}
