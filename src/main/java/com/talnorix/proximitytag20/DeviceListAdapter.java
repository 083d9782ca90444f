/*
 * Adapter of PXPScan's scanned_devices list: one row per found device, its name over its address.
 */
package com.talnorix.proximitytag20;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class DeviceListAdapter extends ArrayAdapter<BluetoothDevice>
{

	final PXPScan scan;

	DeviceListAdapter(Context context, PXPScan pxpscan, List<BluetoothDevice> list)
	{
		// simple_list_item_2 holds the text1 and text2 views; naming text1 as the field lets
		// ArrayAdapter bind and recycle rows itself, and getView then writes over what it put
		// there.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
		this.scan = pxpscan;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		// super.getView has already put the device's toString into text1; these lines replace it
		// with the name and add the address beneath.
		BluetoothDevice device = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(device.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
		return view;
	}
}
