/*
 * Bind callback for PXPScan. On connect it takes ProximityService from the ServiceBinder,
 * registers scanHandler so scan results reach the screen, and loads paired devices. On disconnect
 * it drops the service reference.
 */
package com.talnorix.proximitytag20;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ProximityConnection
implements ServiceConnection
{

	final PXPScan scan;

	ProximityConnection(PXPScan pxpscan)
	{
		this.scan = pxpscan;
	}

	public void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		this.scan.service = ((ServiceBinder)ibinder).getService();
		if (this.scan.service != null)
		{
			this.scan.service.registerHandler(this.scan.scanHandler);
		}
		// Runs only after service is set, because loadBondedDevices calls the service for each
		// paired device.
		this.scan.loadBondedDevices();
	}

	public void onServiceDisconnected(ComponentName componentname)
	{
		this.scan.service = null;
	}
}
