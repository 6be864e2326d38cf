package com.im.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays a video message: its local file when there is one (extra localpath), else its remote
 * address (extra remotepath).
 */
public class ShowVideoActivity extends ChatBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		String localPath = getIntent().getStringExtra("localpath");
		if (localPath != null && new File(localPath).exists()) {
			videoView.setVideoURI(Uri.fromFile(new File(localPath)));
		} else {
			String remotePath = getIntent().getStringExtra("remotepath");
			if (remotePath == null) {
				finish();
				return;
			}
			videoView.setVideoURI(Uri.parse(remotePath));
		}
		videoView.setMediaController(new MediaController(this));
		videoView.start();
	}
}
