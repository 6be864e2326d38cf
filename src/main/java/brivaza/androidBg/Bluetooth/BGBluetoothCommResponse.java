/*
 * Converts blood-glucose records between a device byte packet, a flat String array of alternating
 * date and value entries, BGData lists, and JSON of the form {name: [{date, value}, ...]}.
 * getBGDataString decodes the raw packet into the flat array, which getBGDataList or
 * changeStringArrayToJson then consume in pairs, and changeJsonToArray reverses the JSON step.
 * getBGData instead stamps a single reading with the current time.
 */
package brivaza.androidBg.Bluetooth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGBluetoothCommResponse {

	/**
	 * 返回日期信息，血糖值组合
	 * @param InputValue
	 */
	public BGData getBGData(int InputValue){
		Date date = new Date(System.currentTimeMillis());  
		// The time is formatted in the default time zone, using the same yyyy-MM-dd HH:mm:ss
		// layout that getBGDataString produces.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        String datestr = sdf.format(date);
        
		return new BGData(datestr,InputValue);
	}

	
	/**
	 * 日期、血糖值数组转换为列表
	 * @param BgData
	 */
	public ArrayList<BGData> getBGDataList(String[] BgData){
		ArrayList<BGData> list= new ArrayList<BGData>();
		
		// Entries are read as date,value pairs; with an odd length the last element is ignored,
		// and a non-numeric value throws NumberFormatException to the caller.
		for(int i=0;i<BgData.length/2;i++){
			list.add(new BGData(BgData[i*2], Integer.parseInt(BgData[i*2+1].trim())));
		}
		
		return list;
	}
	
	/**
	 * 返回字节BYTE数组时,返回String[],day,Value
	 * @param BgData
	 */
	public static String[] getBGDataString(byte[] BgData) {
		if (BgData == null || BgData.length < 3) {
			return new String[0];
		}
		// Byte 2 of the header holds the record count; bytes 0 and 1 are not read here, and
		// records start at byte 3.
		int DataLen = BgData[2] & 0xff;  //获取是多少组数据
		byte[] alltemp = new byte[BgData.length - 3];
		for (int moduleIndex = 3; moduleIndex < BgData.length; moduleIndex++) {
			alltemp[moduleIndex - 3] = BgData[moduleIndex];
		}
		// 组数不超过实际收到的数据
		DataLen = Math.min(DataLen, (alltemp.length + 1) / 8);

		String dataOffLine[] = new String[DataLen*2];
		String oneDate = "";
		int oneBGData = 0;
		String year = "";
		String month = "";
		String day = "";
		String hour = "";
		String minute = "";
		String second = "";
		
		// 每组数据占8字节
		int add = 0;
		for (int i = 0; i < DataLen; i++) {

			// Record layout: a year offset from 2000, then month, day, hour and minute, then a
			// big-endian 16-bit value; the eighth byte is never read.
			year = String.valueOf(2000+ (alltemp[0 + add] & 0xff)); //年
			if ((alltemp[1 + add] & 0xff) < 10) {                    //月
				month = "0" + String.valueOf(alltemp[1 + add] & 0xff); //根据0-9情况加"0"
			} else {
				month = String.valueOf(alltemp[1 + add] & 0xff);
			}
			if ((alltemp[2 + add] & 0xff) < 10) {                  //日
				day = "0" + String.valueOf(alltemp[2 + add] & 0xff);
			} else {
				day = String.valueOf(alltemp[2 + add] & 0xff);
			}
			if ((alltemp[3 + add] & 0xff) < 10) {                  //时
				hour = "0" + String.valueOf(alltemp[3 + add] & 0xff);
			} else {
				hour = String.valueOf(alltemp[3 + add] & 0xff);
			}
			if ((alltemp[4 + add] & 0xff) < 10) {                  //分
				minute = "0" + String.valueOf(alltemp[4 + add] & 0xff);
			} else {
				minute = String.valueOf(alltemp[4 + add] & 0xff);
			}
			// Seconds come from the record index modulo 60, not from the data, so up to 60 records in
			// the same minute get distinct timestamps; record 3 gives ":03".
			if ((i % 60) < 10) {                                        //秒
				second = "0" + (i % 60);
			} else {
				second = "" + (i % 60);
			}
			oneDate = year + "-" + month + "-" + day + " " + hour + ":"
					+ minute + ":" + second;
			
			// The value is the high byte times 256 plus the low byte, e.g. 0x01, 0x2C gives 256 +
			// 44 = 300.
			oneBGData = ((alltemp[5 + add] & 0xff)*256) + (alltemp[6 + add] & 0xff); //获取数值（血糖值）
			
			dataOffLine[i*2] = oneDate;
			dataOffLine[i*2 + 1] = String.valueOf(oneBGData);
			
			add += 8;
		}
		
		return dataOffLine;
     
	}
	
	/**
	 * String[]转换为JSON
	 * @param jsonname
	 * @param stoneArray
	 */
	public static String changeStringArrayToJson(String jsonname,String  []stoneArray ){
		// Each pair is parsed into a BGData first; a non-numeric value throws
		// NumberFormatException, which the JSONException handler below does not catch.
		ArrayList<BGData> stonelist =  new ArrayList<BGData>();
		for(int i=0;i<stoneArray.length/2;i++){
			BGData stone =new BGData();
			stone.setBGData_Date(stoneArray[i*2]);
			stone.setBGData_Value(Integer.parseInt(stoneArray[i*2 + 1]));
			stonelist.add(stone);
		}

		try {
			JSONArray stoneJson = new JSONArray();//数组
			JSONObject jsonObject = new JSONObject();
			int lengt=stonelist.size();
			for (int i = 0; i < lengt; i++) {
				BGData stone = stonelist.get(i);
				String date = stone.getBGData_Date();//获取date内容
				String value = "";
				value += stone.getBGData_Value();
				JSONObject ownJson = new JSONObject();
				ownJson.put("date", date);
				// The value is written as a string rather than a number, matching
				// changeJsonToArray, which reads it with getString and then parses it.
				ownJson.put("value", value);
				stoneJson.put(ownJson);
			}
			jsonObject.put(jsonname, stoneJson);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, so callers must expect null.
		return null;
	}
	
	
	/**
	 * String数组转JSON 
	 * @param arr
	 * @param arrName
	 */
	
	public static String changeStringToJson(String jsonName, String []arr,String[] arrName){
		
		try {
			String[] arrJSON = arr;
			JSONObject jsonObject= new JSONObject();
			JSONArray stoneJson = new JSONArray();
			JSONObject ownJson = new JSONObject();
			// Names are matched to values by index, so arrName needs at least as many entries as
			// arr; all the pairs go into one object wrapped in a one-element array.
			for (int j=0; j<arrJSON.length; j++){
				ownJson.put(arrName[j], arr[j]);
			}
			stoneJson.put(ownJson);
			jsonObject.put(jsonName, stoneJson);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	} 
	
	 /**
	  * JSON转换为ARRAY
	  */
	 public static ArrayList<BGData> changeJsonToArray(String jsonname,String  Json){
		 ArrayList<BGData> gameList= new ArrayList<BGData>();
	   try {
		JSONObject jsonObject = new JSONObject(Json);
		if(!jsonObject.isNull(jsonname)){
			// The array is fetched as text and then parsed again into a JSONArray.
			String aString = jsonObject.getString(jsonname);
			JSONArray aJsonArray = new JSONArray(aString);

			int length = aJsonArray.length();

			for (int i = 0; i < length; ++i) {
				JSONObject StoneJson = aJsonArray.getJSONObject(i);
				String date = StoneJson.getString("date");//获取date内容
				String value = StoneJson.getString("value");//获取value内容
				BGData stone = new BGData();
				stone.setBGData_Date(date);
				stone.setBGData_Value(Integer.parseInt(value.trim()));
				gameList.add(stone);
			}
			return gameList;
		}  
		 
	} 
	catch (Exception e) {
		// Any failure, including a malformed entry part-way through, is only printed; the returned
		// list keeps the entries parsed before it, and a missing or null key gives an empty list.
		e.printStackTrace();
		
	 }
	return gameList;
	}
	 
	/**
	 * JSON转换为String[]
	 */
	 public static String [] changeJsonToStringArray(String jsonname,String Json){
		String []game = new String[2];
	   try {
		JSONObject jsonObject = new JSONObject(Json);
		if(!jsonObject.isNull(jsonname)){
			String aString = jsonObject.getString(jsonname);
			JSONArray aJsonArray = new JSONArray(aString);

			int length = aJsonArray.length();

			// Each entry overwrites the same two slots, so only the last entry's date and value
			// are returned; with no entries or a missing key, both slots stay null.
			for (int i = 0; i < length; ++i) {
				JSONObject StoneJson = aJsonArray.getJSONObject(i);
				String date = StoneJson.getString("date");//获取date内容
				String value = StoneJson.getString("value");//获取value内容
				game[0] = date;
				game[1] = value;
			}
			return game;
		}  
		 
	} 
	catch (Exception e) {
		e.printStackTrace();
		
	 }
	return game;
	}
	 /**
	  * JSON转换为String[]
	  */
	 public static String [] changeJsonToString(String jsonname,String  Json){
		   String []game = new String[3];
		   try {
			   JSONObject jsonObject = new JSONObject(Json);
			if(!jsonObject.isNull(jsonname)){
				String aString = jsonObject.getString(jsonname);
				JSONArray aJsonArray = new JSONArray(aString);

				int length = aJsonArray.length();

				// As above, only the last entry survives, read from the bottleId, overDate and
				// stripNum keys into slots 0, 1 and 2.
				for (int i = 0; i < length; ++i) {
					JSONObject StoneJson = aJsonArray.getJSONObject(i);
					String bottleId = StoneJson.getString("bottleId");
					String date = StoneJson.getString("overDate");//获取overDate内容
					String value = StoneJson.getString("stripNum");//获取stripNum内容
	    		
					game[0] = bottleId;
					game[1] = date;
					game[2] = value;
	    		
				}
				return game;
			}  
			 
		} 
		catch (Exception e) {
			e.printStackTrace();
			
		 }
		return game;
		}
	
}
