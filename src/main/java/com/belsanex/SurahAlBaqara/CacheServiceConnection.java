/*
 * Connects the activity to the audio cache service. On connect it stores the service, marks it
 * bound, switches it to the Audio162043 cache file and then requests a cache refresh. On
 * disconnect it clears the bound flag, cancels any running refresh and requests a new one.
 */
package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio162054 activity;

    CacheServiceConnection(Audio162054 audioExplorer) {
        activity = audioExplorer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        activity.serviceBound = true;
        activity.audioCacheService.switchCache("Audio162043_cache.dat");
        activity.requestCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The cache refresh is cancelled on disconnect; the audioCacheService field is left set.
        activity.serviceBound = false;
        activity.cancelCacheRefresh();
        activity.requestCacheRefresh();
    }
}
