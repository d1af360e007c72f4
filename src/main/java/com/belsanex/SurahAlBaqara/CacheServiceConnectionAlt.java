/*
 * Connects the activity to the audio cache service. When the service connects, it keeps the
 * binder's service, sets serviceBound, switches to the Audio162045 cache file and asks for a
 * refresh. When the service drops, it clears serviceBound, cancels the current refresh and queues
 * another.
 */
package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio162054 activity;

    CacheServiceConnectionAlt(Audio162054 audioExplorerAlt) {
        activity = audioExplorerAlt;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        activity.serviceBound = true;
        activity.audioCacheService.switchCache("Audio162045_cache.dat");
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
