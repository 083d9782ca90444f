/*
 * Yes button of the main screen's connect dialog.
 */
package com.talnorix.proximitytag20;

import android.content.DialogInterface;

class ConnectConfirmListener
implements DialogInterface.OnClickListener
{

	final PXPMain main;

	ConnectConfirmListener(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		this.main.connectDevice();
	}
}
