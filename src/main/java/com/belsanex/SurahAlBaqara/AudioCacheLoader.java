/*
 * Runs on the IntentService worker thread and turns the FILENAME extra into an AudioCacheMap. The
 * map is new when the file is absent, or else parsed by AudioCacheMap.readFrom. Its folder is then
 * set from this context, and the service answers with one broadcast whose action ends in LOADED or
 * ERROR. A null or empty file name skips the read, so it always answers ERROR.
 */
package com.belsanex.SurahAlBaqara;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the audio cache from the app's private file FILENAME and broadcasts LOADED with it as
 * AUDIO_CACHE, or ERROR; a file that does not exist yet loads as a new, empty cache.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
		AudioCacheMap cache = null;
		if (filename != null && filename.length() > 0) {
			try {
				// An absent file means no cache was saved yet, which is not an error, so it yields
				// an empty cache.
				if (!new File(getFilesDir(), filename).exists()) {
					cache = new AudioCacheMap();
				} else {
					final DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
					try {
						cache = AudioCacheMap.readFrom(in);
					} finally {
						in.close();
					}
				}
				// The folder is never stored in the file, so it has to be set after every load,
				// including the new-cache case.
				cache.setCacheDir(this);
			} catch (IOException | IllegalArgumentException e) {
				// a damaged file: answered with ERROR
				cache = null;
			}
		}
		final Intent broadcast = new Intent("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast."
				+ (cache != null ? "LOADED" : "ERROR"));
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name is echoed back, even when null, so a listener can match the answer to its
		// request.
		broadcast.putExtra("com.belsanex.SurahAlBaqara.extra.FILENAME", filename);
		if (cache != null) broadcast.putExtra("com.belsanex.SurahAlBaqara.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcast);
	}
}
