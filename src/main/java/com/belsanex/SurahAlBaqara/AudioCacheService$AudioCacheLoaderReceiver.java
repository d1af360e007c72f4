package com.belsanex.SurahAlBaqara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives AudioCacheLoader broadcasts for AudioCacheService
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
			// Ignores results for any file other than the one this service is loading now, such as
			// a load that was replaced.
			if (filename != null && filename.equals(service.loadingFileName)) {
				// currentFileName changes only on a successful load, so later saves and switches
				// target the loaded file.
				service.currentFileName = filename;
    		
				// The loaded map replaces the in-memory cache completely; items in the previous
				// map are dropped.
				service.cache = (AudioCacheMap)intent.getParcelableExtra("com.belsanex.SurahAlBaqara.extra.AUDIO_CACHE");
    		
				if (filename.equals(service.pendingLoadFileName)) service.pendingLoadFileName = "";
                
                // The new map needs its own listener, because the one set in onCreate stayed on
                // the previous map.
                service.cache.setCacheListener(new LoaderCacheListener(this));
                
				service.broadcastLoaded(filename);
    	
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastCancelled(filename);
    	
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				// On error, both the cache and currentFileName stay as they were.
				service.broadcastError();
    	
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
