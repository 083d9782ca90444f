/*
 * Reconnects to the saved tag once the countdown ends, when the service has had time to bind.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothAdapter;
import android.os.CountDownTimer;

class BondAddressTimer extends CountDownTimer
{

	final PXPMain main;
	private final String address;

	BondAddressTimer(PXPMain pxpmain, long millisInFuture, long countDownInterval, String address)
	{
		super(millisInFuture, countDownInterval);
		this.main = pxpmain;
		this.address = address;
	}

	public void onTick(long millisUntilFinished)
	{
	}

	public void onFinish()
	{
		this.main.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
		this.main.connectDevice();
	}
}
