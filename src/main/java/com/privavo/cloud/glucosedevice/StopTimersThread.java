/*
 * On its own thread, cancels and clears the state's timeout and poll timers, then sets its status
 * to 0 and the shared activated value to 2.
 */
package com.privavo.cloud.glucosedevice;

class StopTimersThread extends Thread {
	final BluetoothDeviceState state;
	

	StopTimersThread(BluetoothDeviceState thisstate) {	
		super();
		state = thisstate;
	}

	@Override
	public void run() {
		super.run();
		if (state.timeoutTimer != null) {
			state.timeoutTimer.cancel();
			state.timeoutTimer = null;
		}
		if (state.pollTimer != null) {
			state.pollTimer.cancel();
			state.pollTimer = null;
		}
		state.updateStatus(0);
		BluetoothDeviceState.activated = 2;
	}
}
