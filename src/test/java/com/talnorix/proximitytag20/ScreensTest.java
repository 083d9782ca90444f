/*
 * Robolectric tests that walk through the app's screens as a user would: the splash screen, the
 * main screen's service binding, Bluetooth request, buttons and dialogs, the scan screen's list
 * and paired tag row, help, exit and the alert notification. Each test builds activities on
 * AppTestBase's host, triggers views or callbacks, runs the main looper, and checks toasts, texts,
 * preferences, Bluetooth shadow state and the connection state number PXPMain keeps.
 */
package com.talnorix.proximitytag20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** The screens' jobs, from the launcher on. */
public class ScreensTest extends AppTestBase {

	PXPMain main() {
		PXPMain main = Robolectric.buildActivity(PXPMain.class).setup().get();
		// idle(0) lets posted work such as the service bind finish before the test inspects the
		// screen.
		idle(0);
		return main;
	}

	PXPScan scan() {
		PXPScan scan = Robolectric.buildActivity(PXPScan.class).setup().get();
		idle(0);
		return scan;
	}

	@Test
	public void launchLoadsSettingsAndOpensTheMainScreen() {
		// The splash screen is expected to copy the stored threshold of 90 into AppRange at once
		// and start PXPMain within 300 ms.
		prefs().edit().putInt("threshold", 90).commit();
		LogoKensington splash = Robolectric.buildActivity(LogoKensington.class).setup().get();
		assertEquals(90, ((AppRange) app).threshold);
		idle(300);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(PXPMain.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		PXPMain main = Robolectric.buildActivity(PXPMain.class, next).setup().get();
		assertEquals(text(R.string.no_device), main.deviceNameView.getText().toString());
	}

	@Test
	public void mainStartBindsServiceAndAsksForBluetooth() {
		PXPMain main = main();
		assertEquals(ProximityService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertSame(service, main.proximityService);
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof BondStateReceiver));
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// Request code 1 is the enable-Bluetooth request; 2 is used below for the scan result.
		assertEquals(1, request.requestCode);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(text(R.string.bluetooth_turned_on), toast());
	}

	@Test
	public void mainStartReconnectsTheSavedTag() {
		PXPMain main = connectedMain();
		assertEquals(TAG_ADDRESS, main.device.getAddress());
		// 10 is the connection state PXPMain reaches once the saved tag has reconnected; the
		// pick-from-scan test expects the same value.
		assertEquals(10, main.connectionState);
	}

	@Test
	public void scanListsOnlyProximityTagsOnceAndPickingOneConnects() {
		PXPScan scan = scan();
		click(scan, R.id.btn_cancel);
		BluetoothAdapter.LeScanCallback found = shadowOf(adapter).getSingleLeScanCallback();
		BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(other).setName("Other");
		shadowOf(other).setType(BluetoothDevice.DEVICE_TYPE_LE);
		BluetoothDevice classic = adapter.getRemoteDevice("66:77:88:99:AA:CC");
		shadowOf(classic).setName("Proximity Tag");
		shadowOf(classic).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// The tag is reported twice, beside an LE device named Other and a classic device named
		// like the tag; only one row survives, so both others and the repeat are dropped.
		for (BluetoothDevice d : new BluetoothDevice[] { tag.device, other, classic, tag.device })
			found.onLeScan(d, -60, new byte[0]);
		idle(0);
		ListView list = scan.findViewById(R.id.scanned_devices);
		assertEquals(1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		idle(0);
		assertTrue("picking stops the scan", shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// The dialog's Yes closes the scan screen with SCANKIND SCANNED, unlike the paired row's
		// BONDED.
		confirm();
		assertTrue(scan.isFinishing());
		Intent result = shadowOf(scan).getResultIntent();
		assertEquals("SCANNED", result.getStringExtra("SCANKIND"));

		PXPMain main = main();
		// The result is fed in directly with request code 2; connecting starts the main screen's
		// timers, so they are cancelled before the checks.
		main.onActivityResult(2, Activity.RESULT_OK, result);
		idle(0);
		cancelTimers();
		assertEquals(10, main.connectionState);
		assertEquals(BluetoothDevice.BOND_BONDED, tag.device.getBondState());
		assertEquals("Proximity Tag", main.deviceNameView.getText().toString());
		// Connecting to a picked tag bonds it and saves isbond and its address, so the next launch
		// can reconnect it.
		assertTrue(prefs().getBoolean("isbond", false));
		assertEquals(TAG_ADDRESS, prefs().getString("bondaddress", ""));
	}

	@Test
	public void scanButtonTogglesTheScan() {
		PXPScan scan = scan();
		click(scan, R.id.btn_cancel);
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		// The second click passes the same callback to stopLeScan, leaving no scan registered and
		// the button text back at scan_btn.
		click(scan, R.id.btn_cancel);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		assertEquals(text(R.string.scan_btn), scan.cancelButton.getText().toString());
	}

	@Test
	public void pairedTagIsShownAndCanBeDeleted() {
		prefs().edit().putBoolean("isbond", true).putString("bondaddress", TAG_ADDRESS).commit();
		shadowOf(tag.device).setBondState(BluetoothDevice.BOND_BONDED);
		// Both the saved address and the adapter's bonded list are set before the scan screen
		// opens; the paired row then shows the tag's name.
		shadowOf(adapter).setBondedDevices(Collections.singleton(tag.device));
		PXPScan scan = scan();
		assertEquals("Proximity Tag", ((android.widget.TextView) scan.findViewById(R.id.pair_name)).getText().toString());
		assertTrue(visible(scan, R.id.pair_delete));

		click(scan, R.id.pair_delete);
		confirm();
		// Confirming the delete removes the bond, clears isbond, stores an empty bondaddress,
		// hides the delete button and toasts delete_success.
		assertEquals(BluetoothDevice.BOND_NONE, tag.device.getBondState());
		assertFalse(prefs().getBoolean("isbond", true));
		assertEquals("", prefs().getString("bondaddress", null));
		assertFalse(visible(scan, R.id.pair_delete));
		assertEquals(text(R.string.delete_success), toast());
	}

	@Test
	public void returnButtonLeavesTheScanScreen() {
		ActivityController<PXPScan> controller = Robolectric.buildActivity(PXPScan.class).setup();
		idle(0);
		PXPScan scan = controller.get();
		click(scan, R.id.title_right_btn);
		assertTrue(scan.isFinishing());
		assertNull(shadowOf(scan).getResultIntent());
		// The reopened screen's handler replaces the old one by class in registerHandler, so one
		// scan report gives exactly one row.
		controller.pause().stop().destroy();

		scan = scan(); // opened again: only this screen gets the scan results
		click(scan, R.id.btn_cancel);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(tag.device, -60, new byte[0]);
		idle(0);
		assertEquals(1, ((ListView) scan.findViewById(R.id.scanned_devices)).getAdapter().getCount());
	}

	@Test
	public void scanScreenClosesWithoutBluetoothOrBeforeTheServiceBinds() {
		// Passes if neither screen throws: one opens with Bluetooth unsupported, the other while
		// the bind never delivers the service.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.buildActivity(PXPScan.class).setup().pause().stop().destroy();
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		// a bind that has not delivered the service yet
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, ProximityService.class));
		Robolectric.buildActivity(PXPScan.class).setup().pause().stop().destroy();
	}

