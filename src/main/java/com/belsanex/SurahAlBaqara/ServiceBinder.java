/*
 * Hands the service object to clients that bind to it in the same process, so they can call its
 * methods directly.
 */
package com.belsanex.SurahAlBaqara;

import android.app.Service;
import android.os.Binder;

/**
 * Binder returned by this app's local services; a bound client reaches the service itself through
 * {@link #getService()}.
 */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
