/*
 * Runs the main screen of a Bluetooth proximity monitor. It starts and binds ProximityService,
 * restores the saved device address and bond flag from the "PXPMonitor" preferences, and sends
 * connect, disconnect and alert-level writes through that service. Most screen logic branches on
 * connectionState (10 connected, 21 not connected, 20 handled like connected) and findMeState (0
 * idle, 1, 2 out of range, 3 tag ringing). Flags, timers and managers are static fields shared
 * with helper receivers, timer tasks and listeners, each built with this activity. onCreate calls
 * initServices before it looks up the views, and onDestroy undoes that setup through
 * releaseResources.
 */
package com.talnorix.proximitytag20;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

public class PXPMain extends Activity implements View.OnClickListener
{
	/**
	 * Set only in initServices; onLinkLoss, cancelFindAlert and the find-me click use it without a
	 * null check, so initServices must run first.
	 */
	public static NotificationManager notificationManager = null;

	public static AudioManager audioManager = null;

	/**
	 * Set true once a scan result with data arrives in onActivityResult.
	 */
	public static boolean scanCompleted = false;
	/**
	 * While true, the disconnect button shows a "preparing" toast instead of the confirm dialog.
	 */
	public static boolean preparing = false;

	// Status values ...
	public static boolean bondRemoved = false;
	/**
	 * Reset to false by both start paths before a new connection is made.
	 */
	static boolean connectionReady = false;
	public static boolean bondFlag = false;
	/**
	 * cancelFindAlert does its full reset only when this is true; the find-me click in state 1
	 * also checks it.
	 */
	static boolean findMeActive = false;
	public static boolean timerRunning = false;

	// Internal status values
	public static int invalidValue = -1;
	/**
	 * onClick switches on the literals 10, 20 and 21, while updateUi compares against
	 * stateConnected, so this value must stay 10 for both to agree.
	 */
	public static int stateConnected = 10;
	public static int stateDisconnected = 11;
	public static int stateBonding = 12;
	public static int stateBonded = 13;
	
	/**
	 * Each Timer below is paired with the task it runs; the start methods create a new pair, and
	 * releaseResources cancels both.
	 */
	public static Timer rangeTimer = null;
	public static TimerTask rangeTask = null;

	public static Timer linkLossTimer = null;
	public static TimerTask linkLossTask = null;

	/**
	 * Created by startAlertCountdown; onLinkLoss and cancelFindAlert cancel it before a new one is
	 * made or the alert is cleared.
	 */
	public static CountDownTimer alertCountdown = null;
	public static CountDownTimer secondCountdown = null;

	public static Timer reportTimer = null;
	public static TimerTask reportTask = null;

	/**
	 * Null means the device has no Bluetooth; onCreate then skips restoring and connecting.
	 */
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Null until a saved address or a scan result supplies it; connectDevice and disconnectDevice
	 * skip the call while it is null.
	 */
	BluetoothDevice device = null;
	
	/**
	 * Null in this class until set elsewhere; startFromBonded, startAlertCountdown and the find-me
	 * branch call it directly, so they expect it set.
	 */
	ProximityService proximityService = null; 
	
	// Connection status ...
	int connectionState = 21;
	
	private Context appContext = null;
	
	// Ranging status values ...
	Boolean inRange = true;
	/**
	 * Set true by onLinkLoss before it calls startAlertCountdown, which then skips the alert-level
	 * write.
	 */
	Boolean linkLost = false;

	boolean ignoreLinkLoss = true;

	// Find-Tag state flag
	int findMeState = 0;

	// Threshold Variables
	int thresholdMax = 50;
	/**
	 * The seek bar shows threshold minus this offset: the default threshold 110 gives progress 110
	 * - 60 = 50, which equals thresholdMax, the bar's full scale.
	 */
	int thresholdOffset = 60;

	// Counters
	short counter = 0;
	int rssiMagnitude = 0;
	/**
	 * Reset to 0 by both start paths and by cancelFindAlert.
	 */
	int alertCount = 0;

