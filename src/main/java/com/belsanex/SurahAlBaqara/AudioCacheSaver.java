/*
 * Runs on the IntentService worker thread. It takes the parcelled AudioCacheMap and FILENAME from
 * the intent, streams the items through writeTo into the app's private storage, and answers with
 * one broadcast. The action ends in SAVED only when both the write and the close succeeded. A
 * missing name or cache gives ERROR without touching any file.
 */
package com.belsanex.SurahAlBaqara;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache given as AUDIO_CACHE to the app's private file FILENAME, then broadcasts
 * SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra("com.belsanex.SurahAlBaqara.extra.AUDIO_CACHE");
		String result = "ERROR";
		if (filename != null && filename.length() > 0 && cache != null) {
			try {
				// MODE_PRIVATE overwrites any earlier file of that name, so the previous cache is
				// gone once writing starts.
				final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
				try {
					cache.writeTo(out);
				} finally {
					out.close();
				}
				result = "SAVED";
			} catch (IOException e) {
				// answered with ERROR
			}
		}
		final Intent broadcast = new Intent("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name is echoed back, even when null, so the requester can tell which save
		// answered.
		broadcast.putExtra("com.belsanex.SurahAlBaqara.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
