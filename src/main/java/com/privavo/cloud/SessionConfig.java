/*
 * String keys shared across the app for session entries and stored values, such as the logged-in
 * User that DoctorHandler reads back from Session under USER.
 */
package com.privavo.cloud;

public class SessionConfig {

	public static final String USER = "USER";//登陆账号
	public static final String DoctorConfig = "DoctorConfig";//医生信息
	
	public static final String LastGlucoseData = "LastGlucoseData";//最近血糖测量值及时间

	public static final String Wealth = "wealth";//财富
	public static final String Avatar = "avatar";//头像
	
	public static final String NickName= "nickname";//昵称
	
	public static final String Target = "user_target";//用户目标
	
	public static final String Doctors = "doctors";//提问过的医生IDs
	public static final String BPFiveHandler = "BP_Five_Handler";
	public static final String BGFiveHandler = "BG_Five_Handler";
	public static final String BGFirstHandler = "BG_First_Handler";
	/**
	 * Width, height, density and density dpi each have a separate key, all prefixed with screen_.
	 */
	public static final String WIDTH = "screen_width";
	public static final String HEIGHT = "screen_height";
	public static final String DENSITY = "screen_density";
	public static final String DENSITY_DPI = "screen_density_dpi";
	
	public static final String CHAT_LIST = "CHAT_LIST";
	public static final String CHAT_RESET = "CHAT_RESET"; //发送消息和拉去消息时为true
	
	public static final String PASSWORD = "PASSWORD";
	public static final String USERNAME = "USERNAME";
	public static final String DATA_DOCTOR = "DATA_DOCTOR";
	
	public static final String TOKEN = "bearer_token";
	
	/**
	 * The stored key is NewMessages even though the field is named LastMessages, so code must use
	 * the constant rather than its field name.
	 */
	public static final String LastMessages = "NewMessages";
	
	public static final String MY_DOCTOR_CHANGE = "MY_DOCTOR_CHANGE";
	public static final String MY_DOCTOR = "MY_DOCTOR";
	
	public static final String CHAT_REFRESH = "chat_refresh"; //影响我的聊天页对话刷新
	/********
	 *绑定标志 
	 ********/
	public static final String HASBIND = "hasBind";
	
	
}
