/*
 * Broadcast receiver holding a PXPMain; it compares the action of each received intent with the
 * system shutdown action.
 */
package com.talnorix.proximitytag20;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShutdownReceiver extends BroadcastReceiver
{

	final PXPMain main;

	ShutdownReceiver(PXPMain pxpmain)
	{
		super();
		this.main = pxpmain;
	}

	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(Intent.ACTION_SHUTDOWN));
	}
}
