package com.talnorix.proximitytag20;

import android.util.Log;

class BatteryLevelRunnable implements Runnable {
	final MainEventRelay holder;
	private final byte[] batteryData;
	
	BatteryLevelRunnable(MainEventRelay holder, byte[] batteryData) {
		this.holder = holder;
		this.batteryData = batteryData;
	}
	
	/**
	 * Null data, a read that gave no value, changes no icon.
	 */
	public void run() {
		if (batteryData != null) {
			Log.e("PXPMain", "Battery="+batteryData[0]);
			// The level is rounded down to a step of 20, so 55 shows as 40 and 0 to 39 as 20; any
			// other value shows full battery.
			switch (batteryData[0] / 20 * 20) {
			case 100:
				holder.main.batteryIcon.setImageResource(R.drawable.battery4);
				break;
			case 80:
				holder.main.batteryIcon.setImageResource(R.drawable.battery4);
				break;
			case 60:
				holder.main.batteryIcon.setImageResource(R.drawable.battery3);
				break;
			case 40:
				holder.main.batteryIcon.setImageResource(R.drawable.battery2);
				break;
			case 20:
			case 0:
				holder.main.batteryIcon.setImageResource(R.drawable.battery1);
				break;
			default:
				holder.main.batteryIcon.setImageResource(R.drawable.battery4);
				break;
			}
		}
	}
}
