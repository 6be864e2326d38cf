/*
 * Full-screen viewer for a single chat picture whose URL arrives in the "picture" intent extra.
 * init sets up the title bar, then loads the image into a zoomable PhotoView through
 * ImageResource. While a spinner dialog is shown, ImageResource reports download progress to the
 * handler. URLs without "http" get the domain string resource prepended, and a missing URL only
 * shows a toast.
 */
package com.privavo.cloud.ui.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.cloud.util.StringHandler;
import com.im.widget.photoview.PhotoView;
import com.testin.agent.TestinAgent;
import com.privavo.cloud.util.ImageResource;
import com.privavo.cloud.util.ToastTool;
import com.valvidor.tangguoyun.R;

public class PictureActivity extends Activity {
		PhotoView image;
		ImageView back;
		int position;
		int count;
		TextView title;
		String url;
		private int default_res=R.drawable.chat_pic_loading;
		ImageResource ir=ImageResource.instance();
		TextView right;
		ToastTool tt;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_picture);
			init();
		}
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.left_image:
					PictureActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
		public void init(){
			tt=ToastTool.getToast(this);
			image=(PhotoView) findViewById(R.id.image);
			// The loading placeholder stays visible until the downloaded bitmap replaces it.
			image.setImageResource(default_res);
			back=(ImageView) findViewById(R.id.left_image);
			title=(TextView) findViewById(R.id.top_title);
			right=(TextView) findViewById(com.valvidor.tangguoyun.R.id.right_text);
			back.setOnClickListener(listener);
			title.setText("图片");
			right.setVisibility(View.GONE);
			url=getIntent().getStringExtra("picture");
			if(!StringHandler.isEmpty(url)){
				pd=new ProgressDialog(this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("下载图片: 0%");
		        pd.show();
		        // Any URL lacking "http" is treated as a server path and gets the domain resource
		        // prepended to it.
		        if(!url.contains("http")){
		        	url=getString(R.string.domain)+url;
		        }
				// The handler is passed along so the loader can report progress percentages back
				// to the dialog.
				ir.getBitmap(image,url,handler);
			}else{
				tt.showMessage("图片链接不存在", Toast.LENGTH_SHORT);
			}
		}
		private ProgressDialog pd;
		Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what carries the percentage: 100 closes the dialog, and 45, for example,
				// shows "下载图片: 45%". pd is null when no URL was given, so messages are then
				// ignored.
				if(msg.what==100&&pd!=null){
					pd.dismiss();
				}else if(pd!=null){
					pd.setMessage("下载图片: "+msg.what+"%");
				}
			};
		};
		
		@Override
		protected void onResume() {
			super.onResume();
			TestinAgent.onResume(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			TestinAgent.onStop(this);
		}
}
