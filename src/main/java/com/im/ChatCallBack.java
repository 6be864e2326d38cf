package com.im;

import java.io.Serializable;

public abstract class ChatCallBack implements Serializable {
	/**
	 * This equals 86400000. Changing it breaks deserializing instances saved earlier.
	 */
	private static final long serialVersionUID = 24 * 60 * 60 * 1000;

	/**
	 * 完成后的回调
	 * @param retCode 返回状态码
	 * @param retMsg 返回的信息
	 */
	public abstract void onFinish(int retCode, String retMsg);
}
