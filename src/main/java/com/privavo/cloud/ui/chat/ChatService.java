/*
 * Background service that keeps chat data in the shared Session by polling the server through one
 * Handler. One loop, started from onStart, fetches the latest glucose data every 10 seconds and
 * stores it under LastGlucoseData. A second chain handles tips and chats. load_tips asks for
 * unread tips, and onLoadTips updates per-chat unread counts. It then either fetches one unseen
 * chat through onLoadMsg or schedules load_tips again after load_time. refresh reloads the whole
 * CHAT_LIST through onLoadMsgs, which also schedules load_tips again. Each change is announced
 * through chat_refresh, and onDestroy clears every pending post.
 */
package com.privavo.cloud.ui.chat;

import android.app.Service;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;

import com.im.ChatCallBack;
import com.privavo.cloud.util.StringHandler;
import com.privavo.cloud.models.Chat;
import com.privavo.cloud.models.Tip;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.MessageRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.SharedPreferencesTool;

import java.util.List;
import java.util.Map;

/*
 *	该服务定时载入消息与提醒，并将聊天列表放到session中的CHAT_LIST中
 * */
public class ChatService extends Service{
	Session session=Session.getSession();
	SensorManager manager;
	SharedPreferencesTool spt;
	Handler handler;
	int load_time=3000;
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		/**
		 * Starts as the literal text "null" so that the equals call below always has a non-null
		 * receiver before any user is seen.
		 */
		String hx_user="null";
		@Override
		public void onCreate(){
			super.onCreate();
			spt = new SharedPreferencesTool(this);
			// The Handler is created here; every runnable below posts through it, so none of them
			// may run before onCreate.
			handler=new Handler();
		}
		
