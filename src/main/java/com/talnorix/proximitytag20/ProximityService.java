/*
 * Bluetooth LE service shared by PXPMain and PXPScan. It scans for tags, keeps one GATT link to
 * the chosen tag, reads its RSSI and battery level, writes its Immediate Alert level, and serves
 * an Immediate Alert of its own so that the tag can ring the phone. Every event goes to each
 * registered handler as a Message; each handler acts on its own codes.
 */
package com.talnorix.proximitytag20;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ProximityService extends Service
{
	// Event codes sent to the registered handlers
	public static final int PXP_CONNECT_MSG = 21;
	/**
	 * PXP_SCAN_RESULT has no case in MainEventRelay, which maps it to an EmptyRunnable, so scan
	 * reports do nothing on the main screen.
	 */
	public static final int PXP_REFRESH = 22;
	public static final int PXP_DISCONNECT_MSG = 23;
	public static final int PXP_RSSI_MSG = 24;
	public static final int PXP_SCAN_RESULT = 25;
	public static final int PXP_BATTERY_MSG = 26;
	public static final int PXP_ALERT_MSG = 27;

	// Bundle keys of the events
	public static final String EXTRA_RSSI = "RSSI";
	public static final String EXTRA_BATTERY = "BATTERY";
	public static final String EXTRA_ALERT_LEVEL = "ALERT_LEVEL";

	/**
	 * uuid16 places a 16-bit assigned number into the Bluetooth base UUID, so 0x1802 becomes
	 * 00001802-0000-1000-8000-00805f9b34fb and 0x2A19 becomes
	 * 00002a19-0000-1000-8000-00805f9b34fb.
	 */
	public static final UUID IMMEDIATE_ALERT = uuid16(0x1802);
	public static final UUID ALERT_LEVEL = uuid16(0x2A06);
	public static final UUID BATTERY_SERVICE = uuid16(0x180F);
	public static final UUID BATTERY_LEVEL = uuid16(0x2A19);

	private final IBinder binder = new ServiceBinder(this);
	private final List<Handler> handlers = new ArrayList<Handler>();
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * The one client link: connect closes the previous one before replacing it, and the methods
	 * below act only when its device matches the one they are given.
	 */
	private BluetoothGatt bluetoothGatt;
	/**
	 * Null when openGattServer fails; onCreate and onDestroy check for that before using it.
	 */
	BluetoothGattServer alertServer;

	/**
	 * BluetoothGatt.getConnectionState is unsupported, so the device's GATT state is asked of
	 * BluetoothManager.
	 */
	final class GattState {
		int getConnectionState(BluetoothDevice device) {
			return bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		}
	}

	final GattState gatt = new GattState();

	static UUID uuid16(int id) {
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// The phone's own Immediate Alert, written by the tag to find the phone
		alertServer = bluetoothManager.openGattServer(this, serverCallback);
		if (alertServer != null) {
			BluetoothGattService ias = new BluetoothGattService(IMMEDIATE_ALERT,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			// Write-without-response suits a one-byte alert; if a client still asks for a
			// response, serverCallback sends one.
			ias.addCharacteristic(new BluetoothGattCharacteristic(ALERT_LEVEL,
					BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
					BluetoothGattCharacteristic.PERMISSION_WRITE));
			alertServer.addService(ias);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// stopLeScan must get the same callback object that was passed to startLeScan, which is
		// why scanCallback is one final field.
		scan(false);
		if (bluetoothGatt != null)
			bluetoothGatt.close();
		if (alertServer != null)
			alertServer.close();
		super.onDestroy();
	}

	/**
	 * Keeps one handler per screen: a handler of the same class as one already registered
	 * replaces it, so a closed screen's handler gets no more events.
	 */
	public void registerHandler(Handler handler) {
		// Compares runtime classes, so registering MainEventRelay A, then a scan handler, then
		// MainEventRelay B leaves the scan handler followed by B; the iterator's remove avoids a
		// ConcurrentModificationException.
		Iterator<Handler> it = handlers.iterator();
		while (it.hasNext()) {
			if (it.next().getClass() == handler.getClass())
				it.remove();
		}
		handlers.add(handler);
	}

	private void send(int what, Bundle data) {
		// Each handler builds its own Message from its own pool, but every message shares the same
		// Bundle; data may be null, and Message.getData then gives the receiver an empty Bundle.
		for (Handler handler : handlers) {
			Message msg = handler.obtainMessage(what);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	private static Bundle deviceData(BluetoothDevice device, int rssi) {
		Bundle data = new Bundle();
		data.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
		data.putInt(EXTRA_RSSI, rssi);
		return data;
	}

	public void scan(boolean start) {
		// Every advertisement heard becomes a PXP_SCAN_RESULT, so one device can be reported many
		// times and receivers have to drop repeats.
		if (start)
			bluetoothAdapter.startLeScan(scanCallback);
		else
			bluetoothAdapter.stopLeScan(scanCallback);
	}

	public boolean isValidDevice(BluetoothDevice device) {
		return device != null && (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
				|| device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL);
	}

	public void connect(BluetoothDevice device, boolean autoConnect) {
		// Closing first keeps one open BluetoothGatt at a time, so a repeated connect from the
		// link-loss task does not pile up links.
		if (bluetoothGatt != null)
			bluetoothGatt.close();
		bluetoothGatt = device.connectGatt(this, autoConnect, gattCallback);
	}

	public void disconnect(BluetoothDevice device) {
		// disconnect keeps the BluetoothGatt open; the drop is reported later through
		// onConnectionStateChange as PXP_DISCONNECT_MSG.
		if (bluetoothGatt != null && bluetoothGatt.getDevice().equals(device))
			bluetoothGatt.disconnect();
	}

	public void removeBond(BluetoothDevice device) {
		device.removeBond();
	}

	private BluetoothGattCharacteristic characteristic(BluetoothDevice device, UUID service,
			UUID characteristic) {
		// Returns null when there is no link to this device or when getService finds nothing, as
		// before service discovery completes; callers then skip the request silently.
		if (bluetoothGatt == null || !bluetoothGatt.getDevice().equals(device))
			return null;
		BluetoothGattService gattService = bluetoothGatt.getService(service);
		return gattService == null ? null : gattService.getCharacteristic(characteristic);
	}

	/**
	 * Level 0 is no alert, 1 mild and 2 high.
	 */
	public void writeAlertLevel(BluetoothDevice device, int level) {
		BluetoothGattCharacteristic alertLevel = characteristic(device, IMMEDIATE_ALERT, ALERT_LEVEL);
		if (alertLevel == null)
			return;
		// The level is cut to one byte, so 2 is sent as 0x02 and 258 would wrap to 0x02 as well.
		alertLevel.setValue(new byte[] { (byte) level });
		alertLevel.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		bluetoothGatt.writeCharacteristic(alertLevel);
	}

	/**
	 * 1 discovers the tag's services, 2 reads its RSSI, 3 reads its battery level.
	 */
	public void requestDeviceAction(BluetoothDevice device, int action) {
		// Success of action 1 comes back as PXP_REFRESH, of 2 as PXP_RSSI_MSG and of 3 as
		// PXP_BATTERY_MSG; an unknown action or another device does nothing.
		if (bluetoothGatt == null || !bluetoothGatt.getDevice().equals(device))
			return;
		switch (action) {
		case 1:
			bluetoothGatt.discoverServices();
			break;
		case 2:
			bluetoothGatt.readRemoteRssi();
			break;
		case 3:
			BluetoothGattCharacteristic level = characteristic(device, BATTERY_SERVICE, BATTERY_LEVEL);
			if (level != null)
				bluetoothGatt.readCharacteristic(level);
			break;
		default:
			break;
		}
	}

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			send(PXP_SCAN_RESULT, deviceData(device, rssi));
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			Log.e("ProximityService", "onConnectionStateChange " + status + " " + newState);
			// Connecting and disconnecting states send nothing; only fully connected or
			// disconnected links are reported.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				send(PXP_CONNECT_MSG, null);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Bundle data = new Bundle();
				// EXTRA_DEVICE holds an address String here but a BluetoothDevice Parcelable in
				// RSSI and scan events, so readers must use the matching getter.
				data.putString(BluetoothDevice.EXTRA_DEVICE, g.getDevice().getAddress());
				send(PXP_DISCONNECT_MSG, data);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			// A failed discovery sends nothing, so the main screen's link-loss flags are not
			// reset.
			if (status == BluetoothGatt.GATT_SUCCESS)
				send(PXP_REFRESH, null);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS)
				send(PXP_RSSI_MSG, deviceData(g.getDevice(), rssi));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			// Reads of other characteristics are dropped; the battery value is passed on as the
			// raw byte array.
			if (status == BluetoothGatt.GATT_SUCCESS && BATTERY_LEVEL.equals(c.getUuid())) {
				Bundle data = new Bundle();
				data.putByteArray(EXTRA_BATTERY, c.getValue());
				send(PXP_BATTERY_MSG, data);
			}
		}
	};

	private final BluetoothGattServerCallback serverCallback = new BluetoothGattServerCallback() {
		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
				BluetoothGattCharacteristic c, boolean preparedWrite, boolean responseNeeded,
				int offset, byte[] value) {
			// Only the first byte counts; a null or empty write, or one to another characteristic,
			// raises no event yet is still answered below.
			if (ALERT_LEVEL.equals(c.getUuid()) && value != null && value.length > 0) {
				Bundle data = new Bundle();
				data.putByte(EXTRA_ALERT_LEVEL, value[0]);
				send(PXP_ALERT_MSG, data);
			}
			// Answers success with no value whatever was written, so the tag's write is never
			// refused from this side.
			if (responseNeeded)
				alertServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
		}
	};
}
