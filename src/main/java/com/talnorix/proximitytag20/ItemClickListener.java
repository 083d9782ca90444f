/*
 * Handles a tap on the scan list. It stops the scan first so the list stops changing, reads the
 * tapped device's address by its position in scannedDevices, and asks for confirmation.
 */
package com.talnorix.proximitytag20;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener
implements AdapterView.OnItemClickListener
{

	final PXPScan scan;

	ItemClickListener(PXPScan pxpscan)
	{
		this.scan = pxpscan;
	}

	public void onItemClick(AdapterView adapterview, View view, int position, long id)
	{
		this.scan.service.scan(false);
		this.scan.deviceAddress = this.scan.scannedDevices.get(position).getAddress();
		this.scan.showConnectDialog();
	}
}
