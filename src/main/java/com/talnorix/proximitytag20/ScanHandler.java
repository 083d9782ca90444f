/*
 * Receives scan results from ProximityService on the handler's thread. A PXP_SCAN_RESULT message
 * carries the found device under the BluetoothDevice.EXTRA_DEVICE key; the device is handed to
 * DeviceCheckRunnable on PXPScan's UI thread. Every other code goes to the default Handler
 * handling.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ScanHandler extends Handler
{

	final PXPScan scan;

	ScanHandler(PXPScan pxpscan)
	{
		super();
		this.scan = pxpscan;
	}

	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			super.handleMessage(msg);
			break;

		case ProximityService.PXP_SCAN_RESULT:
			Bundle data = msg.getData();
			BluetoothDevice btDevice = data.getParcelable(BluetoothDevice.EXTRA_DEVICE);
			scan.runOnUiThread(new DeviceCheckRunnable(this, btDevice));
			break;
		}
	}
}
