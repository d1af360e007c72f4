/*
 * Builds the activity around 5000 ms tracks. After each tap or click it delivers the started
 * services through Host, so AudioService's broadcasts have reached the controls before any
 * assertion. Time moves only when the main looper is idled for a fixed span, which also drives
 * ShadowMediaPlayer's position and the activity's timers. The current playlist is cleared before
 * each test, so every test starts from the list the activity builds itself.
 */
package com.belsanex.SurahAlBaqara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Playback: the activity's controls drive AudioService, whose broadcasts drive the
 * controls; what follows a finished track; the error path; a track playing on while the screen is
 * away.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private ActivityController<Audio162054> controller;
	private Audio162054 activity;
	private AudioService service;

	@Before
	public void setUp() throws Exception {
		// Each track lasts 5000 ms, so the total reads 0:05 and advancing 5000 ms ends a track.
		Host.decodeAs(5000);
		Audio162054_PlaylistManager.setCurrentPlaylist(null);
		controller = Robolectric.buildActivity(Audio162054.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Taken from the activity after setup and idling, once it holds the service.
		service = activity.audioService;
		Host.runStartedServices();
	}

	@Test
	public void aRowTapPlaysAndTheButtonsControlTheService() throws Exception {
		tapRow(0);
		assertTrue(service.isPlaying());
		assertEquals("Tone 1 (placeholder)", text(R.id.track_title));
		assertEquals("0:05", text(R.id.time_total));
		assertEquals(View.GONE, visibility(R.id.play));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		advance(1000);
		assertEquals("0:01", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		// While paused, the current time blinks: it is hidden after 500 ms and shown again after
		// another 500 ms.
		advance(500);
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		advance(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));

		click(R.id.play);
		assertTrue(service.isPlaying());
		// Within 100 ms of 1000, because the track played one second and then did not move during
		// the pause.
		assertEquals(1000, service.getPosition(), 100); // on from where it paused
		advance(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));

		click(R.id.next);
		assertEquals("Tone 2 (placeholder)", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Tone 1 (placeholder)", text(R.id.track_title));
		assertTrue(service.isPlaying());

		// Stop is a menu item, not a view. It leaves the service idle and resets the controls to
		// no track at 0:00.
		shadowOf(activity).clickMenuItem(R.id.stop);
		Host.runStartedServices();
		assertTrue(service.isIdle());
		assertEquals(activity.getString(R.string.no_track), text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(View.VISIBLE, visibility(R.id.play));
	}

	@Test
	public void aTrackPlaysOnWhileTheScreenIsAway() throws Exception {
		tapRow(0);
		// Stopping the activity does not stop playback: after 2000 ms away, the reopened screen
		// shows 0:02 of the same track.
		controller.pause().stop();
		advance(2000);
		controller.restart().resume();
		Host.runStartedServices();
		assertTrue(activity.audioService.isPlaying());
		assertEquals("Tone 1 (placeholder)", text(R.id.track_title));
		assertEquals("0:02", text(R.id.time_current));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
	}

	@Test
	public void draggingTheSeekBarSeeks() throws Exception {
		tapRow(0);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
		// The listener is called with fromUser true, as a drag would call it; both the service
		// position and the time label follow the bar.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2500, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2500, service.getPosition());
		assertEquals(2500, bar.getProgress());
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void aFinishedTrackIsFollowedAsTheRepeatModeSays() throws Exception {
		click(R.id.indicator_repeat_box); // OFF -> ONE_TRACK
		tapRow(1);
		// With ONE_TRACK, the end of the track at index 1 plays it again, so the index stays 1.
		advance(5000);
		assertTrue(service.isPlaying());
		assertEquals(1, activity.playlist.getCurrentIndex());

		click(R.id.indicator_repeat_box); // ALL_TRACKS
		// With ALL_TRACKS, the end of a track moves on to the row after index 1.
		advance(5000);
		assertEquals("Remote tone (placeholder)", text(R.id.track_title));

		click(R.id.indicator_repeat_box); // OFF
		tapRow(3);
		// With repeat OFF, the end of the last row stops playback and clears the title.
		advance(5000);
		assertTrue(service.isIdle());
		assertEquals(activity.getString(R.string.no_track), text(R.id.track_title));
	}

	@Test
	public void aPlayerErrorStopsAndShowsTheMessage() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
			// The error fires 1000 ms in; its code, MEDIA_ERROR_UNKNOWN (1), and extra 0 both
			// appear in the message shown.
			info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return info;
		});
		tapRow(0);
		advance(1000);
		assertTrue(service.isIdle());
		assertEquals("Unable to play Tone 1 (placeholder) (error 1, 0)", text(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.play));
	}

	private void tapRow(int position) throws Exception {
		// The item click passes a null view, and the same number as both position and id.
		activity.getListView().performItemClick(null, position, position);
		Host.runStartedServices();
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		Host.runStartedServices();
	}

	private static void advance(long millis) {
		// idleFor advances the clock by the span and runs whatever falls due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}
}
