/*
 * Drives hold-to-talk voice recording for ChatActivity from touch events on the record button.
 * Pressing checks the SD card, takes the wake lock, stops any playing voice message and starts
 * recording. Dragging above the button's top edge switches the hint to cancel. Releasing there
 * discards the recording; releasing elsewhere stops it and sends the file. Cancel and start
 * failures hide the recording panel, release the wake lock and discard the recording.
 */
package com.im.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.im.adapter.VoicePlayer;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.SelectPicActivity;
import com.privavo.cloud.util.ToastUtils;

class VoiceTouchListener implements OnTouchListener {

	private final ChatActivity chatActivity;

	VoiceTouchListener(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays false only for actions not handled below, so the view does not consume them.
		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!SelectPicActivity.isSdcardMounted()) {
				ToastUtils.showShortToast("发送语音需要sdcard支持！");
				// Returning false on ACTION_DOWN means the view receives none of the later MOVE or
				// UP events of this gesture.
				return false;
			}
			try {
				v.setPressed(true);
				// Held until UP, CANCEL or a start failure, so the device stays awake while
				// recording.
				this.chatActivity.wakeLock.acquire();
				// stop any voice message that is currently playing
				if (VoicePlayer.isPlaying)
					VoicePlayer.currentPlayer.stopPlayVoice();
				this.chatActivity.recordingContainer.setVisibility(View.VISIBLE);
				this.chatActivity.recordingHint.setText(this.chatActivity
						.getString(R.string.move_up_to_cancel));
				this.chatActivity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
				this.chatActivity.voiceRecorder.startRecording(null, this.chatActivity.toChatUsername,
						this.chatActivity.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
				// Rolls back whatever the try block did before failing; the wake lock is released
				// only if it was actually acquired.
				v.setPressed(false);
				if (this.chatActivity.wakeLock.isHeld())
					this.chatActivity.wakeLock.release();

				if (this.chatActivity.voiceRecorder != null) {
					this.chatActivity.voiceRecorder.discardRecording();
				}
				this.chatActivity.recordingContainer.setVisibility(View.INVISIBLE);
				ToastUtils.showToastResource(R.string.recoding_fail);
				return false;
			}
			flag = true;
			break;

		case MotionEvent.ACTION_MOVE: {
			// Y is relative to the view, so a negative value means the finger is above its top
			// edge, e.g. y = -10 shows the release-to-cancel hint.
			if (event.getY() < 0) {
				this.chatActivity.recordingHint.setText(this.chatActivity
						.getString(R.string.release_to_cancel));
				this.chatActivity.recordingHint
						.setBackgroundResource(R.drawable.voice_button_show_corner_textview_bg);
			} else {
				this.chatActivity.recordingHint.setText(this.chatActivity
						.getString(R.string.move_up_to_cancel));
				this.chatActivity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
			}
			// Consuming each move keeps the rest of the gesture coming to this listener.
			return true;
		}
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			this.chatActivity.recordingContainer.setVisibility(View.INVISIBLE);
			if (this.chatActivity.wakeLock.isHeld())
				this.chatActivity.wakeLock.release();
			// The same above-the-edge test as in MOVE decides between discarding and sending.
			if (event.getY() < 0) {
				// discard the recorded audio.
				this.chatActivity.voiceRecorder.discardRecording();

			} else {
				// stop recording and send voice file
				try {
					// The returned length is passed to sendVoice as a string; zero or less counts
					// as too short, and nothing is sent.
					int length = this.chatActivity.voiceRecorder.stopRecoding();
					if (length > 0) {
						this.chatActivity.sendVoice(
								this.chatActivity.voiceRecorder.getVoiceFilePath(),
								this.chatActivity.voiceRecorder.getVoiceFileName(this.chatActivity.toChatUsername),
								Integer.toString(length), false);
					} else {
						ToastUtils.showShortToast("录音时间太短");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while stopping or sending only shows a toast; the panel and
					// wake lock were already handled above.
					ToastUtils.showShortToast("发送失败，请检测服务器是否连接");
				}
			}
			flag = true;
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancel, e.g. when a parent intercepts the gesture, always discards, since no
			// release position decides the outcome.
			v.setPressed(false);
			this.chatActivity.recordingContainer.setVisibility(View.INVISIBLE);
			if (this.chatActivity.wakeLock.isHeld())
				this.chatActivity.wakeLock.release();
			if (this.chatActivity.voiceRecorder != null)
				this.chatActivity.voiceRecorder.discardRecording();
			flag = true;
			break;

		default:
			break;
		}
		return flag;
	}
}
