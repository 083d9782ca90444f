/*
 * Applies a connected or refreshed link to the main screen. It records the connected state, stores
 * the device address as the application's bond address and clears a find-me state of 2. On the
 * first refresh of a connection it also resets counters and flags and starts the timers.
 */
package com.talnorix.proximitytag20;

import android.graphics.Color;
import android.util.Log;

class RefreshRunnable implements Runnable {
	final MainEventRelay holder;
	
	RefreshRunnable(MainEventRelay holder) {
		this.holder = holder;
	}
	
	public void run() {
		holder.main.connectionState = PXPMain.stateConnected;
		((AppRange)holder.main.getApplicationContext()).bondAddress = holder.main.device.getAddress();
		// Find-me state 2 is cleared here, along with every posted notification and the find-me
		// button's look.
		if (holder.main.findMeState == 2) {
			holder.main.findMeState = 0;
			PXPMain.notificationManager.cancelAll();
			holder.main.findMeButton.setBackgroundResource(R.drawable.find_me_button_no);
			holder.main.findMeButton.setText(R.string.find_me_btn);
			holder.main.findMeButton.setTextColor(Color.WHITE);
			holder.main.antennaIcon.setImageResource(R.drawable.antenna008);
		}
		// connectionReady makes this block run once per connection; later refreshes only update the
		// UI.
		if (!PXPMain.connectionReady) {
			PXPMain.scanCompleted = false;
			PXPMain.connectionReady = true;
			PXPMain.findMeActive = false;
			holder.main.findMeState = 0;
			holder.main.alertCount = 0;
			holder.main.inRange = true;
			holder.main.pairConnectButton.setBackgroundResource(R.drawable.scan_connect_button_select);
			holder.main.pairDisconnectButton.setBackgroundResource(R.drawable.scan_disconnect_button);
			// preparing is true only during the one-second sleep on the running thread, before any
			// timer starts.
			PXPMain.preparing = true;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			PXPMain.preparing = false;
			Log.e("PXPMain", holder.main.thresholdToggle.isChecked()+" in PXP_REFRESH");
			// With the threshold toggle on, the range timer starts; otherwise the antenna shows
			// its first image and no range timer runs. The report timer starts in both cases.
			if (holder.main.thresholdToggle.isChecked())
				holder.main.startRangeTimer();
			else
				holder.main.antennaIcon.setImageResource(R.drawable.antenna001);
			holder.main.startReportTimer();
		}
		holder.main.updateUi();
	}
}
