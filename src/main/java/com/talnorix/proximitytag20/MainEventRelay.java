/*
 * Receives ProximityService's events for PXPMain and runs the matching runnable on its UI thread.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class MainEventRelay extends Handler
{

	final PXPMain main;

	MainEventRelay(PXPMain pxpmain)
	{
		super();
		this.main = pxpmain;
	}

	public void handleMessage(Message msg)
	{
		Bundle data = msg.getData();
		Runnable runnable;
		switch (msg.what)
		{
		case ProximityService.PXP_CONNECT_MSG:
			runnable = new DeviceActionRunnable(this);
			break;
		case ProximityService.PXP_REFRESH:
			// The tag is ready: a bond removed earlier no longer applies, and link-loss alerting is
			// armed for this connection
			main.ignoreLinkLoss = false;
			main.linkLost = false;
			PXPMain.bondRemoved = false;
			runnable = new RefreshRunnable(this);
			break;
		case ProximityService.PXP_DISCONNECT_MSG:
			runnable = new DisconnectRunnable(this, data);
			break;
		case ProximityService.PXP_RSSI_MSG:
			runnable = new RssiUpdateRunnable(this,
					data.getParcelable(BluetoothDevice.EXTRA_DEVICE),
					data.getInt(ProximityService.EXTRA_RSSI));
			break;
		case ProximityService.PXP_BATTERY_MSG:
			runnable = new BatteryLevelRunnable(this, data.getByteArray(ProximityService.EXTRA_BATTERY));
			break;
		case ProximityService.PXP_ALERT_MSG:
			runnable = new AlertLevelRunnable(this, data.getByte(ProximityService.EXTRA_ALERT_LEVEL));
			break;
		default:
			runnable = new EmptyRunnable(this);
			break;
		}
		main.runOnUiThread(runnable);
	}
}