	// Update intervals (ms)...
	int rangeCheckInterval = 600;
	/**
	 * startLinkLossTimer uses its own literal 5000 ms period, so changing linkLossDelay alone does
	 * not change that timer.
	 */
	int retryLimit = 8;
	int findDelay = 4000;
	int linkLossDelay = 5000;
	int pollInterval = 5000;

	// Graphic elements ...
	ImageView batteryIcon;
	ImageView antennaIcon;
	ToggleButton thresholdToggle;
	SeekBar thresholdBar;
	Button pairConnectButton;
	Button pairDisconnectButton;
	Button findMeButton;
	
	// Text elements ...
	TextView deviceNameView;
	
	// Button graphics ...
	ImageButton titleLeftButton;
	ImageButton titleRightButton;
	ImageButton titleSettingButton;

	// Notification elements ...
	Notification alertNotification;
	/**
	 * Both notifications are built once in initServices; the link-loss path posts
	 * alertNotification with id 1, which the find-me click later cancels by that id.
	 */
	Notification findNotification;
	
	private ShutdownReceiver shutdownReceiver;
	
	private void initServices() {
		// Starting the service as well as binding keeps it running after unbindService until
		// releaseResources calls stopService.
		Intent svc = new Intent(this, ProximityService.class);
		startService(svc);
		bindService(svc, serviceConnection, BIND_AUTO_CREATE);
	
		// Bond-state and adapter on/off changes go to bondReceiver; both receivers registered here
		// must be unregistered in releaseResources.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bondReceiver, filter);

		// Set Audio Level (Auto)
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Raises the notification stream to its maximum so alerts are audible; flag 0 shows no
		// volume UI.
		final int vol_max = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		Log.e("PXPMain", "vol_max = " + vol_max);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vol_max, 0);

