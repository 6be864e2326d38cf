/*
 * Drives a Bluetooth RFCOMM link to a meter that reports test-strip insertion and removal, blood
 * application and readings. connect validates the app user through sdk_InAuthor until a check
 * succeeds, opens the static bg5Socket, starts a BGBluetoothConnectedThread wired to recHandler,
 * creates the BGBluetoothComm helper and runs the identification handshake; a failed handshake
 * stops the thread and closes the socket. The public command methods delegate to mComm, so they
 * need a successful connect first. Device events reach recHandler, which acknowledges each handled
 * event with sendASK and, for all but REQUEST_MEASUREMODE, notifies observers through the
 * ConcreteSubject.
 */
package brivaza.androidBg.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.UUID;

import brivaza.androidBg.Observer.ConcreteSubject;
import brivaza.androidBg.sdk_cloud.sdk_D2D;
import brivaza.androidBg.sdk_cloud.sdk_InAuthor;
import brivaza.androidBg.sdk_cloud.sdk_Intent;

public class BGBluetoothControl{

	private static String TAG = "BGBluetooth Control";
	private final boolean Debug = true;

	private BGBluetoothConnectedThread mConnectedThread;
	
	public BGBluetoothConnectedThread getmConnectedThread() {
		return mConnectedThread;
	}

	public void setmConnectedThread(BGBluetoothConnectedThread mConnectedThread) {
		this.mConnectedThread = mConnectedThread;
	}

	/**
	 * Static, so shared by every instance; set by connect before the socket is opened, and its
	 * address tags each reading and history record saved later.
	 */
	public static BluetoothDevice mDevice = null;    //当前已连接的蓝牙设备

	//蓝牙连接状态
	public static final int STATE_NONE = 0; // 空闲状态
	public static final int STATE_CONNECTING = 1; // 正在连接
	public static final int STATE_CONNECTED = 2; // 已经连接
	/**
	 * Read and written only inside synchronized methods or blocks, so the state and the
	 * mConnectedThread copy taken in write stay consistent.
	 */
	private int mState;

	private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Static: each connect closes whatever socket is held here first, including one opened through
	 * another instance.
	 */
	private static BluetoothSocket bg5Socket = null;

	private final BluetoothAdapter mAdapter;
	/**
	 * Same value as SERIAL_UUID; this field is the one passed to
	 * createRfcommSocketToServiceRecord.
	 */
	private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BGBluetoothComm mComm=null;
	
    public final static int MESSAGE_IDENTIFICATION = 106;
    public final static int MESSAGE_BOTTLEID = 107;
    public final static int MESSAGE_OFFLINEDATA = 108;
    public final static int MESSAGE_CODE = 109;
    
	//BG5返回的Intent数据
	public final static String MSG_REQUEST_CLOSE = "com.android.bg.request_close";
	public final static String MSG_REQUEST_ERROR = "com.android.bg.request_error";
	public final static String MSG_REQUEST_TESETPAPER_IN = "com.android.bg.request_testpaper_in";
	public final static String MSG_REQUEST_BLOODMEASURE = "com.android.bg.request_bloodmeasure";
	public final static String MSG_REQUEST_GETBLOOD = "com.android.bg.request_getblood";
	public final static String MSG_REQUEST_TESTPAPER_OUT = "com.android.bg.request_testpaper_out";
	public final static String MSG_REQUEST_GETVALUE = "com.android.bg.request_getvalue";
	public final static String MSG_REQUEST_INTERRUPT = "com.android.bg.request_interrupt";
	public final static String MSG_REQUEST_ENTITYMEASURE = "com.android.bg.request_entitymeasure";
	public final static String MSG_REQUEST_DELETEDATA = "com.android.bg.request_deletedata";
	public final static String MSG_REQUEST_CONNECT_AGAIN = "com.android.bg.request_connect_again";
	
    public static final String MSG_IDENTIFICATION = "com.android.bg.identification";
    public static final String MSG_BOTTLEID = "com.android.bg.bottleid";
    public static final String MSG_OFFLINEDATA = "com.android.bg.offlinedatanum";
    public static final String MSG_CODE = "com.android.bg.code";