		/**
		 * Forwards tip changes to whichever Refresh has been set on it; with none set, the
		 * notifications are dropped.
		 */
		ChatListener chat_refresh=new ChatListener() {
			
			@Override
			public void onTipChanged() {
				if(refresh!=null){
					refresh.refresh();
				}
			}
		};
		Runnable getGlucoses=new Runnable() {
			
			@Override
			public void run() {
				if(session.get("USER")!=null){
					GlucoseRequest.getLatestGlucose(getResources(), 10,onResult);
					User user=(User)session.get("USER");
					if (!hx_user.equals(user.getHx_username())) {
						hx_user=user.getHx_username();
					}
				}
				// Schedules itself again every 10 s whether or not a user is logged in, so the
				// loop keeps running until onDestroy clears the handler.
				handler.postDelayed(getGlucoses, 1000*10);
			}
		};
		ChatCallBack chatCallBack=new ChatCallBack() {
			
			@Override
			public void onFinish(int code, String msg) {
				if(code==1){
					User user=(User)session.get("USER");
					hx_user=user.getHx_username();
				}
			}
		};
		@Override
		public void onStart(Intent intent, int startId){
			// Removing the pending run first keeps repeated starts from stacking several glucose
			// loops on the handler.
			handler.removeCallbacks(getGlucoses);
			handler.postDelayed(getGlucoses, 1000*10);
		}
		OnResult onResult=new OnResult() {
			
			@Override
			public void onResult(int code, String msg, Map<String, Object> data) {
				if(code==200){
					String gs_data=(String) data.get("gs_data");
					if(!StringHandler.isEmpty(gs_data)){
						// A non-empty value replaces LastGlucoseData only when it differs from the
						// stored one; the first value seen is stored unconditionally.
						if(session.contains("LastGlucoseData")){
							String temp_data=(String) session.get("LastGlucoseData");
							if(!temp_data.equals(gs_data)){
								session.put("LastGlucoseData",gs_data);
							}
						}else{
							session.put("LastGlucoseData",gs_data);
						}
					}
				}
			}
		};
		//默认刷新间隔为3秒
		Runnable load_tips=new Runnable() {
			
			@Override
			public void run() {
				// Cancelling both pending runnables leaves at most one poll outstanding; the next
				// one is scheduled only from the request callbacks.
				handler.removeCallbacks(refresh);
				handler.removeCallbacks(load_tips);
				MessageRequest.loadTips(getResources(), onLoadTips);
			}
		};
		Runnable refresh=new Runnable() {
			
			@Override
			public void run() {
				handler.removeCallbacks(refresh);
				handler.removeCallbacks(load_tips);
				if(session.get("USER")!=null){
					MessageRequest.loadMsgs(getResources(), onLoadMsgs);
				}
			}
		};
		ChatListener.Refresh reset=new ChatListener.Refresh() {
			@Override
			public void refresh() {
				// Notifies the listener first, then posts a full chat-list reload, and that reload
				// in turn restarts tip polling.
				if(chat_refresh!=null)chat_refresh.onTipChanged();
				handler.post(refresh);
			}
		};
		OnResult onLoadMsgs=new OnResult() {
			
			@Override
			public void onResult(int code, String msg, Map<String, Object> data) {
				if(code==200){
					List<Chat> chats=(List<Chat>) data.get("chats");
					session.put("CHAT_LIST", chats);
					if(chat_refresh!=null)chat_refresh.onTipChanged();
				}
				// Tip polling resumes load_time ms later even when this request did not return
				// 200.
				handler.postDelayed(load_tips, load_time);//重新载入tips
			}
		};
		OnResult onLoadMsg=new OnResult() {
			
			@Override
			public void onResult(int code, String msg, Map<String, Object> data) {
				if(code==200){
					Chat chat=(Chat) data.get("chat");
					// CHAT_LIST is present here because loadMsg is only requested after onLoadTips
					// has found it; the fetched chat is inserted at the top.
					List<Chat> chats=(List<Chat>) session.get("CHAT_LIST");
					chats.add(0, chat);
					if(chat_refresh!=null)chat_refresh.onTipChanged();
				
				}
				handler.postDelayed(load_tips, load_time);
			}
		};
		//每隔load_time毫秒刷新一次
		OnResult onLoadTips=new OnResult() {
			
			@Override
			public void onResult(int code, String msg, Map<String, Object> data) {
				if(code==200){
					List<Tip> tips=(List<Tip>) data.get("tips");
					boolean new_exists=false;
					int from_tip_type=0;
					int from_user_uid=0;
					if(tips!=null&&tips.size()>0){
						if(session.get("CHAT_LIST")!=null){
							List<Chat> chats=(List<Chat>) session.get("CHAT_LIST");
							for(Tip tip:tips){
								if(tip.getTip_type()!=3&&tip.getTip_type()!=5&&tip.getTip_type()!=2&&tip.getTip_type()!=7&&tip.getTip_type()!=9){
									tip.getTip_type();
								}
								if(tip.getTip_extra()!=null&&tip.getTip_extra().keySet().size()>0){
								// Each key is a user uid mapped to an array. For example, key "42"
								// with three entries sets the chat whose other_user_uid is 42 to
								// msg_tip_length 3. Those three entries are also stored, joined
								// with commas, under the session key num_42.
								for(String key:tip.getTip_extra().keySet()){
									boolean exists=true;
									for(Chat chat:chats){
										if(key.equals(""+chat.getOther_user_uid())){
											exists=false;
											if(chat.getMsg_tip_length()!=tip.getTip_extra().get(key).length){//(包括0跟非0的情况)
												chat.setMsg_tip_length(tip.getTip_extra().get(key).length);
											}
											if(chat.getMsg_tip_length()>0){
												String num="";
												for(int i=0;i<chat.getMsg_tip_length();i++){
													if(i!=(chat.getMsg_tip_length()-1)){
														num+=""+tip.getTip_extra().get(key)[i]+",";
													}else{
														num+=""+tip.getTip_extra().get(key)[i];
													}
												}
												if(session.get("num_"+chat.getOther_user_uid())!=null){
													String temp=(String) session.get("num_"+chat.getOther_user_uid());
													if(!temp.equals(num)){
														//有更新;
													}
												}
												session.put("num_"+chat.getOther_user_uid(),num);
											}
										}
									}
									// exists stays true only when no chat matched the key; only
									// the last such key and its tip type are kept, and a
									// non-numeric key makes parseInt throw.
									if(exists){
										new_exists=true;
										from_tip_type=tip.getTip_type();
										from_user_uid=Integer.parseInt(key);
									}
								}//for  枚举extra
							}//if  判断是否有extra
							}//for   枚举tip
						}//if 判断是否有chats
					}//if 判断是否有tips
					if(chat_refresh!=null)chat_refresh.onTipChanged();
					// A tip type or uid of 0 counts as nothing new, so polling simply continues;
					// otherwise only that one chat is fetched, and onLoadMsg resumes polling.
					if(new_exists&&from_tip_type!=0&&from_user_uid!=0){
						MessageRequest.loadMsg(getResources(), from_tip_type, from_user_uid, onLoadMsg);
					}else{
						handler.postDelayed(load_tips, load_time);
					}
				}
			}
		};
		/**
		 * Cancels earlier copies of both runnables, then schedules itself again 15 s out
		 * (load_time*5) and queues a tip poll 3 s out.
		 */
		Runnable continue_tips=new Runnable() {
			
			@Override
			public void run() {
				handler.removeCallbacks(continue_tips);
				handler.removeCallbacks(load_tips);
				handler.postDelayed(continue_tips, load_time*5);
				handler.postDelayed(load_tips, load_time);
			}
		};
		@Override
		public void onDestroy(){
			handler.removeCallbacks(load_tips);
			// Removing all callbacks and messages stops every polling loop posted on this handler,
			// including the glucose loop.
			handler.removeCallbacksAndMessages(null);
			super.onDestroy();
		}
	}
