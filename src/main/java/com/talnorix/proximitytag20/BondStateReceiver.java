/*
 * Receives the Bluetooth adapter's state changes and the bond state changes for PXPMain and
 * hands them to its UI thread.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BondStateReceiver extends BroadcastReceiver
{

	final PXPMain main;

	BondStateReceiver(PXPMain pxpmain)
	{
		super();
		this.main = pxpmain;
	}

	public void onReceive(Context context, Intent intent)
	{
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
			main.runOnUiThread(new StateChangeRunnable(this,
					intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)));
		else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction()))
			main.runOnUiThread(new UpdateRunnable(this));
	}
}
