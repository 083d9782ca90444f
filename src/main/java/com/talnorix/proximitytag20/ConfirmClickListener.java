/*
 * Yes button of the connect dialog: returns the chosen address to the activity that started
 * PXPScan and then closes this screen.
 */
package com.talnorix.proximitytag20;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

class ConfirmClickListener
implements DialogInterface.OnClickListener
{

	final PXPScan scan;

	ConfirmClickListener(PXPScan pxpscan)
	{
		this.scan = pxpscan;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		Log.e("PXPScan", "mDeviceAddress" + this.scan.deviceAddress);
		
		// The caller reads the address under the EXTRA_DEVICE key, with SCANKIND set to "SCANNED".
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothDevice.EXTRA_DEVICE,
				this.scan.deviceAddress);
		bundle.putString("SCANKIND", "SCANNED");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		this.scan.setResult(Activity.RESULT_OK, intent);
		this.scan.finish();
	}
}
