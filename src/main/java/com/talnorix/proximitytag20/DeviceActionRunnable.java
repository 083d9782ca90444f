/*
 * Asks the proximity service to run device action 1 on the main screen's current device.
 */
package com.talnorix.proximitytag20;

class DeviceActionRunnable implements Runnable {
	final MainEventRelay holder;
	
	DeviceActionRunnable(MainEventRelay holder) {
		this.holder = holder;
	}
	
	public void run() {
		holder.main.proximityService.requestDeviceAction(holder.main.device, 1);
	}
}
