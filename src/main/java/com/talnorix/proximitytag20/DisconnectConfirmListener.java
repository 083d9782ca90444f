/*
 * Yes button of the main screen's disconnect dialog.
 */
package com.talnorix.proximitytag20;

import android.content.DialogInterface;

class DisconnectConfirmListener
implements DialogInterface.OnClickListener
{

	final PXPMain main;

	DisconnectConfirmListener(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		// A disconnect the user chose is no link loss
		this.main.ignoreLinkLoss = true;
		this.main.disconnectDevice();
	}
}
