/*
 * Shows or clears the find notification with id 2 according to an alert level given at
 * construction: zero cancels it, and any other value posts it.
 */
package com.talnorix.proximitytag20;

import android.util.Log;

class AlertLevelRunnable implements Runnable {
	final MainEventRelay holder;
	private final byte alertLevel;
	
	AlertLevelRunnable(MainEventRelay holder, byte alertLevel) {
		this.holder = holder;
		this.alertLevel = alertLevel;
	}
	
	public void run() {
		if (alertLevel != 0)
			PXPMain.notificationManager.notify(2, holder.main.findNotification);
		else {
			PXPMain.notificationManager.cancel(2);
			return;
		}
		switch(alertLevel) {
		case 1:
			break;
		case 2:
			break;
		// Levels other than 0, 1 and 2 are logged only after the notification has already been
		// posted.
		default:
			Log.e("PXPMain", "wrong alert level");
		}
	}
}
