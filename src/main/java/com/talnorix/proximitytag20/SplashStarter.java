/*
 * Ends the splash screen by opening PXPMain and then finishing the LogoKensington activity, so
 * Back does not return to the splash.
 */
package com.talnorix.proximitytag20;

import android.content.Intent;

class SplashStarter implements Runnable
{

	final LogoKensington activity;

	SplashStarter(LogoKensington logokensington)
	{
		this.activity = logokensington;
	}

	public void run()
	{
		activity.startActivity(new Intent(activity, PXPMain.class));
		activity.finish();
	}
}
