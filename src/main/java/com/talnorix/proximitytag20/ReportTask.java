/*
 * Periodic report task: asks the service to read the tag's battery level; the level comes back as
 * an event.
 */
package com.talnorix.proximitytag20;

import java.util.TimerTask;

class ReportTask extends TimerTask
{

	final PXPMain main;

	ReportTask(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void run()
	{
		this.main.proximityService.requestDeviceAction(this.main.device, 3);
	}
}
