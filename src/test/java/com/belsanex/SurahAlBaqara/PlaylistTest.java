/*
 * Checks how the activity gets its playlist by reading back Audio162054_PlaylistManager's
 * broadcasts as action names with their STATUS extra. It also checks list moves on Playlist
 * objects built directly. A first start finds no saved file, so it expands the list from resources
 * and saves it; a later start loads that file. A saved file stamped two days back, or one that
 * cannot be parsed, is expanded again. Cancel is tested by holding an expansion on a latch while a
 * cancel request arrives. The current playlist is cleared before each test, so every start begins
 * with no list in memory.
 */
package com.belsanex.SurahAlBaqara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The playlist: how the activity gets its list through the playlist manager (LOAD,
 * EXPAND, SAVE, CANCEL), the modes and prev/next on the list, and the rules of moving in a list.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private static final String FILE = "Audio162054_playlist.json";
	private static final String FOLDER = "Audio162054/playlist_633290_495624_162054";
	/**
	 * Action prefix of the manager's broadcasts; managerBroadcasts strips it, leaving names such
	 * as PLAYLIST_SAVED.
	 */
	private static final String PREFIX = "com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.";
	private static final String STATUS = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.STATUS";

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<Audio162054> controller;

	@Before
	public void setUp() {
		Host.decodeAs(5000);
		// The manager keeps the current playlist across tests, so it is cleared here or the
		// previous test's list would carry over.
		Audio162054_PlaylistManager.setCurrentPlaylist(null);
	}

	@Test
	public void firstStartExpandsAndSavesTheListAndTheNextStartLoadsIt() throws Exception {
		Audio162054 activity = start();
		// On a first start, loading fails with NOT_FOUND, so the list is expanded from resources
		// and then saved.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"),
				managerBroadcasts());
		assertEquals(Arrays.asList("Tone 1 (placeholder)", "Tone 2 (placeholder)", "Remote tone (placeholder)",
				"Live stream"), rowTitles(activity));
		assertTrue(new File(app.getFilesDir(), FILE).exists());

		restart();
		activity = controller.get();
		// The new start loads the file and then saves it again.
		assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), managerBroadcasts());
		assertEquals(4, activity.getListAdapter().getCount());
		assertEquals(PlaylistStatus.SAVED, Audio162054_PlaylistManager.readStatus(app));
	}

	@Test
	public void aStaleOrUnreadableSavedListIsExpandedAgain() throws Exception {
		// A one-track list is written under the same file name. Its timestamp is then set two days
		// back (2 × 86400000 ms), so the manager reports it as STALE.
		Playlist old = new PlaylistBuilder(FOLDER, "old")
				.addTracks(new String[] {"track_1.ogg"}, new String[] {"Old"}, new String[] {""}, new String[] {"asset"})
				.build();
		new PlaylistStore(old).write(app, FILE);
		File file = new File(app.getFilesDir(), FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		json.put("timestampMillis", System.currentTimeMillis() - 2 * 86400000L);
		write(file, json.toString());

		Audio162054 activity = start();
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"),
				managerBroadcasts());
		assertEquals(4, activity.getListAdapter().getCount());

		// The previous activity is ended and its save is run before the file is overwritten;
		// otherwise that save would replace the unreadable text.
		controller.pause().stop().destroy();
		Host.runStartedServices();
		write(file, "not a playlist");
		// The first start's broadcasts are cleared, so the second start's list stands on its own.
		shadowOf(app).clearBroadcastIntents();
		activity = start();
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED ERROR_LOADING", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"),
				managerBroadcasts());
		assertEquals(4, activity.getListAdapter().getCount());
	}

	@Test
	public void cancelStopsARunningExpansion() throws Exception {
		final CountDownLatch expanding = new CountDownLatch(1);
		final CountDownLatch cancelled = new CountDownLatch(1);
		// The first playlist the activity hands over; reading it is the first step of the expansion.
		Playlist first = new Playlist(FOLDER, "first", null, null, null, null, new ArrayList<AudioItem>()) {
			@Override
			String getDescription() {
				expanding.countDown();
				try {
					cancelled.await(10, TimeUnit.SECONDS);
				}
				catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return null;
			}
		};
		// The manager takes this as its current playlist; after the cancel it must still be the
		// same object.
		Audio162054_PlaylistManager.setCurrentPlaylist(first);
		final Intent expand = new Intent(Audio162054_PlaylistManager.ACTION_EXPAND, null, app,
				Audio162054_PlaylistManager.class)
				.putExtra(Audio162054_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio162054_track_files)
				.putExtra(Audio162054_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio162054_track_titles)
				.putExtra(Audio162054_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio162054_track_descriptions)
				.putExtra(Audio162054_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio162054_track_types);
		// The service is built but not started, so that onHandleIntent can run on a separate
		// thread while the cancel comes in from the test thread.
		final Audio162054_PlaylistManager manager = Robolectric.buildIntentService(
				Audio162054_PlaylistManager.class, expand).create().get();
		Thread worker = new Thread(() -> manager.onHandleIntent(expand));
		worker.start();
		assertTrue(expanding.await(10, TimeUnit.SECONDS));
		// The cancel goes through onStartCommand, so it arrives while the expansion is still
		// blocked inside getDescription.
		manager.onStartCommand(new Intent(Audio162054_PlaylistManager.ACTION_CANCEL, null, app,
				Audio162054_PlaylistManager.class), 0, 2);
		cancelled.countDown();
		// Waits up to ten seconds for the released expansion to finish.
		worker.join(10000);

		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio162054_PlaylistManager.readStatus(app));
		assertSame(first, Audio162054_PlaylistManager.getCurrentPlaylist());
		// The ERROR broadcast with CANCELLED_EXPANDING is the only one, and it is counted after
		// the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ERROR CANCELLED_EXPANDING"), managerBroadcasts());
	}

	@Test
	public void indicatorTapsToggleShuffleAndRepeatAndSurviveARestart() throws Exception {
		Audio162054 activity = start();
		activity.findViewById(R.id.indicator_shuffle_box).performClick();
		// Each tap shows a toast naming the new mode: first shuffle on, then repeat of the current
		// song.
		assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());

		restart();
		activity = controller.get();
		// After a restart, both the indicators and the playlist show the modes as they were set.
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(activity, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(activity, R.id.indicator_repeat));
		assertEquals(PlaybackOrder.SHUFFLE, activity.playlist.getPlaybackOrder());
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());

		activity.findViewById(R.id.indicator_shuffle_box).performClick();
		assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(activity, R.id.indicator_shuffle));
		assertEquals(PlaybackOrder.SEQUENTIAL, activity.playlist.getPlaybackOrder());
	}

	@Test
	public void prevAndNextMoveTheCurrentRowWithoutAService() throws Exception {
		Audio162054 activity = start();
		// No service attached: the buttons only move the list's current track.
		activity.audioService = null;
		// Starts at row 0 of the four rows.
		activity.playlist.setCurrentIndex(0);
		activity.findViewById(R.id.next).performClick();
		assertEquals(1, activity.playlist.getCurrentIndex());
		// The current row is drawn bold, and only that row.
		assertTrue(rowIsBold(activity, 1));
		assertFalse(rowIsBold(activity, 0));
		activity.findViewById(R.id.prev).performClick();
		assertEquals(0, activity.playlist.getCurrentIndex());
		// Previous from row 0 wraps to the last of the four rows, index 3.
		activity.findViewById(R.id.prev).performClick();
		assertEquals(3, activity.playlist.getCurrentIndex());
	}

	@Test
	public void atTrackEndTheRepeatModeDecidesAndManualMovesWrap() {
		// Three tracks with indexes 0 to 2, and the repeat mode left as built.
		Playlist list = list(3);
		list.setCurrentIndex(2);
		// A manual next from the last index wraps to 0, and previous from 0 wraps back to 2.
		list.moveToNext(PlaylistTrigger.MANUAL);
		assertEquals(0, list.getCurrentIndex());
		list.moveToPrevious();
		assertEquals(2, list.getCurrentIndex());

		// At the end of the last track with no repeat, the index becomes -1: no track is current.
		list.moveToNext(PlaylistTrigger.TRACK_END);
		assertEquals(-1, list.getCurrentIndex());

		list.setRepeatMode(RepeatMode.ONE_TRACK);
		list.setCurrentIndex(1);
		// ONE_TRACK keeps index 1 at track end, but a MANUAL move still advances it, here from 1
		// to 2.
		list.moveToNext(PlaylistTrigger.TRACK_END);
		assertEquals(1, list.getCurrentIndex());
		list.moveToNext(PlaylistTrigger.MANUAL);
		assertEquals(2, list.getCurrentIndex());

		list.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps from the last index, 2, to 0 at track end.
		list.moveToNext(PlaylistTrigger.TRACK_END);
		assertEquals(0, list.getCurrentIndex());
	}

	@Test
	public void shuffledOrderStartsAtTheCurrentTrackAndPlaysEachTrackOnce() {
		Playlist list = list(6);
		list.setCurrentIndex(4);
		// Shuffle is turned on after the current index is set, so the shuffled order begins at
		// index 4.
		list.setPlaybackOrder(PlaybackOrder.SHUFFLE);
		List<Integer> played = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			played.add(list.getCurrentIndex());
			// Six TRACK_END moves pass through all six entries and then leave no current track.
			list.moveToNext(PlaylistTrigger.TRACK_END);
		}
		assertEquals(-1, list.getCurrentIndex());
		assertEquals(Integer.valueOf(4), played.get(0));
		assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3, 4, 5)), new HashSet<>(played));

		// moveToPrevious follows the shuffled order, not the index order: from the fourth entry
		// played it goes back to the third.
		list.setCurrentIndex(played.get(3));
		list.moveToPrevious();
		assertEquals(played.get(2), Integer.valueOf(list.getCurrentIndex()));
		// From the first entry of the order, previous wraps to the last one played, played.get(5).
		list.setCurrentIndex(4);
		list.moveToPrevious();
		assertEquals(played.get(5), Integer.valueOf(list.getCurrentIndex()));

		assertTrue(list.hasSameOrder(list));
		// A new six-track list in sequential order does not share the shuffled order.
		assertFalse(list(6).hasSameOrder(list));
	}

	/** Starts the activity and runs the services it starts, as the system would. */
	private Audio162054 start() throws Exception {
		controller = Robolectric.buildActivity(Audio162054.class).setup();
		Host.runStartedServices();
		return controller.get();
	}

	/** Stops the activity, runs what it started (its save) and starts a new one. */
	private void restart() throws Exception {
		// Destroying the activity starts its save, which runs before the broadcasts are cleared,
		// so only the new start's broadcasts remain.
		controller.pause().stop().destroy();
		Host.runStartedServices();
		shadowOf(app).clearBroadcastIntents();
		start();
	}

	/** The playlist manager's broadcasts, each with the status it carries. */
	private List<String> managerBroadcasts() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction() != null && intent.getAction().startsWith(PREFIX)) {
				String status = intent.getStringExtra(STATUS);
				// A status follows the name after a space when present, as in PLAYLIST_NOT_LOADED
				// NOT_FOUND.
				actions.add(intent.getAction().substring(PREFIX.length()) + (status == null ? "" : " " + status));
			}
		}
		return actions;
	}

	private static List<String> rowTitles(Audio162054 activity) {
		List<String> titles = new ArrayList<>();
		ListAdapter rows = activity.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(row(activity, i).getText().toString());
		}
		return titles;
	}

	private static boolean rowIsBold(Audio162054 activity, int position) {
		Typeface typeface = row(activity, position).getTypeface();
		// A null typeface counts as not bold.
		return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
	}

	private static TextView row(Audio162054 activity, int position) {
		return (TextView) activity.getListAdapter().getView(position, null, activity.getListView())
				.findViewById(R.id.row_title);
	}

	private static int indicator(Audio162054 activity, int id) {
		// The drawable's source resource id tells which indicator image is set.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void write(File file, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Playlist list(int size) {
		String[] files = new String[size];
		String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			// The file names double as titles and descriptions, and every track has the type
			// asset.
			files[i] = "track_" + i + ".ogg";
			types[i] = "asset";
		}
		return new PlaylistBuilder(FOLDER, "test").addTracks(files, files, files, types).build();
	}
}
