/*
 * Bind callback for PXPMain. On connect it takes ProximityService from the ServiceBinder and
 * registers uiHandler so the service's events reach the main screen. On disconnect it drops the
 * service reference.
 */
package com.talnorix.proximitytag20;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ProximityServiceConnection
implements ServiceConnection
{

	final PXPMain main;

	ProximityServiceConnection(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		this.main.proximityService = ((ServiceBinder)ibinder).getService();
		if (this.main.proximityService != null)
		{
			this.main.proximityService.registerHandler(this.main.uiHandler);
		}
	}

	public void onServiceDisconnected(ComponentName componentname)
	{
		this.main.proximityService = null;
	}
}
