/*
 * Activity that lists nearby proximity tags found by ProximityService, shows the one bonded tag,
 * and lets the user pick a new tag or delete the bond. onCreate starts and binds the service. When
 * ProximityConnection delivers it, loadBondedDevices fills the paired slot. startScan asks the
 * service to scan, and found devices come back through scanHandler, are filtered on the UI thread
 * and added by addScannedDevice. Tapping an item stops the scan, and confirming hands the address
 * back to the caller as the activity result. The bond flag lives both in AppRange and in the
 * "PXPMonitor" preferences, which saveBond and removeBond keep in step.
 */
package com.talnorix.proximitytag20;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PXPScan extends Activity
{

	/**
	 * Default adapter, or null when the device has no Bluetooth; the pause and destroy paths check
	 * it before stopping the scan.
	 */
	private BluetoothAdapter bluetoothAdapter;

	private ServiceConnection serviceConnection = null;
	/**
	 * Set by ProximityConnection once the bind completes and cleared on disconnect, so it stays
	 * null until onServiceConnected has run.
	 */
	ProximityService service = null;
	BluetoothDevice bondedDevice = null;
	BluetoothDevice selectedDevice = null;
	private Context appContext = null;

	/**
	 * Address of the bonded device or of the list item last tapped; ConfirmClickListener returns
	 * whichever was written last.
	 */
	String deviceAddress = null;
	private ListView deviceList;
	private DeviceListAdapter adapter;
	/**
	 * Backing list of the adapter, so a list position indexes straight into it; startScan replaces
	 * it together with the adapter.
	 */
	List<BluetoothDevice> scannedDevices;
	private List<BluetoothDevice> bondedDevices;
	boolean bonded = false;
	private TextView titleView;
	private TextView pairNameView;
	private ImageButton connectButton;
	private ImageButton disconnectButton;
	private Button deleteButton;
	Button cancelButton;

	/**
	 * Reset to false on resume, pause and destroy.
	 */
	boolean scanning;
	AlertDialog deleteDialog;

	// Receives the devices found by the service's scan
	Handler scanHandler = new ScanHandler(this);

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	/**
	 * Records through saveBond each paired device that the service accepts as valid; if several
	 * pass, the last one iterated ends up in the paired slot. It calls the service, so it runs
	 * from onServiceConnected. Without a Bluetooth adapter there are no paired devices.
	 */
	final void loadBondedDevices() {
		bondedDevices = new ArrayList<BluetoothDevice>();
		if (this.bluetoothAdapter == null)
			return;
		Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
		Iterator<BluetoothDevice> it;
		for (it = pairedDevices.iterator(); it.hasNext();)
		{
			BluetoothDevice device = it.next();

			if (this.service.isValidDevice(device)) {
				saveBond(device);
			}
		}
	}

	/**
	 * Builds a fresh list and adapter on every call, so results from an earlier scan disappear,
	 * then asks the service to start scanning; results arrive through scanHandler.
	 */
	final void startScan() {
		this.scannedDevices = new ArrayList<BluetoothDevice>();
		this.adapter = new DeviceListAdapter(this, this, this.scannedDevices);
		this.deviceList = (ListView) findViewById(R.id.scanned_devices);
		this.deviceList.setAdapter(this.adapter);
		this.deviceList.setOnItemClickListener(itemClickListener);
		Log.i("PXPScan", "scan()");
		this.service.scan(true);
	}

	/**
	 * Shows the device as the paired one, reveals the delete button, and mirrors the bonded flag
	 * into AppRange and the "isbond" preference so that other screens and later launches see it.
	 */
	private void saveBond(BluetoothDevice device)
	{
		this.bonded = true;
		if (this.bonded) {
			this.bondedDevice = device;
			this.pairNameView.setText(this.bondedDevice.getName());
			this.deviceAddress = this.bondedDevice.getAddress();
			this.deleteButton.setVisibility(View.VISIBLE);
			((AppRange) getApplicationContext()).bonded = true;
			SharedPreferences.Editor editor = getSharedPreferences(
					"PXPMonitor", MODE_PRIVATE).edit();
			editor.putBoolean("isbond",
					((AppRange) getApplicationContext()).bonded);
			// commit writes synchronously, so the flag is stored before the method returns.
			editor.commit();
		}
	}

	/**
	 * Linear search by MAC address, so a device reported many times during one scan is listed only
	 * once; the view is refreshed only when a new entry is added.
	 */
	final void addScannedDevice(BluetoothDevice device)
	{
		boolean duplicate = false;
		Iterator<BluetoothDevice> iterator = this.scannedDevices.iterator();

		do {
			if (!iterator.hasNext())
				break;
			if (iterator.next().getAddress().equals(
					device.getAddress())) {
				duplicate = true;
				break;
			}
		} while (true);

		if (!duplicate) {
			this.scannedDevices.add(device);
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing unless the given device is currently bonded. Otherwise it asks the service to
	 * remove the bond on bondedDevice, clears the flag and stored bond address in AppRange and
	 * preferences, hides the pair controls, sets PXPMain.bondRemoved, clears PXPMain.preparing
	 * and confirms with a toast.
	 */
	final void removeBond(BluetoothDevice device)
	{
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			Log.e("PXPScan", "removeBond() : " + device);
			PXPMain.bondRemoved = true;
			this.service.removeBond(this.bondedDevice);
			((AppRange) getApplicationContext()).bonded = false;
			SharedPreferences.Editor editor = getSharedPreferences(
					"PXPMonitor", MODE_PRIVATE).edit();
			editor.putBoolean("isbond",
					((AppRange) getApplicationContext()).bonded);
			editor.putString("bondaddress", "");
			editor.commit();
			this.pairNameView.setText("");
			this.deleteButton.setVisibility(View.INVISIBLE);
			this.connectButton.setVisibility(View.INVISIBLE);
			this.disconnectButton.setVisibility(View.INVISIBLE);
			this.bonded = false;
			PXPMain.preparing = false;
			Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must answer it; Yes returns deviceAddress
	 * through ConfirmClickListener, and No only closes it.
	 */
	public void showConnectDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.discovered_popup_title)
				.setMessage(R.string.discovered_popup_content)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new ConfirmClickListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	/**
	 * The name must match exactly, including case; a device with no name yet is rejected rather
	 * than causing a null dereference.
	 */
	public boolean isProximityTag(BluetoothDevice device) {
		return (device.getName() != null) && (device.getName().equals("Proximity Tag"));
	}

	/**
	 * The dialog is kept in deleteDialog so DeleteClickListener can close it after removing the
	 * bond.
	 */
	public void showDeleteDialog(BluetoothDevice device) {
		deleteDialog = new AlertDialog.Builder(PXPScan.this).setTitle(R.string.delete_popup_title)
				.setMessage(R.string.delete_popup_content)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DeleteClickListener(this, device))
				.setNegativeButton(R.string.no, null).show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("PXPScan", "onCreate()");
		// The custom title must be requested before setContentView, and setFeatureInt below then
		// supplies its layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		this.serviceConnection = new ProximityConnection(this);
		startService(new Intent(this, ProximityService.class));
		// Starting the service as well as binding it keeps the service running after onDestroy
		// unbinds.
		bindService(new Intent(this, ProximityService.class),
				this.serviceConnection, BIND_AUTO_CREATE);
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		findViewById(R.id.title_bar).setBackgroundResource(R.drawable.titlebar_scan);
		this.titleView = ((TextView) findViewById(R.id.titlebar_title));
		this.titleView.setText(R.string.scan_title);
		this.titleView.setTextColor(Color.BLACK);
		findViewById(R.id.title_left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_setting).setVisibility(View.INVISIBLE);
		ImageButton retButton = (ImageButton) findViewById(R.id.title_right_btn);
		retButton.setOnClickListener(new TitleButtonClickListener(this, retButton));
		retButton.setOnTouchListener(new TitleButtonTouchListener(this, retButton));
		this.appContext = getApplicationContext();
		this.pairNameView = ((TextView) findViewById(R.id.pair_name));
		this.deleteButton = ((Button) findViewById(R.id.pair_delete));
		this.deleteButton.setOnClickListener(new PairDeleteClickListener(this));
		this.connectButton = ((ImageButton) findViewById(R.id.pair_connect));
		this.connectButton.setOnClickListener(new PairConnectClickListener(this));
		this.disconnectButton = ((ImageButton) findViewById(R.id.pair_disconnect));
		this.disconnectButton.setOnClickListener(new PairDisconnectClickListener(this));
		// All pair controls start hidden; saveBond reveals the delete button once a bonded tag is
		// known.
		this.connectButton.setVisibility(View.INVISIBLE);
		this.disconnectButton.setVisibility(View.INVISIBLE);
		this.deleteButton.setVisibility(View.INVISIBLE);
		this.cancelButton = ((Button) findViewById(R.id.btn_cancel));
		this.cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	/**
	 * Stops any scan before unbinding, so the service is not left scanning for a screen that is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		Log.e("PXPScan", "onDestroy()");
		if (this.bluetoothAdapter != null) {
			this.cancelButton.setText(R.string.scan_btn);
			this.scanning = false;
			if (this.service != null)
				this.service.scan(false);
		}
		unbindService(this.serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("PXPScan", "onPause()");

		if (this.bluetoothAdapter != null) {
			Log.e("PXPScan", "isDiscovering() : " + this.bluetoothAdapter.isDiscovering());
			this.cancelButton.setText(R.string.scan_btn);
			this.scanning = false;
			if (this.service != null)
				this.service.scan(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("PXPScan", "onResume()");
		// Reloads the shared settings into AppRange. A key that has never been written falls back
		// to the default given here: threshold 95, both alert levels 1, count 5, empty bond
		// address, not bonded.
		SharedPreferences pref = getSharedPreferences("PXPMonitor", MODE_PRIVATE);
		((AppRange) getApplicationContext()).threshold = pref.getInt(
				"threshold", 95);
		((AppRange) getApplicationContext()).iasAlertLevel = pref.getInt(
				"iasalertlevel", 1);
		((AppRange) getApplicationContext()).llsAlertLevel = pref.getInt(
				"llsalertlevel", 1);
		((AppRange) getApplicationContext()).iasCount = pref.getInt("iascount",
				5);
		((AppRange) getApplicationContext()).bondAddress = pref.getString(
				"bondaddress", "");
		((AppRange) getApplicationContext()).bonded = pref.getBoolean("isbond",
				false);
		this.scanning = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("PXPScan", "onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("PXPScan", "onStop()");
	}
}
