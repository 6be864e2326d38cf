/*
 * Loads a video message's thumbnail off the UI thread and shows it in a list row. doInBackground
 * decodes the file at the given path. onPostExecute sets the bitmap, caches it and makes the view
 * open ShowVideoActivity on click. When no bitmap is found for a failed or incoming message, it
 * asks the chat SDK to fetch the message again and refreshes the adapter. The fields are written
 * on the background thread and read afterwards on the UI thread.
 */
package com.im.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VideoMessageBody;
import com.easemob.util.ImageUtils;
import com.im.activity.ShowVideoActivity;
import com.im.utils.ImageCache;
import com.privavo.cloud.net.HttpHandler;

import java.io.File;

public class ImageLoadTask extends AsyncTask {
	private ImageView imageView= null;
	String path = null;
	String cacheKey = null;
	Activity activity;
	EMMessage message;
	BaseAdapter adapter;
	@Override
	protected Object doInBackground(Object... params) {

		return loadImage(params);

	}
	
	@Override
	protected void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap)result;
		displayImage(bitmap);

	}

	/**
	 * execute must receive path, cache key, ImageView, Activity, EMMessage and BaseAdapter in this
	 * order; another order fails the casts.
	 */
	protected Bitmap loadImage(Object... params) {
		path = (String) params[0];
		cacheKey = (String) params[1];
		imageView = (ImageView)params[2];
		activity = (Activity)params[3];
		message = (EMMessage)params[4];
		adapter = (BaseAdapter)params[5];
		
		File file = new File(path);
		if(file.exists()){

			// A missing file yields null, which leads to the refetch branch in displayImage.
			Bitmap bitmap = ImageUtils.decodeScaleImage(path, 120, 120);
			return bitmap;
		}else{
			return null;
		}
		
	}
	
	protected void displayImage(Bitmap bitmap) {
		super.onPostExecute(bitmap);

		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
			ImageCache.getInstance().put(path, bitmap);
			imageView.setClickable(true);
			imageView.setTag(path);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (path != null) {
						VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
						Intent intent = new Intent(activity, ShowVideoActivity.class);
						intent.putExtra("localpath", videoBody.getLocalUrl());
						intent.putExtra("secret", videoBody.getSecret());
						intent.putExtra("remotepath", videoBody.getRemoteUrl());
						// An incoming message not yet acked is flagged first, so later taps skip
						// the read ack; an ack error is only printed and the player still opens.
						if (message != null
								&& message.direct == EMMessage.Direct.RECEIVE
										&& !message.isAcked) {
							message.isAcked = true;
							// ack msg read
							try {
								EMChatManager.getInstance().ackMessageRead(
										message.getFrom(), message.getMsgId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						activity.startActivity(intent);

					}

				}
			});
			return ;
		}
		if(message.status == EMMessage.Status.FAIL || message.direct == EMMessage.Direct.RECEIVE){
			// Without a connection nothing is fetched and the view stays unchanged.
			if(HttpHandler.isNetworkConnected(activity)){
				new AsyncTask<Void,Void,Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						EMChatManager.getInstance().asyncFetchMessage(message);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						
						// Runs on the UI thread so the list rebinds its rows after the fetch.
						adapter.notifyDataSetChanged();
					}
					
				}.execute();
				
			}

		}
		
	}
	
}
