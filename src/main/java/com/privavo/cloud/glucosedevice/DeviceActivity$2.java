package com.privavo.cloud.glucosedevice;

class DeviceActivity$2 implements Runnable {
	final DeviceActivity activity;

	DeviceActivity$2(DeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Shows frame 0..2 every frameDelayMs and wraps 3 back to 0. It reposts itself until
		// removed.
		if (activity.frameIndex < 3) {
			activity.animationImage.setImageResource(activity.searchFrames[activity.frameIndex]);
		}
		activity.frameIndex++;
		activity.handler.postDelayed(this, activity.frameDelayMs);
		activity.frameIndex = 3 == activity.frameIndex ? 0 : activity.frameIndex;
	}
}
