/*
 * Handles a disconnect broadcast on the main screen. When it names the current device, the
 * connection state becomes 21, the range and report tasks and timers stop, the shared scan,
 * connection and find-me flags are cleared, the button images swap and the UI refreshes.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;

class DisconnectRunnable implements Runnable {
	final MainEventRelay holder;
	private final Bundle extras;
	
	DisconnectRunnable(MainEventRelay holder, Bundle extras) {
		this.holder = holder;
		this.extras = extras;
	}
	
	public void run() {
		if (holder.main.device != null) {
			// The address string in the extras is compared with the current device's address. A
			// null current device skips everything, and a disconnect from another device is
			// ignored.
			if (holder.main.device.getAddress().equals(extras.getString(BluetoothDevice.EXTRA_DEVICE))) {
				Log.e("PXPMain", "PXP_DISCONNECT_MSG");
				holder.main.connectionState = 21;
				if (PXPMain.rangeTask != null)
					PXPMain.rangeTask.cancel();
				if (PXPMain.rangeTimer != null)
					PXPMain.rangeTimer.cancel();
				if (PXPMain.reportTask != null)
					PXPMain.reportTask.cancel();
				if (PXPMain.reportTimer != null)
					PXPMain.reportTimer.cancel();
				// A find-me state of 2 survives the disconnect; any other state is reset to 0.
				if (holder.main.findMeState != 2)
					holder.main.findMeState = 0;
				PXPMain.scanCompleted = false;
				PXPMain.connectionReady = false;
				PXPMain.findMeActive = false;
				holder.main.pairConnectButton.setBackgroundResource(R.drawable.scan_connect_button);
				holder.main.pairDisconnectButton.setBackgroundResource(R.drawable.scan_disconnect_button_select);
				// After the bond was removed, the disconnect is finished explicitly; otherwise
				// link loss is reported once, and ignoreLinkLoss then blocks repeats until something
				// clears it.
				if (PXPMain.bondRemoved) {
					holder.main.executeDisconnect();
				} else if (!holder.main.ignoreLinkLoss) {
					holder.main.onLinkLoss();
					holder.main.ignoreLinkLoss = true;
				}
				holder.main.updateUi();
			}
		}
	}
}