	//BG5返回的Intent requestCode
	public final static int REQUEST_CLOSE = 300;
	public final static int REQUEST_ERROR = 301;
	public final static int REQUEST_TESETPAPER_IN = 302;
	public final static int REQUEST_GETBLOOD = 303;
	public final static int REQUEST_TESTPAPER_OUT = 304;
	public final static int REQUEST_GETVALUE = 305;
	public final static int REQUEST_INTERRUPT = 306;
	public final static int REQUEST_MEASUREMODE = 307;
	public final static int REQUEST_STARTMODE = 308;
	public final static int REQUEST_DELETEDATA = 309;
	public final static int REQUEST_CONNECT_AGAIN = 310;
	
	public Context mContext;
	public ConcreteSubject subject = null;
	/**
	 * userIsValida starts false so the first connect runs validateUser.
	 */
	public BGBluetoothControl(Context context,String un) {

		mContext = context;
		userIdFromApp=un;
		userIsValida = false;
		
		subject = new ConcreteSubject();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
	}

	
	private synchronized void setState(int state) {
		mState = state;
	}

	
	public synchronized int getState() {
		return mState;
	}

	/**
	 * 开启服务，实际是设定蓝牙连接状态。
	 */
	public synchronized void start() {
		// Reset state
		setState(STATE_NONE);
	}
	
	public boolean userIsValida = false;
	/**
	 * Copies the result of sdk_InAuthor.run into userIsValida and returns the same value; once
	 * true, later connects skip this check.
	 */
	private boolean validateUser() {
		sdk_InAuthor myAuther = new sdk_InAuthor(mContext);
		boolean result = true;
		if (myAuther.run(userIdFromApp)) {
			userIsValida = true;
		} else {
			userIsValida = false;
			result = false;
		}
		return result;
	}

	
	/*连接已配对的蓝牙设备
	 * return 是否建立连接
	 */
	public synchronized boolean connect(BluetoothDevice device) {
		// A failed validation still notifies observers with a false identification, so they see
		// the same signal as a failed connection.
		if (!userIsValida) {
			if (!validateUser()) {
				subject.notifyObserverInden(false);
				return false;
			}
		}
		// mDevice is assigned before the attempt, so it keeps this device even when connecting
		// fails.
		mDevice = device;
		boolean connectResult =  ConnectBluetoothDevice(mDevice);

        return connectResult;
	}

	/**
	 * The connect call blocks until the link is up or fails; an IOException from closing the old
	 * socket, creating the new one or connecting returns false after a false identification
	 * notice.
	 */
	private boolean ConnectBluetoothDevice(BluetoothDevice device) {

		try {
			if (bg5Socket != null) {
				bg5Socket.close();
				bg5Socket = null;
			}
			bg5Socket = device.createRfcommSocketToServiceRecord(uuid);
			bg5Socket.connect();
		} catch (ConcurrentModificationException e) {
			subject.notifyObserverInden(false);
			return false;
		} catch (IOException e) {
			subject.notifyObserverInden(false);
			return false;
		}

		boolean bgControlSuccess;
		
		if (bg5Socket == null) {
			subject.notifyObserverInden(false);
			bgControlSuccess = false;
		} else {                        
			bgControlSuccess = getBG5Control();
		}
		

        return bgControlSuccess;
	}

	
	/**
	 * The reader thread is started with recHandler before the handshake so replies to
	 * Identification can be received; on failure stop ends the thread, then the socket is closed
	 * separately, close errors are ignored and the static reference is cleared.
	 */
	private boolean getBG5Control() {
		mConnectedThread = new BGBluetoothConnectedThread(bg5Socket);
		mConnectedThread.setHandlerForControl(recHandler);
		mConnectedThread.start();
		mComm = new BGBluetoothComm(this);
        // Identification already notifies observers of the outcome, so no extra notice is sent
        // here.
        boolean identified = Identification();
        if (!identified) {
            stop();
            try {
                if (bg5Socket != null) {
                    bg5Socket.close();
                }
            } catch (IOException e) {
            }
            bg5Socket = null;
        }
        return identified;
	}

