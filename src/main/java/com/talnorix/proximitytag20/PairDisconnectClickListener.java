/*
 * Disconnect button of the paired tag: asks the service to end its link.
 */
package com.talnorix.proximitytag20;

import android.view.View;

class PairDisconnectClickListener
implements View.OnClickListener
{

	final PXPScan scan;

	PairDisconnectClickListener(PXPScan pxpscan)
	{
		this.scan = pxpscan;
	}

	public void onClick(View view)
	{
		this.scan.service.disconnect(this.scan.bondedDevice);
	}
}
