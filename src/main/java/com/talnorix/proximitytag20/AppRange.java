/*
 * Holds the monitor settings and bond state for the whole app; activities fill these public fields
 * from the PXPMonitor preferences after onCreate resets them to zero, null or false.
 */
package com.talnorix.proximitytag20;

import android.app.Application;

public class AppRange extends Application 
{
	public 	int 	threshold;
	public 	int		iasAlertLevel;
	public 	int		llsAlertLevel;
	public 	int 	iasCount;
	public 	String 	bondAddress;
	public 	String 	bondName;
	public 	boolean	active;
	public 	boolean	bonded;
	
	String tag = "AppRange";

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		threshold = 0;
		iasAlertLevel = 0;
		llsAlertLevel = 0;
		iasCount = 0;
		bondAddress = null;
		bondName = null;
		active = false;
		bonded = false;
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}


}
