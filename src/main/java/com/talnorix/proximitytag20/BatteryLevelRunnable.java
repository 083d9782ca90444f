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
	 * The log reads batteryData[0] before the null check, so null data throws here.
	 */
	public void run() {
		Log.e("PXPMain", "Battery="+batteryData[0]);
		if (batteryData != null) {
			// Only exact values 100, 80, 60, 40 and 20 choose an icon; any other value, such as
			// 55, shows full battery.
			switch (batteryData[0]) {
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
				holder.main.batteryIcon.setImageResource(R.drawable.battery1);
				break;
			default:
				holder.main.batteryIcon.setImageResource(R.drawable.battery4);
				break;
			}
		}
	}
}
