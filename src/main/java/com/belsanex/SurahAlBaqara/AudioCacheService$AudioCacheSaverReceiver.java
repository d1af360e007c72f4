package com.belsanex.SurahAlBaqara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives AudioCacheSaver broadcasts for AudioCacheService
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
			// Ignores results for a save other than the one outstanding.
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastSaved(filename);
    	
				service.saving = false;
				// Cleared before the pending load starts, so a later save of the same file is not
				// blocked.
				service.savingFileName = "";
					
				// start the load that was waiting for the save to finish
				if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
    		
					service.startLoad(service.pendingLoadFileName);
					// startLoad clears this only when it starts a load. Clearing it here also
					// drops the request when startLoad skips it.
					service.pendingLoadFileName = "";
				}
			}
		} else if ("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastCancelled(filename);
				
				service.saving = false;
				service.savingFileName = "";	
				
				// start the load that was waiting for the save to finish
				if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
    		
					service.startLoad(service.pendingLoadFileName);
					service.pendingLoadFileName = "";
				}
			}
		} else if ("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastError();
    	
				service.saving = false;
				service.savingFileName = "";
					
				// start the load that was waiting for the save to finish
				if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
    		
					service.startLoad(service.pendingLoadFileName);
					service.pendingLoadFileName = "";
				}
			}
		}
	}
}
