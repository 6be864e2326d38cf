/*
 * Runs as a started service that, when the device has a Bluetooth adapter, builds a
 * BGBluetoothControl keyed by the signed-in user's mobile number or a fixed label. It attaches a
 * BGFive observer, publishes its Handler in the session as "BG5ServiceHandler", and starts one
 * background polling thread. While no meter is flagged as connected, that thread walks the bonded
 * devices every six seconds and calls connect on those whose name starts with "BG5". The Handler
 * turns incoming message codes into control calls and updates the connected flag that the thread
 * reads.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.privavo.cloud.models.User;
import com.privavo.cloud.util.BGFive;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SharedPreferencesTool;
import com.privavo.cloud.util.StringHandler;

import java.util.Iterator;
import java.util.Set;

import brivaza.androidBg.Bluetooth.BGBluetoothControl;

import org.json.JSONException;
import org.json.JSONObject;

public class BG5Service extends Service {
	public IBinder onBind(Intent intent) {  
        return null;  
    }  
	private BluetoothAdapter mBluetoothAdapter = null;
	BGBluetoothControl myControl=null;
	Session session=Session.getSession();
	SharedPreferencesTool spt;
	BGFive five;
	int count;
	@Override
	public void onCreate() {
		super.onCreate();
		spt=new SharedPreferencesTool(this);
	}
	/**
	 * Written by the handler on the main thread and read by the polling thread; volatile makes
	 * each write visible to the thread.
	 */
	volatile boolean isDeviceConnected = false;
	/**
	 * Holds the bonded device that the polling loop is currently examining.
	 */
	BluetoothDevice jabd = null;
	/**
	 * Set to true by the polling thread itself once it runs; runDeviceChecking checks it so that a
	 * repeated call does not start a second thread.
	 */
	boolean isBackgroundThreadStarted = false;
	/**
	 * Loop condition of the polling thread; onDestroy clears it, and the thread exits after its
	 * current sleep.
	 */
	volatile boolean isRunningChecking = true;
	@Override
	public void onStart(Intent intent,int startId) { 
		// With no Bluetooth adapter, myControl stays null, so every later onStart attempts this
		// setup again.
		if(myControl==null){
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        if(mBluetoothAdapter!=null){
	        	if(session.get("USER")==null){
	        		myControl=new BGBluetoothControl(this,"InterimMeasurement5");
				}else{
					User user=(User) session.get("USER");
					myControl=new BGBluetoothControl(this,user.getMobile());
				}
				five=new BGFive();
				myControl.subject.attach(five);
				 // Other code can reach this handler through the session under this key.
				 session.put("BG5ServiceHandler",handler);
				this.isRunningChecking = true;
				runDeviceChecking();
	        }
        }  
        
		
		
    }
	
	
	    private void runDeviceChecking() {
		if(!this.isBackgroundThreadStarted){
			new Thread(){
				@Override
				public void run() {
					BG5Service.this.isBackgroundThreadStarted = true;
					
					if(mBluetoothAdapter != null){						
						while(BG5Service.this.isRunningChecking) {
							Log.i("test", "是否有设备连接 : " + String.valueOf(BG5Service.this.isDeviceConnected));
							if(!BG5Service.this.isDeviceConnected){
								
								Set<BluetoothDevice> bds =mBluetoothAdapter.getBondedDevices();
								Iterator<BluetoothDevice> bdsi = bds.iterator();
								// The inner loop stops early once isDeviceConnected flips, which
								// happens asynchronously when the handler receives a successful
								// 112 result.
								while(bdsi.hasNext() && !BG5Service.this.isDeviceConnected){
									BluetoothDevice bd = null;									
									bd = bdsi.next();
									BG5Service.this.jabd = bd;
									if(jabd.getBondState() == BluetoothDevice.BOND_BONDED) //如果这个设备是已经绑定好的设备
									{
										if(jabd.getName() != null && jabd.getName().startsWith("BG5")){ //如果设备名称是我们指定的设备名称，则尝试连接
											Log.i("test", jabd.getAddress() + " - " + jabd.getName());
											// A local copy lets the null check and the connect
											// call use the same reference even if onDestroy nulls
											// the field in between.
											BGBluetoothControl control = myControl;
											if(control != null){
												control.connect(jabd);
											}
											try {
												// Waits one second after each connect attempt before
												// the loop rechecks the flag and moves to the next
												// bonded device.
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
												
											
										}
									}
								}
							}
							try {
								// Sleeps six seconds between passes even while connected, so a
								// stop request can take up to about six seconds to end the thread.
								Thread.sleep(6000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
					
				}
			}.start();
			
			
		}
		
	}


	@Override
	public void onDestroy() {
		// Stops the control, detaches the observer, and nulls the field so that a running polling
		// pass skips connect through its null check.
		if(myControl!=null){
    		myControl.stop();
    		myControl.subject.detach(five);
    		this.isDeviceConnected = false;
    		myControl=null;
    	}
    	this.isRunningChecking = false;
		super.onDestroy();
	}


	    Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				Bundle bundle=null;
				// Callers are expected to send a Bundle as msg.obj carrying the payload under
				// "data".
				if(msg.obj!=null){
					bundle=(Bundle) msg.obj;
				}
				if(msg.what == 112){
					//连接
					boolean result = bundle.getBoolean("data");
					// A true result marks the meter connected, which pauses scanning, then sets
					// unit 2 and requests the bottle id; a read error is only logged.
					if(result){
						//连接成功
						BG5Service.this.isDeviceConnected = true;
						myControl.setUnit(2);
						try {
							myControl.readBottleId();
						} catch (Exception e) {
							e.printStackTrace();
							Log.i("test", "血糖仪瓶子ID读取出错！");
						}
					}
				}else if(msg.what == 997){
					bundle.getInt("data");					
				
					myControl.readOfflineData();
				}else if(msg.what == 996){
					bundle.getString("data");
					myControl.startMeasure(1);
				}else if(msg.what == 256){
					// Clearing the flag makes the next polling pass scan bonded devices and try to
					// connect again.
					isDeviceConnected = false;
				}else if(msg.what==100164){
					String ewmJson = bundle.getString("data");
					// A null or empty code string, or a missing control, skips the lookup
					// entirely.
					if(!StringHandler.isEmpty(ewmJson)){
						if(null!=myControl){
						String bottleJson = myControl.getBottleInfoByErWeiMa(ewmJson);
						if(bottleJson!=null && bottleJson.length()>0){
							try {
								JSONObject jo = new JSONObject(bottleJson);
								// The lookup result must hold an array "bottleInfo" whose first
								// entry has bottleId, stripNum and overDate; any missing key
								// raises JSONException, which is logged and sends nothing.
								String bottleId = jo.getJSONArray("bottleInfo").getJSONObject(0).getInt("bottleId")+"";
								int stripNum = jo.getJSONArray("bottleInfo").getJSONObject(0).getInt("stripNum");
								String overDate = jo.getJSONArray("bottleInfo").getJSONObject(0).getString("overDate");
								myControl.sendCodeOpenBoottle(Integer.parseInt(bottleId), stripNum, overDate);
								Log.i("test", bottleId + " - " + stripNum +" - " + overDate);
							
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}
						}
					}
				}
				
			}
	    	
	    };
	    
}
