/*
 * Drives the connected proximity tag through the main screen and checks what the phone does in
 * response: the name, antenna and battery views, the Find Me button, the out-of-range and
 * link-loss alarms, and the ringing started by the tag's button. Each test builds its screen,
 * changes the tag (its RSSI, battery, reach or button), and runs the range, report or link-loss
 * tasks by hand. It then calls idle so that the handler messages those steps post are handled
 * before it checks the icons, the notifications and the alert level the tag last received.
 */
package com.talnorix.proximitytag20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import org.junit.Test;

/** The jobs that the tag drives once it is connected to the main screen. */
public class TagTest extends AppTestBase {

	/**
	 * Gives the resource id the view's drawable was built from, so icons can be compared with
	 * R.drawable constants.
	 */
	int icon(android.widget.ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	android.app.Notification notification(int id) {
		// Null when no notification with this id is showing, which the alarm tests use to tell
		// whether an alarm is active.
		return shadowOf(PXPMain.notificationManager).getNotification(id);
	}

	@Test
	public void connectedTagShowsNameAntennaAndBattery() {
		PXPMain main = connectedMain();
		assertEquals(10, main.connectionState);
		assertEquals("Proximity Tag", main.deviceNameView.getText().toString());
		assertTrue(visible(main, R.id.antenna) && visible(main, R.id.battery));
		assertEquals(R.drawable.antenna001, icon(main.antennaIcon));

		tag.setBattery(40);
		// The report task is run directly instead of waiting for its timer, and idle then delivers
		// the battery message it posts.
		PXPMain.reportTask.run();
		idle(0);
		assertEquals(R.drawable.battery2, icon(main.batteryIcon));
		tag.setBattery(10);
		PXPMain.reportTask.run();
		idle(0);
		assertEquals("a low level between the steps", R.drawable.battery1, icon(main.batteryIcon));
		// A battery message carrying no value must leave the last icon in place.
		main.uiHandler.obtainMessage(ProximityService.PXP_BATTERY_MSG).sendToTarget(); // no value
		idle(0);
		assertEquals(R.drawable.battery1, icon(main.batteryIcon));
	}

	@Test
	public void findMeMakesTheTagBeepAndSilencesIt() {
		PXPMain main = connectedMain();
		click(main, R.id.findme);
		assertEquals(1, tag.alertLevel());
		assertEquals(text(R.string.silence_tag_btn), main.findMeButton.getText().toString());
		click(main, R.id.findme);
		assertEquals(0, tag.alertLevel());
		assertEquals(text(R.string.find_me_btn), main.findMeButton.getText().toString());
		// Stopping wrote a single 0 after the 1, with no other level in between.
		assertEquals("silencing sends no alert first", java.util.Arrays.asList(1, 0), tag.alertsWritten);
	}

	@Test
	public void findMeWithoutALinkOnlyTellsWhy() {
		shadowOf(adapter).setEnabled(true);
		// The screen is built without the connected-tag helper, so no tag has been chosen and Find
		// Me can only show a toast.
		PXPMain main = org.robolectric.Robolectric.buildActivity(PXPMain.class).setup().get();
		idle(0);
		click(main, R.id.findme);
		assertEquals(text(R.string.find_me_no_device), toast());
		// Recording the bond in both the preferences and the app changes the reason given, but
		// there is still no link, so the tag receives no alert level.
		prefs().edit().putBoolean("isbond", true).commit();
		((AppRange) app).bonded = true;
		click(main, R.id.findme);
		assertEquals(text(R.string.find_me_not_connected), toast());
		assertEquals(-1, tag.alertLevel());
	}

	@Test
	public void tagOutOfRangeRaisesTheAlarmUntilItIsStopped() {
		PXPMain main = connectedMain();
		click(main, R.id.threshold_enable);
		assertNotNull("the range timer runs while the toggle is on", PXPMain.rangeTask);
		// From here on, readings come only from the explicit runs below.
		cancelTimers();
		main.thresholdBar.setProgress(10); // threshold 70
		tag.setRssi(-80);
		// At -80 the tag is weaker than the threshold of 70, so each run counts as an out-of-range
		// reading; retryLimit of them turn the antenna icon to the weakest one but raise no alarm
		// yet.
		for (int i = 0; i < main.retryLimit; i++)
			PXPMain.rangeTask.run();
		idle(0);
		assertEquals(R.drawable.antenna006, icon(main.antennaIcon));
		assertNull("not before more than retryLimit readings", notification(1));

		// This is reading number retryLimit + 1, the first one that raises the alarm.
		PXPMain.rangeTask.run();
		idle(0);
		assertNotNull(notification(1));
		assertEquals(1, tag.alertLevel());

		click(main, R.id.findme); // Stop
		assertNull(notification(1));
		assertEquals(0, tag.alertLevel());
	}

	@Test
	public void outOfRangeAlarmEndsAfterItsMinuteOrAnInRangeReading() {
		PXPMain main = connectedMain();
		main.thresholdBar.setProgress(10);
		tag.setRssi(-90);
		// Using <= gives retryLimit + 1 readings, just enough to start the alarm.
		for (int i = 0; i <= main.retryLimit; i++)
			new RangeCheckTask(main).run();
		idle(0);
		assertNotNull(notification(1));
		// After a minute of simulated time the alarm stops by itself and the tag is silenced.
		idle(60000);
		assertNull(notification(1));
		assertEquals(0, tag.alertLevel());

		// Putting the screen back in its in-range, idle state lets a single weak reading raise the
		// alarm again at once, and a later reading of -60, within the threshold, clears it.
		main.inRange = true;
		PXPMain.findMeActive = false;
		new RangeCheckTask(main).run();
		idle(0);
		assertNotNull(notification(1));
		tag.setRssi(-60);
		new RangeCheckTask(main).run();
		idle(0);
		assertNull(notification(1));
		assertEquals(0, main.findMeState);
	}

	@Test
	public void linkLossAlarmsReconnectsAndClears() {
		PXPMain main = connectedMain();
		tag.setInReach(false);
		idle(0);
		// The state moves from 10 to 21 when the link drops, and it returns to 10 only once the
		// tag is back in reach.
		assertEquals(21, main.connectionState);
		assertNotNull(notification(1));
		assertEquals(R.drawable.antenna009, icon(main.antennaIcon));
		assertTrue(main.findMeButton.getText().toString().startsWith(text(R.string.stop_btn)));
		assertNotNull(PXPMain.linkLossTask);
		cancelTimers();

		PXPMain.linkLossTask.run(); // still out of reach
		idle(0);
		assertEquals(21, main.connectionState);
		tag.setInReach(true);
		PXPMain.linkLossTask.run();
		idle(0);
		cancelTimers();
		assertEquals(10, main.connectionState);
		assertNull(notification(1));
		assertFalse("out-of-range alerts reach the tag again", main.linkLost);

		tag.setInReach(false); // a second loss alarms again
		idle(0);
		assertNotNull(notification(1));
	}

	@Test
	public void linkLossAlarmsForATagPickedAfterThePairedOneWasDeleted() {
		PXPMain main = connectedMain();
		// The tag is listed as bonded so that the scan screen can delete the pairing; the tag is
		// then found again by a scan and picked, and the result goes back to the main screen.
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(tag.device));
		PXPScan scan = org.robolectric.Robolectric.buildActivity(PXPScan.class).setup().get();
		idle(0);
		click(scan, R.id.pair_delete);
		confirm();
		click(scan, R.id.btn_cancel);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(tag.device, -60, new byte[0]);
		idle(0);
		shadowOf((android.widget.ListView) scan.findViewById(R.id.scanned_devices)).performItemClick(0);
		idle(0);
		confirm();
		main.onActivityResult(2, android.app.Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		idle(0);
		cancelTimers();
		assertEquals(10, main.connectionState);

		tag.setInReach(false);
		idle(0);
		assertNotNull(notification(1));
	}

	@Test
	public void disconnectOfAnotherDeviceIsIgnored() {
		PXPMain main = connectedMain();
		Bundle data = new Bundle();
		// This address is not the tag's, so the disconnect must not change the link or raise an
		// alarm.
		data.putString(BluetoothDevice.EXTRA_DEVICE, "66:77:88:99:AA:BB");
		Message msg = main.uiHandler.obtainMessage(ProximityService.PXP_DISCONNECT_MSG);
		msg.setData(data);
		msg.sendToTarget();
		idle(0);
		assertEquals(10, main.connectionState);
		assertNull(notification(1));
	}

	@Test
	public void tagButtonRingsThePhone() {
		connectedMain();
		// Level 2 from the tag's button posts notification 2, and level 0 removes it.
		tag.pressButton(service, 2);
		idle(0);
		assertNotNull(notification(2));
		tag.pressButton(service, 0);
		idle(0);
		assertNull(notification(2));
	}
}
