/*
 * Stand-in for the Bluetooth LE proximity tag, a device that can't be had here. It plays the tag
 * on Robolectric's Bluetooth shadows: an LE device named "Proximity Tag" whose GATT offers
 * Immediate Alert (0x1802, writable Alert Level 0x2A06), Link Loss (0x1803, Alert Level 0x2A06)
 * and Battery (0x180F, readable Battery Level 0x2A19). It reports the RSSI it is given, keeps each
 * alert level the phone writes, accepts pairing, accepts the phone's link while in reach and
 * drops it when taken out of reach, and its button writes an alert level to the phone's Immediate
 * Alert server.
 */
package com.talnorix.proximitytag20;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class ProximityTagStub
{
	public final BluetoothDevice device;
	private final BluetoothGattService[] services;
	private final BluetoothGattCharacteristic immediateAlertLevel;
	private final BluetoothGattCharacteristic batteryLevel;
	private BluetoothGatt gatt;
	private int rssi;
	private boolean inReach = true;
	/** Each Immediate Alert level the phone wrote, in order. */
	public final java.util.List<Integer> alertsWritten = new java.util.ArrayList<>();

	public ProximityTagStub(String address, int rssi, int battery)
	{
		this.rssi = rssi;
		immediateAlertLevel = new BluetoothGattCharacteristic(ProximityService.ALERT_LEVEL,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value)
			{
				alertsWritten.add((int) value[0]);
				return super.setValue(value);
			}
		};
		batteryLevel = new BluetoothGattCharacteristic(ProximityService.BATTERY_LEVEL,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		setBattery(battery);
		services = new BluetoothGattService[] {
				service(ProximityService.IMMEDIATE_ALERT, immediateAlertLevel),
				service(ProximityService.uuid16(0x1803), new BluetoothGattCharacteristic(
						ProximityService.ALERT_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ
								| BluetoothGattCharacteristic.PROPERTY_WRITE,
						BluetoothGattCharacteristic.PERMISSION_READ
								| BluetoothGattCharacteristic.PERMISSION_WRITE)),
				service(ProximityService.BATTERY_SERVICE, batteryLevel) };

		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName("Proximity Tag");
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(device).setCreatedBond(true);
		// Each link the phone opens gets the tag's services and RSSI, and is accepted in reach.
		shadowOf(device).setGattConnectionInterceptor(g -> {
			gatt = g;
			for (BluetoothGattService s : services)
				shadowOf(g).addDiscoverableService(s);
			shadowOf(g).setRssi(this.rssi);
			if (inReach)
				g.connect();
		});
	}

	private static BluetoothGattService service(java.util.UUID uuid, BluetoothGattCharacteristic c)
	{
		BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(c);
		return s;
	}

	public void setRssi(int rssi)
	{
		this.rssi = rssi;
		if (gatt != null)
			shadowOf(gatt).setRssi(rssi);
	}

	public void setBattery(int level)
	{
		batteryLevel.setValue(new byte[] { (byte) level });
	}

	/** The Immediate Alert level the phone wrote last, or -1 if none. */
	public int alertLevel()
	{
		byte[] value = immediateAlertLevel.getValue();
		return value == null ? -1 : value[0];
	}

	/** Out of reach the tag drops its link and accepts none; back in reach it accepts again. */
	public void setInReach(boolean inReach)
	{
		this.inReach = inReach;
		if (!inReach && gatt != null)
			gatt.disconnect();
	}

	/** The tag's button: writes an alert level to the phone's Immediate Alert server. */
	public void pressButton(ProximityService phone, int level)
	{
		BluetoothGattCharacteristic c = phone.alertServer.getService(ProximityService.IMMEDIATE_ALERT)
				.getCharacteristic(ProximityService.ALERT_LEVEL);
		shadowOf(phone.alertServer).notifyOnCharacteristicWriteRequest(device, 1, c, false, false,
				0, new byte[] { (byte) level });
	}
}