		// Notification Manager
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// Both notifications open AlertActivity through this one PendingIntent, request code 0;
		// NEW_TASK is added for that launch.
		Intent alertIntent = new Intent(this, AlertActivity.class);
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				alertIntent, 0);

		alertNotification = new Notification(R.drawable.p1,
				"Device Alert !", System.currentTimeMillis());
		alertNotification.defaults |= Notification.DEFAULT_SOUND;
		// Android reads the pattern as wait, vibrate, wait, vibrate: here 1 s off, 1 s on, 1 s
		// off, 1 s on.
		long[] vibrate = { 1000, 1000, 1000, 1000 };
		alertNotification.vibrate = vibrate;
		// INSISTENT repeats the sound until the notification is cancelled; AUTO_CANCEL removes it
		// when tapped.
		alertNotification.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT;
		alertNotification
				.setLatestEventInfo(this, " Alert",
						"Out-of-Range occurred", pendingIntent);

		findNotification = new Notification(R.drawable.p2,
				"Finding your phone !", System.currentTimeMillis());
		findNotification.defaults |= Notification.DEFAULT_SOUND;
		long[] findvibrate = { 1000, 1000, 1000, 1000 };
		findNotification.vibrate = findvibrate;
		findNotification.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT;
		findNotification
				.setLatestEventInfo(this, " Alert",
						"Phone-find occurred", pendingIntent);

		// Watch for device shutdown...
		shutdownReceiver = new ShutdownReceiver(this);
		IntentFilter shutdownfilter = new IntentFilter();
		shutdownfilter.addAction(Intent.ACTION_SHUTDOWN);
		// High priority so this receiver is among the first to get the ordered shutdown broadcast.
		shutdownfilter.setPriority(999);
		registerReceiver(shutdownReceiver, shutdownfilter);

	}

	/**
	 * Created with the activity object, before onCreate, so initServices can register it straight
	 * away.
	 */
	private final BroadcastReceiver bondReceiver = new BondStateReceiver(this);

	/**
	 * Re-reads the "isbond" preference into AppRange.bonded, then sets icons and the name text
	 * from device, its bond state, connectionState and findMeState. With no device only the text
	 * changes; an unbonded device hides both icons; a bonded device shows them and its name when
	 * connectionState is 10 or 20. Any other value leaves the views as they are. It touches the
	 * views, so it must run after onCreate has looked them up.
	 */
	final void updateUi() {
		// Retrieve binding status
		SharedPreferences preferences1 = getSharedPreferences("PXPMonitor",
				MODE_PRIVATE);
		((AppRange) getApplicationContext()).bonded = preferences1
				.getBoolean("isbond", false);

		Log.e("PXPMain", "updateUI()=" + connectionState);

		if (null != device){
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				Log.e("PXPMain", "LJH");
				if (connectionState == stateConnected) {
					batteryIcon.setVisibility(View.VISIBLE);
					antennaIcon.setVisibility(View.VISIBLE);
					if (!thresholdToggle.isChecked()) {
						antennaIcon.setImageResource(R.drawable.antenna001);
					}

					deviceNameView.setText(device.getName());
				} else if (connectionState == 20){
					batteryIcon.setVisibility(View.VISIBLE);
					antennaIcon.setVisibility(View.VISIBLE);
					if (!thresholdToggle.isChecked()) {
						antennaIcon.setImageResource(R.drawable.antenna001);
					}
					deviceNameView.setText(device.getName());
				} else if (connectionState == 21) {
					// Keeps the icons visible in state 2 so the out-of-range display set by
					// onLinkLoss stays up while disconnected.
					if (findMeState == 2) { // Out of Range State
						batteryIcon.setVisibility(View.VISIBLE);
						antennaIcon.setVisibility(View.VISIBLE);
						deviceNameView.setText(R.string.not_connected);
					} else {
						batteryIcon.setVisibility(View.INVISIBLE);
						antennaIcon.setVisibility(View.INVISIBLE);
						if (((AppRange) getApplicationContext()).bonded) {
							deviceNameView.setText(R.string.not_connected);
						} else {
							deviceNameView.setText(R.string.no_device);
						}
						// Default UI
						findMeButton.setBackgroundResource(R.drawable.find_me_button_no);
						findMeButton.setText(R.string.find_me_btn);
						findMeButton.setTextColor(Color.WHITE);
					}
				}
			}else {
				Log.e("PXPMain", "LSK");
				batteryIcon.setVisibility(View.INVISIBLE);
				antennaIcon.setVisibility(View.INVISIBLE);
				if (((AppRange) getApplicationContext()).bonded) {
					deviceNameView.setText(R.string.not_connected);
				} else {
					deviceNameView.setText(R.string.no_device);
				}			
			}
		}else {
			if (((AppRange) getApplicationContext()).bonded) {
				deviceNameView.setText(R.string.not_connected);
			} else {
				deviceNameView.setText(R.string.no_device);
			}
		}
	}

	/**
	 * bindService and unbindService must get this same instance.
	 */
	private ServiceConnection serviceConnection = new ProximityServiceConnection(this);
	
	Handler uiHandler = new MainEventRelay(this);

	// Reconnect to the saved device
	public void connectSavedDevice() {
		// An empty saved address means no device was ever chosen; then the timer is built but
		// never started.
		SharedPreferences preferences = this.getSharedPreferences(
				"PXPMonitor", MODE_PRIVATE);
		String bondaddress = preferences.getString("bondaddress", "");

		Log.e("PXPMain", "bondaddress = " + bondaddress);

		// Counts down 500 ms with a 200 ms tick interval and carries the saved address for
		// BondAddressTimer to act on.
		CountDownTimer connectSavedTimer = new BondAddressTimer(this, 500,
				200, bondaddress);
		if (!bondaddress.equals(""))
			connectSavedTimer.start();
	}

	/**
	 * Only logs; disconnectDevice is the method that asks the service to disconnect.
	 */
	public void executeDisconnect() {
		Log.e("PXPMain", "Execute_Disconnect()");
	}

	//
	// Occur_LinkLoss()
	//
	public void onLinkLoss() {

		Log.e("PXPMain", "Occur_LinkLoss()");
		// Highlights the disconnect button to show the link is down.
		pairConnectButton.setBackgroundResource(R.drawable.scan_connect_button);
		pairDisconnectButton
				.setBackgroundResource(R.drawable.scan_disconnect_button_select);

		linkLost = true; // Set Link Loss status
		findMeState = 2; // Set Out of Range state

		// Kill old timer
		if (alertCountdown != null) {
			alertCountdown.cancel();
		}

		// Raise the alert if link-loss alerting is enabled
		if (((AppRange) getApplicationContext()).llsAlertLevel != 0) {
			notificationManager.notify(1, alertNotification);
			startAlertCountdown();
		}

		// Set FindMe button state
		findMeButton.setBackgroundResource(R.drawable.main_out_of_range_button2);
		// Puts the stop label first, with the out-of-range label below it in much smaller text,
		// rendered as HTML.
		String htmlText = getString(R.string.stop_btn) + "<small><small><small><br><br>"
				+ getString(R.string.out_of_range_btn)
				+ "</br></br></small></small></small>";
		findMeButton.setText(Html.fromHtml(htmlText));
		findMeButton.setTextColor(Color.BLACK);

		// Set connection status indicator
		antennaIcon.setImageResource(R.drawable.antenna009);

		// Set Device Name indicator
		deviceNameView.setTextColor(Color.WHITE);

		// Wait for reconnection...restart timer
		startLinkLossTimer();

	}

	// Start with a device picked from the bonded list
	public void startFromBonded() {
		// Used for a device picked from the bonded list. It resets the alert and find-me state,
		// then connects; proximityService and its gatt must already be set.
		Log.e("PXPMain", "StartFromBonded() called.");

		alertCount = 0; // Reset Audible count
		inRange = true; // Reset In-Range flag
		findMeActive = false;
		connectionReady = false;

		// Set FindMe button state
		findMeState = 0;
		findMeButton.setBackgroundResource(R.drawable.find_me_button_no);
		findMeButton.setText(R.string.find_me_btn);
		findMeButton.setTextColor(Color.WHITE);

		int deviceConnected = proximityService.gatt.getConnectionState(device);

		// When the profile already reports the device as connected, it waits 1000 ms on the
		// calling thread before connecting again.
		if (deviceConnected == BluetoothProfile.STATE_CONNECTED) {
			Log.e("PXPMain", "connected device");
			try {
				// Wait 1000ms before connecting
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		connectDevice();
	}

	/**
	 * Used for a newly scanned device: it requests bonding, connects, then records the bond.
	 */
	public void startFromInit() {
		Log.e("PXPMain", "StartFromInit() called.");
		alertCount = 0; // Reset Audible count
		inRange = true; // Reset In-Range flag
		findMeActive = false;
		connectionReady = false;

		// Set FindMe button state
		findMeState = 0;
		findMeButton.setBackgroundResource(R.drawable.find_me_button_no);
		findMeButton.setText(R.string.find_me_btn);
		findMeButton.setTextColor(Color.WHITE);

		connectionReady = false;
		
		Log.e("PXPMain", "createBond() : " + device);
		// createBond only starts bonding; connectDevice runs right after without waiting for bond
		// completion.
		device.createBond();
		connectDevice();
			
		// Set bonding status
		connectionReady = false;
		((AppRange) getApplicationContext()).bonded = true;
		SharedPreferences prefs = getSharedPreferences("PXPMonitor",
				MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("isbond", ((AppRange) getApplicationContext()).bonded);
		ed.commit();
	}

	public void connectDevice() {
		if(null != proximityService && null != device){
			Log.e("PXPMain", "Connect() : " + device + " : " + connectionState);
			proximityService.connect(device, false);
		}
	}

	public void disconnectDevice () {
		if(null != proximityService && null != device){
			Log.e("PXPMain", "Disconnect() : " + device + " : " + connectionState);
			proximityService.disconnect(device);		
		}
	}
	
	/**
	 * alertCount and inRange are always reset; the countdown, notifications and button reset only
	 * when findMeActive is true.
	 */
	public void cancelFindAlert () {
		// Reset parameters
		alertCount = 0;
		inRange = true;
	
		if (findMeActive) {
			findMeState = 0;
			findMeActive = false;
	
			if (alertCountdown != null) {
				alertCountdown.cancel();
			}
	
			// Cancel Notification
			notificationManager.cancelAll();
	
			// Set FindMe button state
			findMeButton
					.setBackgroundResource(R.drawable.find_me_button_no);
			findMeButton.setText(R.string.find_me_btn);
			findMeButton.setTextColor(Color.WHITE);
		}
	}
	
	public void startRangeTimer() {
	    // First check runs 100 ms after scheduling, then every rangeCheckInterval (600 ms).
	    rangeTimer = new Timer();
	    rangeTask = new RangeCheckTask(this);
	    rangeTimer.schedule(rangeTask, 100, rangeCheckInterval);
	}
	
	/**
	 * Timer task (Link Loss Check)
	 */	
	public void startLinkLossTimer() {
		if(null != linkLossTimer) {linkLossTimer.cancel();}
		linkLossTimer = new Timer();
		linkLossTask = new LinkLossCheckTask(this);
		// First check 1 s after the loss, then every 5 s; the Timer of an earlier loss is
		// cancelled above.
		linkLossTimer.schedule(linkLossTask, 1000, 5000);
	}
	
	/**
	 * Timer Task (Out-of-Range Alert)
	 */
	public void startAlertCountdown() {
		// Write the alert level to the device.
		if (false == linkLost) {
			proximityService.writeAlertLevel(device,
					((AppRange) getApplicationContext()).iasAlertLevel);
		}
		// Total and interval are both 60000 ms, so the countdown finishes about one minute after
		// start with at most one tick.
		alertCountdown = new AlertCountdownTimer(this, 60000, 60000);
		alertCountdown.start();
	}
	
	/**
	 * Timer Task (periodic report)
	 */
	public void startReportTimer() {
		// First report runs one second after scheduling.
		reportTimer = new Timer();
		reportTask = new ReportTask(this);
		reportTimer.schedule(reportTask, 1000, 10 * 60 * 1000); // 10 mins
	}

	public void releaseResources() {
		// Set threshold value ...
		SharedPreferences preferences = getSharedPreferences("PXPMonitor",
				MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt("threshold", ((AppRange) getApplicationContext()).threshold);
		ed.commit();
		
		// unregisterReceiver throws if a receiver is not registered, so this must run once, after
		// initServices.
		unregisterReceiver(shutdownReceiver);
		unregisterReceiver(bondReceiver);

		unbindService(serviceConnection);
		stopService(new Intent(this, ProximityService.class));

		// Tasks and Timers are cancelled separately; a cancelled Timer cannot take new tasks,
		// which is why each start method creates a fresh one.
		if(null != rangeTask) {rangeTask.cancel();}
		if(null != rangeTimer) {rangeTimer.cancel();} 
		if(null != reportTask) {reportTask.cancel();}
		if(null != reportTimer) {reportTimer.cancel(); }
		if(null != linkLossTask) {linkLossTask.cancel();}
		if(null != linkLossTimer) {linkLossTimer.cancel();};
	}
	
	public void showConnectDialog() {
		// The dialog is not cancellable, so the user must choose; "yes" goes to
		// ConnectConfirmListener and "no" just closes it.
		new AlertDialog.Builder(this)
				.setTitle(R.string.connect_popup_title)
				.setMessage(R.string.connect_popup_content)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new ConnectConfirmListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	public void showDisconnectDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.disconnect_popup_title)
				.setMessage(R.string.disconnect_popup_content)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DisconnectConfirmListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the enable-Bluetooth prompt from onCreate; request 2 is the scan screen
		// opened from the title bar.
		switch (requestCode) {
		case 1:
			// Only shows a toast; connectSavedDevice is not started from here.
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, R.string.bluetooth_turned_on,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.bluetooth_not_turned_on,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				if (null != data) {
					scanCompleted = true;

					String scanKind = data.getStringExtra("SCANKIND");
					String deviceaddress = data
							.getStringExtra(BluetoothDevice.EXTRA_DEVICE);

					// Store device address ...
					SharedPreferences preferences = getSharedPreferences(
							"PXPMonitor", MODE_PRIVATE);
					SharedPreferences.Editor ed = preferences.edit();
					// The address is saved before the device lookup; getRemoteDevice throws for an
					// address that is not a valid Bluetooth address.
					ed.putString("bondaddress", deviceaddress);
					ed.commit();

					// Set connected device ...
					device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceaddress);

					// "BONDED" reconnects without bonding, "SCANNED" bonds first; any other kind
					// sets device but starts nothing.
					if (scanKind.equals("BONDED")) {
						startFromBonded();
					} else if (scanKind.equals("SCANNED")) {
						startFromInit();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * super is not called, so Back never closes the activity directly; only ExitConfirmListener
	 * acts on "yes".
	 */
	@Override
	public void onBackPressed()
	{
		// Let user to confirm exit ...
	    new AlertDialog.Builder(this)
	    .setTitle(R.string.back_popup_title)
	    .setMessage(R.string.back_popup_content)
	    .setCancelable(false)
	    .setPositiveButton(R.string.yes,
	    		new ExitConfirmListener(this))
		.setNegativeButton(R.string.no, null).show();		
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Title bar scan
		case R.id.title_left_btn:
			titleLeftButton.setImageResource(R.drawable.titlebar_scan_button);
			Intent serverIntent = new Intent(this, PXPScan.class);
			startActivityForResult(serverIntent, 2);
			break;

		// Title bar help
		case R.id.title_right_btn:
			titleRightButton.setImageResource(R.drawable.titlebar_help_button);
			Intent intent = new Intent(this, PXPHelp.class);
			startActivity(intent);
			break;

		// Connect to the device
		case R.id.pair_connect:
			// Values 10 and 20 both count as connected; 21 opens the connect dialog only when a
			// bond is recorded.
			switch (connectionState) {
			case 10:
				Toast.makeText(this, R.string.already_connected,
						Toast.LENGTH_SHORT).show();
				break;
			case 20:
				Toast.makeText(this, R.string.already_connected,
						Toast.LENGTH_SHORT).show();
				break;
			case 21:
				if(((AppRange) getApplicationContext()).bonded) {
					showConnectDialog();
				}else{
					Toast.makeText(this, R.string.connect_click_no_device,
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			break;

		// Disconnect from the device
		case R.id.pair_disconnect:
			switch (connectionState) {
			case 10:
				// Disconnect is refused with a toast while the preparing flag is set, in either
				// connected state.
				if (preparing) {
					Toast.makeText(this, R.string.preparing,
							Toast.LENGTH_SHORT).show();
				} else {
					showDisconnectDialog();
				}
				break;
			case 20:
				if (preparing) {
					Toast.makeText(this, R.string.preparing,
							Toast.LENGTH_SHORT).show();
				} else {
					showDisconnectDialog();
				}
				break;
			case 21:
				Toast.makeText(this, R.string.already_disconnected,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			break;

		// FindMe button
		case R.id.findme:
			Log.e("PXPMain", "FM_Button_Flag : " + findMeState
					+ ", In_Range_Flag : " + inRange);
			// In state 2 the click cancels the id-1 link-loss notification and redraws the
			// out-of-range button; findMeState stays 2.
			if (findMeState == 2) {
				// Out of Range case (LinkLost)...
				notificationManager.cancel(1);
				findMeButton
						.setBackgroundResource(R.drawable.main_out_of_range_button2);
				String htmlText = getString(R.string.stop_btn)
						+ "<small><small><small><br><br>"
						+ getString(R.string.out_of_range_btn)
						+ "</br></br></small></small></small>";
				findMeButton.setText(Html.fromHtml(htmlText));
				findMeButton.setTextColor(Color.BLACK);
			} else {
				if (connectionState == stateConnected) { 
					// State 0 writes alert level 1 to make the tag ring and moves to 3; state 3
					// writes 0 and goes back to 0.
					if (findMeState == 0) {
						try {
							proximityService.writeAlertLevel(device,
									1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						findMeButton
								.setBackgroundResource(R.drawable.silence_tag1);
						findMeButton.setText(R.string.silence_tag_btn);
						findMeButton.setTextColor(Color.WHITE);
						findMeState = 3;
	
					} 
					else if (findMeState == 3) {
						try {
							proximityService.writeAlertLevel(device,
									0/* No */);
						} catch (Exception e) {
							e.printStackTrace();
						}
						findMeButton
								.setBackgroundResource(R.drawable.find_me_button_no);
						findMeButton.setText(R.string.find_me_btn);
						findMeButton.setTextColor(Color.WHITE);
						findMeState = 0;
					} 
					else if (findMeState == 1) {
						// In state 1 nothing happens while inRange is true; otherwise it stops any
						// active alert and resets to state 0.
						if (inRange) {
						
						} else {
							findMeState = 0;
							if (findMeActive) {
								findMeActive = false;
								proximityService.writeAlertLevel(device,
										0/* No */);
								if (alertCountdown != null) {
									alertCountdown.cancel();
								}
							}
	
							notificationManager.cancel(1);
	
							findMeButton
									.setBackgroundResource(R.drawable.find_me_button_no);
							findMeButton.setText(R.string.find_me_btn);
							findMeButton.setTextColor(Color.WHITE);
						}
					}
				} else if(connectionState == 21) {
					// Default UI
					findMeButton.setBackgroundResource(R.drawable.find_me_button_no);
					findMeButton.setText(R.string.find_me_btn);
					findMeButton.setTextColor(Color.WHITE);
					if(((AppRange) getApplicationContext()).bonded) {
						Toast.makeText(this, R.string.find_me_not_connected,
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, R.string.find_me_no_device,
								Toast.LENGTH_SHORT).show();
					}
					
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the window layout
		Log.e("PXPMain", "onCreate()");
		// The custom title must be requested before setContentView; setFeatureInt then sets its
		// layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);

		// Set up the custom title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		// Starts the service, receivers and notifications before any view is looked up; none of
		// that setup uses views.
		initServices();

		// Set Title-Bar Background Image
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundResource(R.drawable.titlebar_main);

		// Button Listeners
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_btn);
		titleLeftButton.setOnClickListener(this); // Scan button Listener
		titleLeftButton.setOnTouchListener(new TitleBarTouchListener(this)); // Button
																// Graphics
																// changer

		// Title
		titleSettingButton = (ImageButton) findViewById(R.id.title_setting);
		titleSettingButton.setVisibility(View.INVISIBLE);

		titleRightButton = (ImageButton) findViewById(R.id.title_right_btn);
		titleRightButton.setOnClickListener(this); // Help button Listener
		titleRightButton.setOnTouchListener(new HelpTouchListener(this)); // Button
																		// Graphics
																		// changer

		// Device name ...
		deviceNameView = (TextView) findViewById(R.id.devicename);

		// Battery status ...
		batteryIcon = (ImageView) findViewById(R.id.battery);

		// Antenna status ...
		antennaIcon = (ImageView) findViewById(R.id.antenna);

		// FindMe button...
		findMeButton = (Button) findViewById(R.id.findme);
		findMeButton.setOnClickListener(this);
		findMeButton.setOnTouchListener(new FindMeTouchListener(this));	// Button Graphics
		
		// Range Threshold value ...
		thresholdBar = (SeekBar) findViewById(R.id.thresholdbar);
		thresholdBar.setProgressDrawable(getResources().getDrawable(R.drawable.myseekbar));
		thresholdBar.setMax(thresholdMax);
		ThresholdSeekListener thresholdChangeListener = new ThresholdSeekListener(this);
		thresholdBar.setOnSeekBarChangeListener(thresholdChangeListener);
		
		// Set threshold range
		((AppRange) getApplicationContext()).threshold = 110;
		thresholdBar = (SeekBar) findViewById(R.id.thresholdbar);
		thresholdBar.setProgressDrawable(getResources().getDrawable(R.drawable.myseekbar));
		thresholdBar.setMax(thresholdMax);
		thresholdBar.setProgress(((AppRange) getApplicationContext()).threshold - thresholdOffset);
		// This listener replaces the ThresholdSeekListener set a few lines up, because a SeekBar
		// keeps only one change listener; only OffsetSeekListener receives changes.
		OffsetSeekListener thresholdProgressListener = new OffsetSeekListener(this);
		thresholdBar.setOnSeekBarChangeListener(thresholdProgressListener);
		
		// ThresholdToggle status ...
		thresholdToggle = (ToggleButton) findViewById(R.id.threshold_enable);
		thresholdToggle.setChecked(false);
		// The bar stays disabled until the toggle is checked through ToggleClickListener.
		thresholdBar.setEnabled(false);
		ToggleClickListener thresholdToggleListener = new ToggleClickListener(this);
		thresholdToggle.setOnClickListener(thresholdToggleListener);
		
		// Connect button
		pairConnectButton = (Button) findViewById(R.id.pair_connect);
		pairConnectButton.setOnClickListener(this);
		pairDisconnectButton = (Button) findViewById(R.id.pair_disconnect);
		pairDisconnectButton.setOnClickListener(this);

		// Get application context
		appContext = getApplicationContext();

		// Get local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.bluetooth_not_available, Toast.LENGTH_LONG).show();
		} else {
			SharedPreferences preferences = getSharedPreferences("PXPMonitor", MODE_PRIVATE);
			((AppRange) getApplicationContext()).bonded = preferences.getBoolean("isbond", false);
			if(!((AppRange) getApplicationContext()).bonded) {
				Toast.makeText(this, R.string.connect_click_no_device, Toast.LENGTH_LONG).show();				
			}
			// On first creation device is still null here, so this sets only the name text.
			updateUi();

			// Retrieve bonded (connected) device ...
			String bondaddress = preferences.getString("bondaddress", "");
			if (!bondaddress.equals("")) {
				device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bondaddress);
			}

			// If Bluetooth is not on, request that it be enabled.
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// With Bluetooth off, the saved device is not connected here; the result only
				// shows a toast.
				startActivityForResult(enableIntent, 1);
				// Otherwise, connect to the saved device
			} else {
				connectSavedDevice();
			}

		}
	}

	@Override
	public void onDestroy() {
		Log.e("PXPMain", "onDestroy()");
		releaseResources();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("PXPMain", "onPause()");
		// Writes the AppRange copies back to preferences; onResume reads them again, so a
		// preference written while paused, such as a new scan address, is picked up on return.
		SharedPreferences preferences = getSharedPreferences("PXPMonitor", MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt("threshold", ((AppRange) getApplicationContext()).threshold);
		ed.putString("bondaddress", ((AppRange) getApplicationContext()).bondAddress);
		ed.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("PXPMain", "onResume()");

		// Retrieve threshold values ...
		SharedPreferences preferences = getSharedPreferences("PXPMonitor", MODE_PRIVATE);
		((AppRange) getApplicationContext()).threshold = preferences.getInt("threshold", 110);
		((AppRange) getApplicationContext()).iasAlertLevel = preferences.getInt("iasalertlevel", 1);
		((AppRange) getApplicationContext()).llsAlertLevel = preferences.getInt("llsalertlevel", 1);
		((AppRange) getApplicationContext()).iasCount = preferences.getInt("iascount", 1);
		((AppRange) getApplicationContext()).bondAddress = preferences.getString("bondaddress", "");
		((AppRange) getApplicationContext()).bonded = preferences.getBoolean("isbond", false);
				
		// The threshold toggle can be used only when a bond is recorded.
		if (((AppRange) getApplicationContext()).bonded) {
			deviceNameView.setText(R.string.not_connected);
			// Enable Threshold to be set on Pairing ...
			thresholdToggle.setEnabled(true);	
		} else {
			deviceNameView.setText(R.string.no_device);
			// Disable Threshold to be set on Pairing ...
			thresholdToggle.setEnabled(false);
		}
		

		updateUi();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.e("PXPMain", "onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.e("PXPMain", "onStop()");
	}

}
