package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio162045 activity;

    CacheServiceConnectionAlt(Audio162045 audioExplorerAlt) {
        activity = audioExplorerAlt;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        activity.cacheServiceBound = true;
        // Each activity names its own cache file, so binding switches the shared service to this
        // activity's cache.
        activity.cacheService.switchCache("Audio162045_cache.dat");
        Audio162045.getPlaylistPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cache cleanup runs on disconnect; the cacheService field is left set.
        activity.cacheServiceBound = false;
        activity.cleanupCache();
        Audio162045.getPlaylistPosition();
    }
}
