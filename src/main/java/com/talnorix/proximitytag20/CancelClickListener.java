/*
 * The Scan/Cancel button of PXPScan: starts a scan, and while scanning stops it.
 */
package com.talnorix.proximitytag20;

import android.view.View;

class CancelClickListener
implements View.OnClickListener
{

	final PXPScan scan;

	CancelClickListener(PXPScan pxpscan)
	{
		this.scan = pxpscan;
	}

	public void onClick(View view)
	{
		if (this.scan.scanning)
		{
			this.scan.service.scan(false);
			this.scan.scanning = false;
			this.scan.cancelButton.setText(R.string.scan_btn);
		} else
		{
			this.scan.scanning = true;
			this.scan.cancelButton.setText(android.R.string.cancel);
			this.scan.startScan();
		}
	}
}
