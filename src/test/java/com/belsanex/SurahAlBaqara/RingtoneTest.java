/*
 * Drives the audio list's context menu through select, then checks the toasts the activity shows
 * when it refuses and the PREFIX broadcasts that follow a started service. setUp mounts external
 * storage and clears the statically held playlist before building the activity. Tests that need
 * another storage state change it before they call select.
 */
package com.belsanex.SurahAlBaqara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Setting a track as ringtone, notification or alarm sound: the context menu items, the
 * activity's refusals and SetRingtoneService's outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	/**
	 * ringtoneBroadcasts keeps only actions that begin with this, and the tests compare full
	 * actions such as PREFIX + "RINGTONE_SET".
	 */
	private static final String PREFIX = "com.belsanex.SurahAlBaqara.SetRingtoneService.";

	private final Application app = RuntimeEnvironment.getApplication();
	private Audio162054 activity;

	@Before
	public void setUp() throws Exception {
		Host.decodeAs(5000);
		// The playlist manager keeps its playlist in static state, which lasts across tests in one
		// JVM, so it is cleared before each build.
		Audio162054_PlaylistManager.setCurrentPlaylist(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Audio162054.class).setup().get();
		// Services started while the activity was built are run here, so select only has to run
		// what its own menu item starts.
		Host.runStartedServices();
	}

	@Test
	public void eachMenuItemMakesTheTrackThatDefaultSound() throws Exception {
		byte[] asset;
		// These are the first row's bytes. They are later compared with whatever the default-sound
		// URI opens, so the copy must match byte for byte.
		try (InputStream in = app.getAssets().open("Audio162054/playlist_633290_495624_162054/track_1.ogg")) {
			asset = in.readAllBytes();
		}
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
		String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.IS_ALARM};
		// Groups 1 to 3 index the three arrays at group - 1. For example, group 2 looks up
		// TYPE_NOTIFICATION, the notifications directory and IS_NOTIFICATION.
		for (int group = 1; group <= 3; group++) {
			// The broadcasts are cleared each round, so the assertion sees only this group's
			// single RINGTONE_SET and not those of earlier rounds.
			shadowOf(app).clearBroadcastIntents();
			select(group, 0);

			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, types[group - 1]);
			try (InputStream in = app.getContentResolver().openInputStream(uri)) {
				assertArrayEquals(asset, in.readAllBytes());
			}
			try (Cursor row = app.getContentResolver().query(uri, new String[] {
					MediaStore.MediaColumns.RELATIVE_PATH, flags[group - 1]}, null, null, null)) {
				assertTrue(row.moveToFirst());
				// Only the leading standard directory is fixed here; the rest of the relative path
				// is left open.
				assertTrue(row.getString(0).startsWith(dirs[group - 1]));
				assertEquals(1, row.getInt(1));
			}
			assertEquals(List.of(PREFIX + "RINGTONE_SET"), ringtoneBroadcasts());
		}
	}

	@Test
	public void aCopyThatCannotBeWrittenIsReportedAsError() throws Exception {
		// A plain file is given as the storage directory, so nothing can be created under it and
		// the copy fails.
		ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
		select(2, 0);
		assertEquals(List.of(PREFIX + "ERROR"), ringtoneBroadcasts());
		// When the copy fails, no notification default is recorded.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void theActivityRefusesWhatCannotBeSet() throws Exception {
		// Each refusal is checked after making only its own condition true: no storage for the
		// alarm (group 3), row 3 for the notification, and a device without a phone for the
		// ringtone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		select(3, 0);
		assertEquals(activity.getString(R.string.unable_to_set_no_external_storage,
				activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		select(2, 3); // the live stream
		assertEquals(activity.getString(R.string.unable_to_set_live_stream,
				activity.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());

		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		select(1, 0);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
		// No refusal reaches the service, so no PREFIX action is broadcast.
		assertEquals(List.of(), ringtoneBroadcasts());
	}

	/** Chooses the context menu item of the group for the row, and runs what that starts. */
	private void select(int group, int position) throws Exception {
		// The row index goes in as the item id and the choice as the group id. No menu info is
		// attached.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		// This runs whatever the choice started, so the service's broadcast is already recorded
		// when select returns.
		Host.runStartedServices();
	}

	private List<String> ringtoneBroadcasts() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction() != null && intent.getAction().startsWith(PREFIX)) {
				actions.add(intent.getAction());
			}
		}
		return actions;
	}
}
