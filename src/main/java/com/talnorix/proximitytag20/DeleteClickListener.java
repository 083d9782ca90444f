/*
 * Yes button of the delete dialog: removes the bond of the device the dialog was opened for, then
 * cancels the dialog kept in PXPScan.deleteDialog.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

class DeleteClickListener
implements DialogInterface.OnClickListener
{

	final PXPScan scan;
	private final BluetoothDevice device;

	DeleteClickListener(PXPScan pxpscan, BluetoothDevice bluetoothdevice)
	{
		this.scan = pxpscan;
		this.device = bluetoothdevice;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		this.scan.removeBond(this.device);
		this.scan.deleteDialog.cancel();
	}
}