	/*
	 * 向下位机发送写请求
	 * param out need write bytes
	 */
	public void write(byte[] out) {
		// Create temporary object
		BGBluetoothConnectedThread r;
		// Synchronize a copy of the BGBluetoothConnectedThread
		synchronized (this) {
			// The thread reference is copied under the lock and written to outside it, so a slow
			// write does not block the synchronized methods, and a stop that nulls the field
			// meanwhile does not affect this call.
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		// Perform the write unsynchronized
		r.write(out);
	}

	/*
	 * 接收数据错误
	 */
	private void connectionFailed() {
		// Reset the connection state
		BGBluetoothControl.this.start();
	}

	
	/*
	 * 停止当前所有的连发，设置连接状态
	 */
	public synchronized void stop() {
		// Cancel the thread that completed the connection
		if (mConnectedThread != null) {
			// Closes only the reader thread; the socket itself is closed by the caller in
			// getBG5Control.
			mConnectedThread.close();
			mConnectedThread = null;
		}


		setState(STATE_NONE);
	}



	// 握手确认
	public boolean Identification() {

		// With no mComm, i.e. before a connect reached getBG5Control, this returns false without
		// notifying observers.
		boolean result = true;

		if (mComm != null)
		{
			boolean inden = mComm.Identification() ;
			if (inden == true)
			{
				subject.notifyObserverInden(true);
				result = true;
			}
			else
			{
				subject.notifyObserverInden(false);
				result = false;
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	//Set unit and time
	public void setUnit(int unit) {
		// The time is always sent; the unit only when it is 1 or 2, so setUnit(3) sends just the
		// time.
		mComm.setTime();
		boolean unitflag = false;
		if ( unit==2 || unit==1){
			unitflag = true;
		}
		if(unitflag){
			mComm.setUnit(unit);
		}
	}


	//读取BottleId
	public void readBottleId() {
		// Only a 6-byte reply is used: bytes 2 to 5 form a big-endian id, e.g. 00 01 02 03 gives
		// 65536 + 512 + 3 = 66051; byte 2 of 0x80 or more yields a negative int. Other lengths
		// store and notify nothing.
		byte[] bottleId = mComm.readUserID();
		if( bottleId.length==6)
		{

			bottleIdFromDevice = (bottleId[2]&0xff)*256*256*256 + (bottleId[3]&0xff)*256*256 + (bottleId[4]&0xff)*256 + (bottleId[5]&0xff);
			subject.notifyObserverBottleId(bottleIdFromDevice);
		}
	}

	//读取保存在设备中的历史数据并将其保存到云平台
    public String userIdFromApp;
    /**
     * Stays 0 until readBottleId succeeds; copied into every saved reading and history record.
     */
    int bottleIdFromDevice;
	/**
	 * Byte 2 of the reply is the record count; getBGDataString yields alternating date and value
	 * strings, which become one sdk_Intent each and are saved together with addArr. Observers get
	 * the JSON only when addArr returns true, or directly when the count is 0.
	 */
	public void readOfflineData() {
		byte[] offLineData = mComm.readEE();
		int dataCount = offLineData[2]&0xff;
		String[] ss = new String[dataCount*2];

		
		String[] dataOffLine = BGBluetoothCommResponse.getBGDataString(offLineData);
		String dataJson = BGBluetoothCommResponse.changeStringArrayToJson("bgdata", dataOffLine);

		// Advances twice per record, so record i reads entries 2i (date) and 2i+1 (value).
		int currElemIndex = 0;
		if (dataCount > 0) {
			ArrayList<sdk_Intent> bgDataList = new ArrayList<sdk_Intent>();
			sdk_Intent myDataIn = new sdk_Intent();
			
			for (int i = 0; i < dataCount; i++) {
				myDataIn = new sdk_Intent();
				myDataIn.setmDeviceType("bg5");
				myDataIn.setmDeviceID(mDevice.getAddress());
				myDataIn.setBottleID(bottleIdFromDevice+"");
				myDataIn.setUn(userIdFromApp);
				myDataIn.setDateStr(dataOffLine[currElemIndex++]);
				// A value string that is not a number throws NumberFormatException out of this
				// method before anything is saved.
				myDataIn.setBgValue(Float.parseFloat(dataOffLine[currElemIndex++]));
				bgDataList.add(myDataIn);
			}
			sdk_D2D myAdd = new sdk_D2D(mContext);
			if (myAdd.addArr(bgDataList)) {
				subject.notifyObserverOffLineData(dataJson);
			}	
		} else {
			subject.notifyObserverOffLineData(dataJson);
		}
		
	}

	//delete Offline data save at device
	public void deleteOfflineData() {
		mComm.deleteEE();

	}

	//delete BottleId
	public void deleteBottleId() {
		mComm.logoutUserID();
	}

	//发送流传序列号
	public void sendASK() {
		mComm.sendASK();
	}

	byte[] codeDataFromBG=null;

	
	//readCode
	public void getCode(){
		// The reply is kept in codeDataFromBG for sendCodeChangeStrip; only a 126-byte reply is
		// parsed and notified.
		codeDataFromBG = mComm.getCode();
        Bytes2HexString(codeDataFromBG);

		if (codeDataFromBG.length==126) {
            String[] codeDataStringArray = new String[2];

            // Year byte plus 2000, month padded to two digits, day unpadded: month 3 and day 7
            // give "03" and "7", followed by a midnight time.
            int year = codeDataFromBG[121] & 0xff;
            int month = codeDataFromBG[122] & 0xff;
            String monthstr = "";
            if (month < 10) {
                monthstr = "0" + String.valueOf(month);
            } else {
                monthstr = String.valueOf(month);
            }
            int day = codeDataFromBG[123] & 0xff;
            String yearstr = String.valueOf(year + 2000);
            String daystr = String.valueOf(day);
            String sampleDate = yearstr + "-" + monthstr + "-" + daystr + " "
                        + "00:00:00";
            codeDataStringArray[0] = sampleDate;
            // Byte 119 is appended as a signed Java byte, so values 0x80 and above print as
            // negative numbers.
            codeDataStringArray[1] = codeDataFromBG[119] + "";

            String jsonData = BGBluetoothCommResponse.changeStringArrayToJson("codeInfo", codeDataStringArray);

            subject.notifyObserverCode(jsonData);

		}
	}

    String codeDataFromErWeiMa = "";
    /**
     * The QR text is kept even when invalid, and sendCodeOpenBoottle later compiles it; the result
     * is null unless the hex decodes to exactly 30 bytes.
     */
    public String getBottleInfoByErWeiMa(String qrCode) {
        codeDataFromErWeiMa = qrCode ;
        String json = null;

        byte[] buffer = ZxingMethod.hexStringToByte(codeDataFromErWeiMa);

        if(buffer!=null) {

            if (buffer.length == 30 ) {

                int shortBottleId = (buffer[26]&0xff)*256 + (buffer[27]&0xff);
                // Bytes are joined in the order 26, 27, 24, 25, the same order generateBottleID
                // uses.
                int bottleIDFromErweima = (buffer[26]&0xff)*256*256*256 + (buffer[27]&0xff)*256*256 + (buffer[24]&0xff)*256 + (buffer[25]&0xff);

                // Bytes 24 and 25 pack a 7-bit year, 4-bit month and 5-bit day: 0x31 and 0x45 give
                // year 0x30>>1 = 24, month 1*8 + (0x40>>5) = 10, day 0x45&0x1F = 5.
                int year = (buffer[24]&0xfe)>>1;
                int month = ((buffer[24]&0x01)*8) + ((buffer[25]&0xe0)>>5);
                int day = buffer[25]&0x1f;
                int barCount;
                // This one year/month/day combination forces a strip count of 10; otherwise byte
                // 22 is used, capped at 25.
                if(year == 15 && month == 1 && day == 15)
                {
                	barCount = 10;
                }
                else
                {
	                barCount = buffer[22]&0xff;
	                if(barCount > 25)
	                	barCount = 25;
                }

                String overData = "20" + year + "-"  + (month>=10?month:"0" + month) + "-" + ( day>=10?day: "0"+day);

                // Values pair by position with the keys in arrName.
                String[] bottleInfo = new String[]{bottleIDFromErweima + "", overData, barCount + ""};
                String[] arrName = new String[]{"bottleId","overDate","stripNum"};
                json = BGBluetoothCommResponse.changeStringToJson("bottleInfo", bottleInfo, arrName);
            }
        }
        return json;
    }

    byte[] QRdata;
    //合成识别码
    public byte[] generateCode(String qr) {
		QRdata = mComm.complieQR(qr);
        Bytes2HexString(QRdata);
        return QRdata;
	}
	
	//识别码发送&&解决开瓶问题
    public void sendCodeOpenBoottle(int bottleId,Integer num,String overDate){
    	if (bottleId != 0){
			this.sendBottleID(bottleId);
	        if(!"".equals(codeDataFromErWeiMa)){
	            byte[] codesend = generateCode(codeDataFromErWeiMa);
	            codesend[117] = num.byteValue();

	            Integer year = Integer.parseInt(overDate.split("-")[0])-2000;
	            Integer month = Integer.parseInt(overDate.split("-")[1]);
	            Integer day = Integer.parseInt(overDate.split("-")[2]);

	            codesend[119] = year.byteValue();
	            codesend[120] = month.byteValue();
	            codesend[121] = day.byteValue();

	            // The CRC covers bytes 0 to 121 and is stored big-endian: 0xABCD puts 0xAB at 122
	            // and 0xCD at 123.
	            CrcCheck cc = new CrcCheck(hexByteToInt(codesend, 122));
	            int chechsum = cc.getCRCValue();
	            codesend[122] =(byte)((chechsum&0xff00)>>8);
	            codesend[123] =(byte)(chechsum&0xff);
	            mComm.sendCODE(codesend);
	        }
    	}
    }
	
	//设备零状态码更换试纸
    public void sendCodeChangeStrip(Integer num){
        // Needs a prior getCode with a reply of at least 126 bytes; reply byte k+2 becomes byte k,
        // dropping its first two bytes.
        byte[] sendcode =  new byte[126];
        for(int i =0;i<124;i++){
            sendcode[i] = codeDataFromBG[i+2];
        }
        sendcode[117] = num.byteValue();
        CrcCheck cc = new CrcCheck(hexByteToInt(sendcode, 122));
        int chechsum = cc.getCRCValue();
        sendcode[122] =(byte)((chechsum&0xff00)>>8);
        sendcode[123] =(byte)(chechsum&0xff);
        // Bytes 124 and 125 are fixed to 0 and 1 after the CRC, so they stay outside the checksum.
        sendcode[124] = 0;
        sendcode[125] = 1;
        mComm.sendCODE2(sendcode);
    }

	// byte值转换为int值
	public static int[] hexByteToInt(byte[] bt,int len) {
		int in[] = new int[len];

		for (int i = 0; i < len; i++) {
			in[i] = (int) bt[i];

			if (in[i] < 0)
				in[i] += 256;
		}
		return in;

	}
	
	//识别码解析得到药瓶ID
    public int generateBottleID(String qr){
		// Uses the local hexStringToByte without a length check, so input shorter than 56 hex
		// digits throws ArrayIndexOutOfBoundsException.
		byte[] qrdata = hexStringToByte(qr);
        int bottleIDFromQR = (qrdata[26]&0xff)*256*256*256 + (qrdata[27]&0xff)*256*256 + (qrdata[24]&0xff)*256 + (qrdata[25]&0xff);

		return bottleIDFromQR;
	}

	public void sendBottleID(int id){
        // Splits id big-endian into four bytes: 66051 becomes 00 01 02 03.
        byte[] bottleId = {
        (byte)((id&0xff000000)>>>24), (byte)((id&0x00ff0000)>>>16), (byte)((id&0x0000ff00)>>>8), (byte)(id&0x000000ff)
        };
        Bytes2HexString(bottleId);
        mComm.registerUserID(bottleId);
	}

	public void startMeasure(int num){
        mComm.startMeasure(num);

	}

    /**
     * Each byte becomes two uppercase hex digits, e.g. {0x0A, -1} gives "0AFF".
     */
    private String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }
	
	
	//接收数据处理
	private final Handler recHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				/**
				 * 关机
				 */
				case REQUEST_CLOSE: {
					sendASK();
					subject.notifyObserverPowerOff();
				}
				break;

				/**
				 * 错误
				 */
				case REQUEST_ERROR: {
					sendASK();
					byte[] dataerror = msg.getData().getByteArray(MSG_REQUEST_ERROR);
					// Byte 2 values 0x00 to 0x0A map to error codes 0 to 10 and 0x21 to 101; any
					// other value sends the ASK but no notice.
					if (dataerror[2] == 0x00) {
						subject.notifyObserverErrorMsg(0);
					}
					if (dataerror[2] == 0x01) {
						subject.notifyObserverErrorMsg(1);
					}
					if (dataerror[2] == 0x02) {
						subject.notifyObserverErrorMsg(2);
					}
					if (dataerror[2] == 0x03) {
						subject.notifyObserverErrorMsg(3);
					}
					if (dataerror[2] == 0x04) {
						subject.notifyObserverErrorMsg(4);
					}
					if (dataerror[2] == 0x05) {
						subject.notifyObserverErrorMsg(5);
					}
					if (dataerror[2] == 0x06) {
						subject.notifyObserverErrorMsg(6);
					}
					if (dataerror[2] == 0x07) {
						subject.notifyObserverErrorMsg(7);
					}
					if (dataerror[2] == 0x08) {
						subject.notifyObserverErrorMsg(8);
					}
					if (dataerror[2] == 0x09) {
						subject.notifyObserverErrorMsg(9);
					}

					if (dataerror[2] == 0x0A) {
						subject.notifyObserverErrorMsg(10);
					}

					if (dataerror[2] == 0x21) {
						subject.notifyObserverErrorMsg(101);
					}
				}
				break;

				/**
				 * 试纸插入
				 */
				case REQUEST_TESETPAPER_IN: {
					sendASK();
					subject.notifyObserverStripIn();
				}
				break;

				/**
				 * 等待滴血
				 */
				case REQUEST_GETBLOOD: {
					sendASK();
					subject.notifyObserverBlood();
				}
				break;

				/**
				 * 试纸拔出
				 */
				case REQUEST_TESTPAPER_OUT: {
					sendASK();
					subject.notifyObserverStripOut();
				}
				break;

				/**
				 * 获取数据
				 */
				case REQUEST_GETVALUE: {
					sendASK();
					byte[] data = msg.getData().getByteArray("data");
					// Bytes 2 and 3 are a big-endian value: 0x00 0x78 gives 120.
					int value = (data[2] & 0xff) * 256
							+ (data[3] & 0xff);
					sdk_Intent myData = new sdk_Intent();

					// The timestamp is the phone's clock when the message is handled, formatted in
					// the default time zone.
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					String sDate = sdf.format(date);


					myData.setDateStr(sDate);
					myData.setUn(userIdFromApp);
					myData.setmDeviceType("bg5");
					myData.setmDeviceID(mDevice.getAddress());
					myData.setBottleID(bottleIdFromDevice + "");
					myData.setBgValue(value);

					
					sdk_D2D myAdd = new sdk_D2D(mContext);
					// The raw value is saved; observers hear only if add returns true, and values
					// outside 20..600 are reported as 0.
					if (myAdd.add(myData)) {

						if (value >= 20 && value <= 600) {
							subject.notifyObserverResult(value);
						} else {
							subject.notifyObserverResult(0);
						}
					}
				}
					break;

				case REQUEST_STARTMODE: {
					sendASK();
					subject.notifyObserverStart();
				}
				break;
				
				case REQUEST_MEASUREMODE: {
					sendASK();
				}
				break;

			}
		}

	};

	/**
	 * Same as generateCode without the hex conversion; also replaces QRdata.
	 */
	public byte[] complieQR(String qrUser) {
		QRdata = mComm.complieQR(qrUser);
		return QRdata;
	}

    private byte[] hexStringToByte(String hex) {
        // Reads pairs of characters, so an odd final character is ignored; only uppercase hex
        // digits are matched by toByte.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private byte toByte(char c) {
        // The position in the digit string is the nibble value, e.g. 'C' gives 12; any other
        // character gives -1.
        byte b = (byte) "0123456789ABCDEF".indexOf(c);
        return b;
    }

}
