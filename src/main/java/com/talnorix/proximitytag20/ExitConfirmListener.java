/*
 * Yes button of the main screen's exit dialog.
 */
package com.talnorix.proximitytag20;

import android.content.DialogInterface;

class ExitConfirmListener
implements DialogInterface.OnClickListener
{

	final PXPMain main;

	ExitConfirmListener(PXPMain pxpmain)
	{
		this.main = pxpmain;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		this.main.finish();
	}
}
