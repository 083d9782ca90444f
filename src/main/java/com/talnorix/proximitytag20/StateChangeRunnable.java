package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothAdapter;

class StateChangeRunnable implements Runnable {
	final BondStateReceiver holder;
	private final int state;
	
	StateChangeRunnable(BondStateReceiver holder, int state) {
		this.holder = holder;
		this.state = state;
	}
	
	/**
	 * Only Bluetooth turned off has an effect, setting connectionState to 23; on and turning off
	 * do nothing.
	 */
	public void run() {
		if (state == BluetoothAdapter.STATE_OFF)
			holder.main.connectionState = 23;
		else if (state == BluetoothAdapter.STATE_ON) {
		} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
		}
	}
}
