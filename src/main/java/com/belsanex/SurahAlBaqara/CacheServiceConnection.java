package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio162043 activity;

    CacheServiceConnection(Audio162043 audioExplorer) {
        activity = audioExplorer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        activity.cacheServiceBound = true;
        // Each activity names its own cache file, so binding switches the shared service to this
        // activity's cache.
        activity.cacheService.switchCache("Audio162043_cache.dat");
        Audio162043.getPlaylistPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cache cleanup runs on disconnect; the cacheService field is left set.
        activity.cacheServiceBound = false;
        activity.cleanupCache();
        Audio162043.getPlaylistPosition();
    }
}
