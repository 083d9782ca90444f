/*
 * Filters one scan result on the UI thread. Only a device the service accepts as valid and whose
 * name matches the tag name is added to PXPScan's list and becomes selectedDevice; the others are
 * only logged. Running on the UI thread keeps the list and its adapter touched from one thread.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class DeviceCheckRunnable
implements Runnable
{

	final ScanHandler handler;
	private final BluetoothDevice device;

	DeviceCheckRunnable(ScanHandler scanhandler, BluetoothDevice bluetoothdevice)
	{
		this.handler = scanhandler;
		this.device = bluetoothdevice;
	}

	public void run()
	{
		if (this.handler.scan.service.isValidDevice(this.device))
		{
			if (this.handler.scan.isProximityTag(this.device))
			{
				this.handler.scan.addScannedDevice(this.device);
				this.handler.scan.selectedDevice = this.device;
				Log.e("PXPScan", "DeviceNameCheck = true");
			} else
			{
				Log.e("PXPScan", "DeviceNameCheck = false");
			}
		}
	}
}
