/*
 * After init installs the singleton as the default uncaught exception handler, any crash shows a
 * toast and builds an HTML-formatted report of the device model, the time, the exception and its
 * stack traces. The report is saved under the preference key error and copied to the clipboard.
 * The handler then tries to upload it and kills the process. A stored report stays in preferences
 * until an upload answers with code 200, so sendPreviousReportsToServer can resend it later.
 */
package com.privavo.cloud;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UtilRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler INSTANCE;// 单例
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * Must run before any crash, since both uncaughtException and the upload use this context.
	 */
	public void init(Context context) {
		this.context = context;

		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {

		// The toast runs on a new thread with its own Looper because the crashing thread cannot be
		// relied on to process messages; Looper.loop keeps that thread alive until the process is
		// killed.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(context, "系统发生错误，正在处理中……", Toast.LENGTH_LONG)
						.show();
				Looper.loop();
			}
		}.start();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String error = "\r\n<br/><font color='#0000FF'>客户端发生错误</font>（手机型号   <font color='#FF0066'>"
				+ Build.MODEL
				+ "</font>）\r\n<br/><font color='#0088FF'>报错时间  "
				+ new Date()
				+ "</font>\r\n<br/><font color='#FF0000'>"
				+ ex.toString();
		StackTraceElement[] stack = ex.getStackTrace();
		int i;
		for (i = 0; i < stack.length; i++) {
			error = error + "\r\n<br/>" + stack[i].getClassName() + "."
					+ stack[i].getMethodName() + "()" + ":"
					+ stack[i].getLineNumber();
		}
		// Only the first cause is appended; deeper causes in the chain are not walked.
		Throwable cause = ex.getCause();
		if (cause != null) {
			error = error + "\r\n<br/><font color='#0000FF'>Caused by : </font>"
					+ cause.toString();
			stack = cause.getStackTrace();
			for (i = 0; i < stack.length; i++) {
				error = error + "\r\n<br/>" + stack[i].getClassName() + "."
						+ stack[i].getMethodName() + "()" + ":"
						+ stack[i].getLineNumber();
			}
		}
		error = error + "</font>";

		final SharedPreferences.Editor editor = sp.edit();
		editor.putString("error", error);
		// commit writes synchronously, so the report is stored before the process is killed below.
		editor.commit();

		/** 重要！！将错误日志复制到剪切板 */
		ClipboardManager clpbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData hu = ClipData.newPlainText("error", error);
		clpbm.setPrimaryClip(hu);

		sendPreviousReportsToServer();

		try {
			// The one second gives the toast thread and the upload request a chance to run before
			// killProcess ends everything.
			Thread.sleep(1000); // 给提示和上传留出时间
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 将错误日志上传到服务器。
	 */
	public void sendPreviousReportsToServer() {

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final String error = sp.getString("error", null);
		Map<String, String> data = new HashMap<String, String>();
		data.put("data", error);

		if (error != null) {
			UtilRequest.clientError(context.getResources(), new Gson().toJson(data), new OnResult() {
				@Override
				public void onResult(int code, String msg,
						Map<String, Object> data) {
					// Only a 200 answer clears the report; putString with null removes the key, so
					// the next call finds nothing to send.
					if (code == 200) {
						// 上传服务器后，错误信息可以清空了
						SharedPreferences.Editor editor = sp.edit();
						Log.i("test", "error : " + error); // 查看原错误信息
						editor.putString("error", null);
						editor.commit();
					}
				}
			});
		}
	}

}
