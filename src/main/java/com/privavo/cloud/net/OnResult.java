package com.privavo.cloud.net;

import java.util.Map;

/**
 * 定义传输数据后调用的回调协议
 * Defines the callback protocol invoked after transferring the data.
 *
 */
public interface	OnResult	{
	/**
	 * 上传结果后会调用这个接口的实现
	 * Call when upload a result data
	 * @param code
	 *          返回的状态代码
	 *          Status Code of result code
	 * @param readableMsg
	 *          如果需要显示提示或是报错信息，这个字段可能提供
	 *          Message in plain text that may be shown to the user, may be null.
	 * @param data
	 *          传送的数据
	 *          The returned data, may be null.
	 */
	void onResult(int code, String readableMsg, Map<String,Object> data);
}
