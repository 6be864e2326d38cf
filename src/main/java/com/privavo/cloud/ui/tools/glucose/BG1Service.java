/*
 * Runs as a started service that builds a BGControl for the signed-in user's mobile number, or for
 * a fixed label when the session has no "USER". It attaches a BGFirst observer to that control and
 * listens for headset-plug broadcasts. On unplug it forwards code 10002, and on plug code 10001,
 * to the Handler stored in the session as "BG_First_Handler", or stores the code in the static
 * BGFirst.State when no handler is there. A plug also raises the music volume and, if the
 * handshake succeeds, sets mode 2. onDestroy unregisters the receiver and closes the control.
 */
package com.privavo.cloud.ui.tools.glucose;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brivaza.bg1.comm.BGControl;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.BGFirst;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SharedPreferencesTool;

public class BG1Service extends Service{

	BGControl myControl;
	BGFirst first;
	AudioManager myAudio;
	Session session=Session.getSession();
	SharedPreferencesTool spt;
	public IBinder onBind(Intent intent) {  
        return null;  
    }  
	
	@Override
	public void onCreate() {
		super.onCreate();
		spt=new SharedPreferencesTool(this);
	}
       
    public void onStart(Intent intent,int startId) { 
    	// The audio manager and the control are built only on the first start, so later onStart
    	// calls reuse them and the receiver is registered once per service instance.
    	if(myAudio==null)
    	    myAudio =(AudioManager)getSystemService(Service.AUDIO_SERVICE); 
    	if(myControl==null){
    		if(session.get("USER")==null){
    			myControl=new BGControl(this,"InterimMeasurement");
    		}else{
    			User user=(User) session.get("USER");
    			myControl=new BGControl(this,user.getMobile());
    		}
            first=new BGFirst();
            myControl.controlSubject.attach(first);
            IntentFilter iFilter=new IntentFilter();
            iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // The receiver is registered only inside the first-creation branch, alongside the
            // control it drives.
            registerReceiver(HeadSetReceiver,iFilter);
        }  
    }
    
	@Override
	public void onDestroy() {
		unregisterReceiver(HeadSetReceiver);
		if(null!=myControl){
			myControl.close();
		}

		super.onDestroy();
	}


	private BroadcastReceiver HeadSetReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction()==Intent.ACTION_HEADSET_PLUG){
                 if(intent.hasExtra("state")){
                	 // By the Android ACTION_HEADSET_PLUG contract, a "state" of 0 means unplugged
                	 // and 1 means plugged; the default of 0 is unused because the extra was
                	 // checked above.
                	 if(intent.getIntExtra("state", 0)==0){
                		 if (session.get("BG_First_Handler") != null) {
                				Message msg = new Message();
                				msg.what = 10002;
                				Handler mHandler = (Handler) session.get("BG_First_Handler");
                				mHandler.sendMessage(msg);
                		 }else{
                			 BGFirst.State=10002;
                		 }
                	 }
                	 if(intent.getIntExtra("state", 0)==1){
                		 if(session.get("BG_First_Handler")!=null){
                				Message msg = new Message();
                				msg.what = 10001;
                				Handler mHandler = (Handler) session.get("BG_First_Handler");
                				mHandler.sendMessage(msg);
                		 }else{
                			 BGFirst.State=10001;
                		 }
                		 // The volume is set before the handshake, so STREAM_MUSIC goes to 15 with
                		 // the system volume UI shown even when the handshake then fails.
                		 myAudio.setStreamVolume(AudioManager.STREAM_MUSIC,
                				 15,AudioManager.FLAG_SHOW_UI);
                		 // setMode(2) runs only when handShake returns true; on failure nothing
                		 // more happens until the next plug event.
                		 if(myControl.handShake()){
                			 myControl.setMode(2);
                		 }
                	 }
                	 
                 }
			}			
		}	
	};
	
	
}
