/*
 * Applies a signal strength reading to the main screen. Readings with a null device, from another
 * device or with an RSSI of 0 are dropped. Other readings set rssiMagnitude and the antenna image,
 * and each reading weaker than the application threshold is counted. When that count passes
 * retryLimit while in range and with no find-me active, the out-of-range alert is raised. A
 * reading at or above the threshold cancels the find alert instead.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;

class RssiUpdateRunnable implements Runnable {
	final MainEventRelay holder;
	private final BluetoothDevice device;
	private final int rssi;
	
	RssiUpdateRunnable(MainEventRelay holder, BluetoothDevice device, int rssi) {
		this.holder = holder;
		this.device = device;
		this.rssi = rssi;
	}
	
	public void run() {
		if (holder.main.device != null) {
			if (device == null)
				return;
			if (holder.main.device.equals(device)) {
				if (rssi == 0)
					return;
				// The RSSI is truncated to a short and negated, so -67 dBm gives rssiMagnitude 67
				// and antenna004.
				short shortValue = (short) rssi;
				holder.main.rssiMagnitude = -shortValue;
				Log.e("PXPMain", ""+shortValue);
				// alertCount is reset just below Integer.MAX_VALUE, so the increment below cannot
				// overflow.
				if (holder.main.alertCount > 2147483646)
					holder.main.alertCount = 0;
				// Magnitudes map to antenna images in 5-unit bands: 1 to 55 give antenna001 and
				// anything above 85 gives antenna008. A magnitude of 0 or less, from a positive
				// RSSI, sets no image.
				if (holder.main.rssiMagnitude > 0 && holder.main.rssiMagnitude < 51)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna001);
				else if (holder.main.rssiMagnitude > 50 && holder.main.rssiMagnitude < 56)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna001);
				else if (holder.main.rssiMagnitude > 55 && holder.main.rssiMagnitude < 61)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna002);
				else if (holder.main.rssiMagnitude > 60 && holder.main.rssiMagnitude < 66)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna003);
				else if (holder.main.rssiMagnitude > 65 && holder.main.rssiMagnitude < 71)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna004);
				else if (holder.main.rssiMagnitude > 70 && holder.main.rssiMagnitude < 76)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna005);
				else if (holder.main.rssiMagnitude > 75 && holder.main.rssiMagnitude < 81)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna006);
				else if (holder.main.rssiMagnitude > 80 && holder.main.rssiMagnitude < 86)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna007);
				else if (holder.main.rssiMagnitude > 85)
					holder.main.antennaIcon.setImageResource(R.drawable.antenna008);
				// The threshold is negated before the compare, so with a threshold of 70 a reading
				// of -71 is out of range and -70 is not.
				if (shortValue < -((AppRange)holder.main.getApplicationContext()).threshold) { // out of range
					holder.main.alertCount++;
					// The alert fires once. Setting findMeActive to true and inRange to false
					// blocks repeats until they are reset, as RefreshRunnable does on a new
					// connection.
					if (holder.main.alertCount > holder.main.retryLimit && !PXPMain.findMeActive && holder.main.inRange) {
						holder.main.findMeState = 1;
						PXPMain.findMeActive = true;
						holder.main.inRange = false;
						// An iasAlertLevel of 0 skips only the notification; the countdown and the
						// button change still happen.
						if (((AppRange)holder.main.getApplicationContext()).iasAlertLevel != 0)
							PXPMain.notificationManager.notify(1, holder.main.alertNotification);
						holder.main.startAlertCountdown();
						holder.main.findMeButton.setBackgroundResource(R.drawable.main_out_of_range_button2);
						// The label is built as HTML so the out-of-range note shows in small text
						// below the stop label.
						String string = holder.main.getString(R.string.stop_btn)+"<small><small><small>"
								+"<br><br>"+holder.main.getString(R.string.out_of_range_btn)+"</br></br>"
								+"</small></small></small>";
						holder.main.findMeButton.setText(Html.fromHtml(string));
						holder.main.findMeButton.setTextColor(Color.BLACK);
					}
				} else {
					holder.main.cancelFindAlert();
				}
			}
		}
	}
}
