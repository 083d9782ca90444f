/*
 * Range timer task: asks the service to read the tag's RSSI; the reading comes back as an event.
 */
package com.talnorix.proximitytag20;

import java.util.TimerTask;

class RangeCheckTask extends TimerTask
{

	final PXPMain main;

	RangeCheckTask(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void run()
	{
		this.main.proximityService.requestDeviceAction(this.main.device, 2);
	}
}
