package com.im.adapter;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Plays a voice message's file when its row is tapped. One voice plays at a time: a tap on the
 * playing one stops it.
 */
public class VoicePlayer implements View.OnClickListener {
	public static boolean isPlaying;
	public static VoicePlayer currentPlayer;

	private final String path;
	private MediaPlayer mediaPlayer;

	public VoicePlayer(String path) {
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			VoicePlayer playing = currentPlayer;
			playing.stopPlayVoice();
			if (playing == this) {
				return;
			}
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayVoice();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		mediaPlayer.start();
		isPlaying = true;
		currentPlayer = this;
	}

	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		currentPlayer = null;
	}
}
