/*
 * Delete button of the paired tag: asks to confirm removing its bond.
 */
package com.talnorix.proximitytag20;

import android.view.View;

class PairDeleteClickListener
implements View.OnClickListener
{

	final PXPScan scan;

	PairDeleteClickListener(PXPScan pxpscan)
	{
		this.scan = pxpscan;
	}

	public void onClick(View view)
	{
		this.scan.showDeleteDialog(this.scan.bondedDevice);
	}
}
