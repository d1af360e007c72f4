/*
 * Handles one ringtone request per intent on the IntentService worker thread, taking the track,
 * its asset folder and the ringtone type from extras. It opens the audio, inserts a media store
 * entry, copies the bytes into it and makes the entry the default sound. Any IOException or
 * RuntimeException on the way turns the result into ERROR. The broadcast is sent in every case.
 */
package com.belsanex.SurahAlBaqara;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a playlist track the default ringtone, notification or alarm sound: adds a copy of its
 * audio (an asset of the playlist folder, otherwise read from its URI) to the media store, in the
 * shared Ringtones, Notifications or Alarms folder, and sets the copy as the default sound of that
 * type. The outcome is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Prefix of the extras' keys and of the two result actions.
	 */
	private static final String PREFIX = "com.belsanex.SurahAlBaqara.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// Without the extra, the type is TYPE_RINGTONE; below, any type other than alarm or
		// notification is filed and flagged as a ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "RINGTONE_SET";
		try {
			String uri = item.getUri();
			// An asset is opened inside folder when one is given, so folder "audio" and uri
			// "a.mp3" open "audio/a.mp3", and an empty folder opens uri at the assets root; any
			// other track is read through java.net.URL, so its uri must be an absolute URL.
			InputStream in = item.isAsset()
					? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
					: new URL(uri).openStream();
			try {
				// The media store files the copy in the shared Ringtones, Notifications or Alarms
				// folder and takes its MIME type from the name.
				ContentValues values = new ContentValues();
				// The text after the last '/'; with no '/', lastIndexOf gives -1 and the whole uri
				// is used.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.substring(uri.lastIndexOf('/') + 1));
				values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
				values.put(MediaStore.MediaColumns.RELATIVE_PATH,
						type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
						: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
						: Environment.DIRECTORY_RINGTONES);
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
				values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
				values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
				Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// A null URI from insert is turned into an IOException, so it ends in the ERROR
				// broadcast.
				if (sound == null) {
					throw new IOException("The media store did not take " + uri);
				}
				OutputStream out = getContentResolver().openOutputStream(sound);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				}
				finally {
					out.close();
				}
				// The entry becomes the default only after all bytes have been copied and the
				// output closed.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
			}
			finally {
				in.close();
			}
		}
		catch (IOException | RuntimeException e) {
			// RuntimeException is caught as well, so a missing item extra or a refused setting is
			// also reported as ERROR rather than ending the service.
			result = "ERROR";
		}
		Intent broadcast = new Intent(PREFIX + result);
		// Every category of a broadcast must appear in a receiver's filter, so receivers must list
		// CATEGORY_DEFAULT to get this.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
}
