/*
 * Binds the activity to the audio cache service: on connect it stores the service, marks it bound,
 * switches to this activity's cache file and requests a refresh; on disconnect it clears the flag
 * and restarts the refresh.
 */
package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

	final Audio162054 activity;

	CacheServiceConnection2(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder)
				.getService();
		activity.serviceBound = true;
		activity.audioCacheService.switchCache("Audio162054_cache.dat");
		activity.requestCacheRefresh();
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		activity.serviceBound = false;
		activity.cancelCacheRefresh();
		activity.requestCacheRefresh();
	}
}
