/*
 * Binder that ProximityService returns from onBind; the screens take the service from it.
 */
package com.talnorix.proximitytag20;

import android.os.Binder;

class ServiceBinder extends Binder
{

	final ProximityService service;

	ServiceBinder(ProximityService proximityservice)
	{
		this.service = proximityservice;
	}

	ProximityService getService()
	{
		return this.service;
	}
}