	@Test
	public void connectAndDisconnectButtons() {
		PXPMain main = connectedMain();
		click(main, R.id.pair_connect);
		assertEquals(text(R.string.already_connected), toast());
		// While preparing is set, disconnect answers with the preparing toast.
		PXPMain.preparing = true;
		click(main, R.id.pair_disconnect);
		assertEquals(text(R.string.preparing), toast());
		PXPMain.preparing = false;
		click(main, R.id.pair_disconnect);
		confirm();
		// 21 is the state after a confirmed disconnect; because DisconnectConfirmListener sets
		// ignoreLinkLoss, no notification with id 1 is posted and no link-loss task exists.
		assertEquals(21, main.connectionState);
		assertNull("a chosen disconnect is no link loss",
				shadowOf(PXPMain.notificationManager).getNotification(1));
		assertNull(PXPMain.linkLossTask);

		click(main, R.id.pair_connect);
		confirm();
		cancelTimers();
		assertEquals(10, main.connectionState);

		// With the preferences cleared, a fresh main screen has no saved tag, so connect and
		// disconnect only toast.
		prefs().edit().clear().commit();
		main = main();
		click(main, R.id.pair_connect);
		assertEquals(text(R.string.connect_click_no_device), toast());
		click(main, R.id.pair_disconnect);
		assertEquals(text(R.string.already_disconnected), toast());
	}

	@Test
	public void bluetoothAndBondBroadcastsRefreshTheMainScreen() {
		PXPMain main = main();
		prefs().edit().putBoolean("isbond", true).commit();
		// With isbond true but no link, a bond broadcast shows not_connected; turning the adapter
		// off moves the state to 23.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		idle(0);
		assertEquals(text(R.string.not_connected), main.deviceNameView.getText().toString());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle(0);
		assertEquals(23, main.connectionState);
	}

	@Test
	public void helpShowsTheHelpPage() {
		PXPMain main = main();
		click(main, R.id.title_right_btn);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PXPHelp.class.getName(), intent.getComponent().getClassName());
		PXPHelp help = Robolectric.buildActivity(PXPHelp.class, intent).setup().get();
		WebView web = help.findViewById(R.id.web);
		assertEquals("file:///android_asset/help_eng.htm", shadowOf(web).getLastLoadedUrl());
		// The WebViewClient returns true and loads the link in the same WebView, so the next page
		// stays inside the help screen.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/help_kor.htm"));
		assertEquals("file:///android_asset/help_kor.htm", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void exitSavesThresholdAndReleasesEverything() {
		ActivityController<PXPMain> controller = Robolectric.buildActivity(PXPMain.class).setup();
		idle(0);
		PXPMain main = controller.get();
		// A bar progress of 20 is expected to be saved as a threshold of 80 once the screen is
		// destroyed.
		main.thresholdBar.setProgress(20);
		main.onBackPressed();
		confirm();
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(80, prefs().getInt("threshold", 0));
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void alertNotificationOpensAlertActivityThatSilencesAlerts() {
		PXPMain main = connectedMain();
		tag.pressButton(service, 1);
		idle(0);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// findNotification's content intent opens AlertActivity; creating it cancels every
		// notification, taking the count from 1 to 0, and finishes it.
		Intent tapped = shadowOf(main.findNotification.contentIntent).getSavedIntent();
		assertEquals(AlertActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(1, shadowOf(manager).size());
		Activity alert = Robolectric.buildActivity(AlertActivity.class, tapped).setup().get();
		assertEquals(0, shadowOf(manager).size());
		assertTrue(alert.isFinishing());
	}
}
