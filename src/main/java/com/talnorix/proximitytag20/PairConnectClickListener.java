/*
 * Connect button of the paired tag: returns its address to PXPMain with SCANKIND "BONDED" and
 * closes this screen.
 */
package com.talnorix.proximitytag20;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

class PairConnectClickListener
implements View.OnClickListener
{

	final PXPScan scan;

	PairConnectClickListener(PXPScan pxpscan)
	{
		this.scan = pxpscan;
	}

	public void onClick(View view)
	{
		Intent intent = new Intent();
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, this.scan.bondedDevice.getAddress());
		intent.putExtra("SCANKIND", "BONDED");
		this.scan.setResult(Activity.RESULT_OK, intent);
		this.scan.finish();
	}
}
