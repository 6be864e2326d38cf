/*
 * Reader thread for an established Bluetooth socket that turns device reply frames into Handler
 * messages. The constructor fetches both streams and moves the state from NONE through ING to OK,
 * or back to NONE if a stream cannot be obtained. run blocks on reads and dispatches each accepted
 * frame on its command byte to message codes 301 to 308. On end of stream or an IOException it
 * sets NONE, sends 300 and ends. setHandlerForControl must be called before start, since every
 * branch of run uses mHandler.
 */
package brivaza.androidBg.Bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 连接成功建立传输
 *
 */
public class BGBluetoothConnectedThread extends Thread {

	private static String TAG = "BGBluetooth  Connected  Thread";
	private final BluetoothSocket mSocket;
	private final InputStream mInStream;
	private final OutputStream mOutStream;
	private final boolean Debug = true;
	
	private Handler mHandler;
	
	public int byteLens; // 读取的字节数
	public byte[] buffer = new byte[256]; // 缓存
	
	public static int BGBLUETOOTHCONNECTEDTHREAD_NONE = 20;
	public static int BGBLUETOOTHCONNECTEDTHREAD_ING = 21;
	public static int BGBLUETOOTHCONNECTEDTHREAD_OK = 22;
	private int mState;
	
	
	public BGBluetoothConnectedThread(BluetoothSocket socket) {

		setmState(BGBLUETOOTHCONNECTEDTHREAD_NONE);
		mSocket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		/**
		 * 获取连接的输入输出流
		 */
		try {
			setmState(BGBluetoothConnectedThread.BGBLUETOOTHCONNECTEDTHREAD_ING);
			tmpIn = mSocket.getInputStream();
			tmpOut = mSocket.getOutputStream();
			setmState(BGBluetoothConnectedThread.BGBLUETOOTHCONNECTEDTHREAD_OK);
		} catch (IOException e) {
			e.printStackTrace();
			setmState(BGBLUETOOTHCONNECTEDTHREAD_NONE);
		}

		mInStream = tmpIn;
		mOutStream = tmpOut;

	}

	public void setHandlerForControl(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				// Read from the InputStream
				byteLens = mInStream.read(buffer);
				if (byteLens < 0) {
					throw new IOException("end of stream");
				}
				// 分析数据
				if(byteLens > 1 && byteLens >= buffer[1] + 2 && buffer[1] == 7){
					// 按命令字节分发应答消息
					switch (buffer[5]) {
					// Reached only when the length byte buffer[1] is 7 and this read returned at
					// least 7 + 2 = 9 bytes; each read is treated as one whole frame.
					case 44:
						Message msgerror = mHandler.obtainMessage(301);
						Bundle errorbundle = new Bundle();
						errorbundle.putByteArray("com.android.bg.request_error", UnpackageCommand(buffer));
						msgerror.setData(errorbundle);
						mHandler.sendMessage(msgerror);
						break;
					case 51:
						Message response1 = mHandler.obtainMessage(302);
						mHandler.sendMessage(response1);
						break;
						
					case 52:
						Message response2 = mHandler.obtainMessage(303);
						mHandler.sendMessage(response2);
						break;
						
					case 53:
						Message response3 = mHandler.obtainMessage(304);
						mHandler.sendMessage(response3);
						break;
						
					case 54:
						Message response5 = mHandler.obtainMessage(305);
						
						Bundle bundle = new Bundle();
						// UnpackageCommand copies bytes 4 to 8 of a 9-byte frame, so the payload
						// is 5 bytes with the command byte at index 1.
						bundle.putByteArray("data", UnpackageCommand(buffer));
						response5.setData(bundle);		
						
						mHandler.sendMessage(response5);
						break;
						
					case 57:
						Message response7 = mHandler.obtainMessage(307);
						mHandler.sendMessage(response7);
						break;
						
					case 58:
						Message response8 = mHandler.obtainMessage(308);
						mHandler.sendMessage(response8);
						break;
						
					default:
						
						break;
					}

				}

			} catch (IOException e) {
				setmState(BGBLUETOOTHCONNECTEDTHREAD_NONE);
				// 连接断开
				Message msgclose = mHandler.obtainMessage(300);
				mHandler.sendMessage(msgclose);
				break;
			}
		}

	}

	// 发送数据
	public void write(byte[] buffer) {
		// Write failures are dropped without any report, so callers get no sign that a command was
		// lost.
		try {
			mOutStream.write(buffer, 0, buffer.length);
			mOutStream.flush(); // 清空缓存，强制输出
		} catch (IOException e) {
		}
	}

	// 关闭连接 socket
	public void cancel() {
		try {
			Log.e(TAG, "cancel() socket关闭");
			mSocket.close();
		} catch (IOException e) {
		}
	}

	public void close() {
		try {
			mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each byte becomes two uppercase hex digits, e.g. {0x0A, 0xFF} gives "0AFF"; length must not
	 * exceed b.length.
	 */
	public String Bytes2HexString(byte[] b, int length) {
		String ret = "";
		for (int i = 0; i < length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}

			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	private byte[] UnpackageCommand(byte[] source) {

		int datalens = source[1] & 0xff;
		int cmdlens = datalens - 2;
		byte[] temp = new byte[cmdlens];
		for (int moduleIndex = 4; moduleIndex < datalens + 2; moduleIndex++) {
			temp[moduleIndex - 4] = source[moduleIndex];
		}

		return temp;
	}

	
	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}
	
	
}
