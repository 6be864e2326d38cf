/*
 * Singleton holding the shared connection state for the blood-pressure device and driving its USB
 * serial link. initDeviceManager stores the Context and fills the product-id to vendor-id table,
 * and it must run before initReceiver or initUsbCommHost because both read context.
 * initUsbCommHost enumerates devices through UartInterface, opens and configures the port, then
 * hands off to a UsbConnectThread; reStart repeats only that last step. usbConnectTimer polls with
 * a UsbPollTask every 50 ms on one shared Timer.
 */
package brivaza.android.sdk.BP.bluetooth.manager;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import brivaza.android.sdk.BP.bean.BPStateBean;
import brivaza.android.sdk.BP.usb.USBControlForBP;
import brivaza.android.sdk.BP.usb.UartInterface;

/**
 * 设备管理类 单例模式
 */

public class BPDeviceManager  implements Serializable{
	
	public static final int MSG_CONNECTED = 101;
	
	public HashMap deviceMap;
	ArrayList deviceList;
    public Context context;
    Queue commandQueue;
    
	private BPDeviceManager() {
        new Timer();
		commandQueue = new LinkedList();
		deviceList = new ArrayList();
		deviceMap = new HashMap();
		// The receiver is given this instance so the broadcasts it handles can reach the maps and
		// flags held here; it only starts receiving once initReceiver registers it.
		receiver = new DeviceStateReceiver(this);
		usbDeviceIdMap = new HashMap();
	}

	BPStateBean bpStateBean;
	UsbManager usbManager;
	
	private BroadcastReceiver receiver; 

	/**
	 * The holder class delays building the instance until getInstance is first called, and the
	 * JVM's class initialization guarantees it is constructed only once even with concurrent
	 * callers.
	 */
	private static class DeviceManagerHolder {
		private static final BPDeviceManager INSTANCE = new BPDeviceManager();
	}

	public static BPDeviceManager getInstance() {
		return DeviceManagerHolder.INSTANCE;
	}

	String appPackageName;
	public static UartInterface uartInterface;
 	public USBControlForBP usbControl ;
 	public boolean isInit = false;
 	
 	public USBControlForBP getUsbControlForBP(){
		return usbControl;
	}
 	
 	/**
 	 * Calling this again only overwrites the same seven keys, so the table does not grow; the
 	 * context stored here is the one initReceiver and initUsbCommHost later use.
 	 */
 	public void initDeviceManager(String packageName, Context mcontext){
	    context = mcontext;
	    appPackageName = packageName;
	    Log.i("DeviceManager", "initDeviceManager");
	    
	    // product id -> vendor id: one vendor (1027) makes several of the supported devices
	    usbDeviceIdMap.put(688, 1118); 
	    usbDeviceIdMap.put(24577, 1027);
	    usbDeviceIdMap.put(24596, 1027);  
	    usbDeviceIdMap.put(24592, 1027); 
	    usbDeviceIdMap.put(24593, 1027); 
	    usbDeviceIdMap.put(24597, 1027); 
	    usbDeviceIdMap.put(45088, 1412);
    }
 	
 	
 	public void initReceiver() {
 		IntentFilter mIntentFilter = new IntentFilter(); 
 		mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
 		mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); 
 		mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND); 
 		mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); 
 		// Besides the Bluetooth actions, the filter accepts two app-defined actions, "device" and
 		// "permission", so broadcasts sent with those action strings reach the same receiver.
 		mIntentFilter.addAction("device"); 
 		mIntentFilter.addAction("permission"); 
 		context.registerReceiver(receiver,mIntentFilter); 
	}
    
    
    public void initUsbCommAccessory() {
    }
    
    
    private int baudRate = 57600;
    private byte stopBits = 1;
    private byte dataBits = 8;
    private byte parity = 0;
    private byte flowControl = 0;

    public  boolean isInden = false;
    public  boolean connecting = false;
    
    private int deviceCount;
    
    private  TimerTask usbPollTask;

    
    public void initUsbCommHost() {
    	brivaza.android.sdk.BP.utils.DebugLog.log("DeviceManager", "initUsbCommHost()");
        uartInterface = new UartInterface(context);
        deviceCount = 0;
        deviceCount = uartInterface.enumerateDevices();
        
        // With no device enumerated, nothing is opened and no connect thread starts; an exception
        // from opening or configuring is logged and likewise skips startConnectUSB.
        if( deviceCount > 0 )
        {
			try {
				uartInterface.openDevice();
			
				// The port settings come from the fields above: 57600 baud, 8 data bits, 1 stop
				// bit, no parity and no flow control.
				uartInterface.setConfig(baudRate, dataBits, stopBits, parity, flowControl);
			
				startConnectUSB();	
			} catch (Exception e) {
				Log.e("DeviceManager", "initUsbCommHost failed", e);
			}
		}
    }
    
    public boolean isRunInBackground(String packageName){

    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	// getRunningTasks lists up to 100 tasks with the most recent first, so element 0 holds the
    	// foreground activity; an empty list yields false, the same answer as foreground.
    	List<ActivityManager.RunningTaskInfo> taskinfoList = am.getRunningTasks(100);
		  if(taskinfoList.size()>0) {
		   if(taskinfoList.size()>0) {
		    // 栈顶应用不是本应用即视为在后台
		    String str_packageName = taskinfoList.get(0).topActivity.getPackageName();
		    if(!packageName.equals(str_packageName))
		     return true;
		    else
		     return false;
		  }
		 }
		 return false;
    }
    
    public void reStart() {
    	startConnectUSB();
    }

    
    public void startConnectUSB(){
		// The flag is raised before the thread starts, so it already reads true while the thread
		// runs.
		connecting = true;
    	UsbConnectThread mUsbConnectThread = new UsbConnectThread(this);
    	mUsbConnectThread.start();
    }
    
 
    Map usbDeviceIdMap;
    public boolean usbConnected = false;

    public void usbConnectTimer(){
		usbPollTask = new  UsbPollTask(this);
		
		try {
			// The first run comes after 50 ms and then every 50 ms; schedule fails if usbTimer was
			// cancelled or the task is already scheduled, and that error is only printed.
			usbTimer.schedule(usbPollTask, 50, 50);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
    }
    
    private Timer usbTimer = new Timer();
	public static boolean isStopScanDevice = false;
    
    
}
