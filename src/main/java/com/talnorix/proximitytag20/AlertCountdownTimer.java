/*
 * Ends the out-of-range alert after its minute: the notification goes, and the tag is silenced
 * unless the link is lost.
 */
package com.talnorix.proximitytag20;

import android.os.CountDownTimer;

class AlertCountdownTimer extends CountDownTimer
{

	final PXPMain main;

	AlertCountdownTimer(PXPMain pxpmain, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.main = pxpmain;
	}

	public void onTick(long millisUntilFinished)
	{
	}

	public void onFinish()
	{
		PXPMain.notificationManager.cancel(1);
		if (!this.main.linkLost)
			this.main.proximityService.writeAlertLevel(this.main.device, 0);
	}
}
