/*
 * After a link loss, tries to reconnect to the tag until it is connected again, then stops.
 */
package com.talnorix.proximitytag20;

import java.util.TimerTask;

class LinkLossCheckTask extends TimerTask
{

	final PXPMain main;

	LinkLossCheckTask(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void run()
	{
		if (this.main.connectionState == PXPMain.stateConnected)
			cancel();
		else
			this.main.connectDevice();
	}
}
