/*
 * Base for the Robolectric tests: each test creates a ProximityService directly and registers its
 * binder as the result of binding to that component, so screens that bind during the test receive
 * this very instance. PXPMain's static flags are reset before each test and its static timers
 * cancelled after, because statics outlive a single test in the same process. connectedMain saves
 * a bonded tag in the preferences and launches the main screen, and the other helpers click views,
 * confirm the latest dialog, read toasts and strings, and advance the main looper.
 */
package com.talnorix.proximitytag20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The host as the system would run it: the real service bound, the tag stand-in in reach. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String TAG_ADDRESS = "00:11:22:33:44:55";

	Application app;
	BluetoothAdapter adapter;
	ProximityService service;
	ProximityTagStub tag;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		service = Robolectric.buildService(ProximityService.class).create().get();
		// Binding resolves to this service's binder, which lets tests assertSame on a screen's
		// proximityService.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ProximityService.class), service.onBind(null));
		tag = new ProximityTagStub(TAG_ADDRESS, -50, 80);
		PXPMain.bondRemoved = PXPMain.connectionReady = PXPMain.findMeActive = PXPMain.preparing = false;
	}

	@After
	public void stopTimers() {
		cancelTimers();
	}

	static void cancelTimers() {
		// Null timers are skipped, since a test may never have started them.
		for (java.util.Timer t : new java.util.Timer[] { PXPMain.rangeTimer, PXPMain.reportTimer, PXPMain.linkLossTimer })
			if (t != null)
				t.cancel();
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("PXPMonitor", Context.MODE_PRIVATE);
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs what falls due; idle(0) runs only work
		// that is already due.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The main screen with a paired tag saved and Bluetooth on; the tag is connected once it binds. */
	PXPMain connectedMain() {
		prefs().edit().putBoolean("isbond", true).putString("bondaddress", TAG_ADDRESS).commit();
		shadowOf(adapter).setEnabled(true);
		shadowOf(tag.device).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
		PXPMain main = Robolectric.buildActivity(PXPMain.class).setup().get();
		idle(600);
		cancelTimers(); // tests drive the timer tasks themselves
		return main;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String text(int id) {
		return app.getString(id);
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
