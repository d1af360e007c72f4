package com.belsanex.SurahAlBaqara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives all FileDownloader broadcasts for AudioCacheService
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	@Override
	public void onReceive (Context context, Intent intent)
	{
		final String action = intent.getAction();
		final String from_uri;
		
		if ("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
		
			from_uri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
		
			// Broadcasts for URIs missing from the current cache are ignored, for example after a
			// switch to another cache.
			if (from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
        	
				final String to_path = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH");
				service.cache.setItemState(from_uri, CacheState.DOWNLOADING);
				service.broadcastDownloading(from_uri, to_path);
			}
		} else
		if ("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			
			from_uri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
			
			if (from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
           
				final String to_path = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH");
         
         		// mark the item as downloaded
				service.cache.setItemFlag(from_uri, true);
				service.cache.setItemState(from_uri, CacheState.DOWNLOADED);
         
				boolean autoplay = intent.getBooleanExtra("com.belsanex.SurahAlBaqara.extra.AUTOPLAY", false);
				
				service.broadcastDownloaded(from_uri, to_path, autoplay);
			}
		} else
		if ("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.CANCELLED".equals(action)) {
			from_uri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
			
			if (from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
				// A cancelled download only changes the item state. No broadcast goes to
				// listeners.
				service.cache.setItemState(from_uri, CacheState.CANCELLED);
			}
		} else
		if ("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.ERROR".equals(action)) {
			from_uri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
			if (from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
				// The state is set before the broadcast, so listeners that query the cache already
				// see ERROR.
				service.cache.setItemState(from_uri, CacheState.ERROR);
               
				String error_message = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.ERROR_MESSAGE");
				if (error_message != null && error_message.length() > 0) {
					service.broadcastErrorFile(error_message);
				} else {
					service.broadcastError(); // not connected to the specific uri/path
				}
			}
		}
	}
}
