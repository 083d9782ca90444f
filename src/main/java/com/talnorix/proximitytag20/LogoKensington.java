/*
 * Splash screen that shows a logo and copies the saved PXPMonitor preferences into the shared
 * AppRange fields when created. Each resume schedules SplashStarter, and the activity finishes
 * itself once it is stopped.
 */
package com.talnorix.proximitytag20;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class LogoKensington extends Activity 
{
	String 	tag = "LogoSemiLink";
	       
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logosemilink);
		
		// A missing key gets a default: threshold 110, both alert levels 1, count 1, an empty bond
		// address and not bonded. PXPHelp uses threshold 95 and count 5 for the same keys.
		SharedPreferences prefs = getSharedPreferences("PXPMonitor", MODE_PRIVATE);
		((AppRange) getApplicationContext()).threshold    = prefs.getInt("threshold", 110);
		((AppRange) getApplicationContext()).iasAlertLevel = prefs.getInt("iasalertlevel", 1);
		((AppRange) getApplicationContext()).llsAlertLevel = prefs.getInt("llsalertlevel", 1);
		((AppRange) getApplicationContext()).iasCount     = prefs.getInt("iascount", 1);
		((AppRange) getApplicationContext()).bondAddress = prefs.getString("bondaddress", "");
		((AppRange) getApplicationContext()).bonded = prefs.getBoolean("isbond", false);
		
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();	
		
	    // Logo handling
	    Handler mHandler = new Handler();
	    // Shows the logo for 300 ms before SplashStarter runs; a new post is made on every
	    // resume.
	    mHandler.postDelayed( new SplashStarter(this), 300L ); 
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();		
		
		// Finishing on stop removes the splash from the back stack, so going back from the next
		// screen doesn't show the logo again.
		this.finish();
	}	
}
