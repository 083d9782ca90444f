/*
 * Opened by both alert notifications: silences the alerts and closes.
 */
package com.talnorix.proximitytag20;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

public class AlertActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		finish();
	}
}
