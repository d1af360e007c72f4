/*
 * Replaces the paused AsyncTask executor with a list, so each test decides when a background read
 * runs and can check the progress dialog (id 3) while the read waits. runReads then runs the
 * queued reads on the test thread and idles the main looper, so their results reach the track info
 * dialog (id 2). startApp installs the override only after setup, so only reads started through
 * askTrackInfo are held. text fails unless the info dialog is showing, and it reports hidden
 * sections as null.
 */
package com.belsanex.SurahAlBaqara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belsanex.SurahAlBaqara.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The context menu's "Track info" on the shipped playlist (arrays.xml): the progress dialog while
 * the read runs, then the track info dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * These are rows of the shipped playlist: 0 is an asset track, 2 a remote file and 3 the live
     * stream.
     */
    private static final int ASSET = 0;
    private static final int REMOTE = 2;
    private static final int LIVE = 3;

    /** The reads the app starts, held until {@link #runReads()}. */
    private final List<Runnable> reads = new ArrayList<>();
    private ActivityController<Audio162054> controller;
    private Audio162054 activity;

    @Before
    public void startApp() throws Exception {
        Host.decodeAs(5000);
        controller = Robolectric.buildActivity(Audio162054.class).setup();
        activity = controller.get();
        idle();
        Host.runStartedServices();
        // From here on, executed tasks are only added to reads and do not run until runReads.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
    }

    @Test
    public void assetTrackShowsItsTitleAndDescription() throws Exception {
        askTrackInfo(ASSET);
        // Before the read runs, exactly one read is queued and the progress dialog is showing.
        assertTrue(dialog(3) != null && reads.size() == 1);
        runReads();
        // Delivering the result removes the progress dialog.
        assertNull(dialog(3));
        assertEquals("Tone 1 (placeholder)", text(R.id.title_text));
        assertEquals("A short placeholder tone shipped with the app.", text(R.id.description_text));
    }

    @Test
    public void aReadPendingWhenTheScreenTurnsIsMadeAgainByTheNewScreen() throws Exception {
        askTrackInfo(ASSET);
        // The recreate happens while the read is still queued. The new screen must hold its own
        // MetadataTask, and the title must reach the new screen's dialog once runReads runs the
        // queue.
        activity = controller.recreate().get();
        // Robolectric keeps no managed dialog across a recreate; a device restores this one so
        activity.showDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
        idle();
        assertTrue(activity.pendingInfoTask instanceof MetadataTask);
        runReads();
        assertEquals("Tone 1 (placeholder)", text(R.id.title_text));
    }

    @Test
    public void remoteFileShowsItsTags() throws Exception {
        String uri = activity.playlist.getItem(REMOTE).getUri();
        // The shadow returns tags only for the exact URI registered, so the row's own URI is the
        // key. Album is not registered, so its section must be hidden.
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The reciter");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
        askTrackInfo(REMOTE);
        runReads();
        assertEquals("Remote tone (placeholder)", text(R.id.title_text));
        assertEquals("The reciter", text(R.id.artist_text));
        assertEquals("2012", text(R.id.year_text));
        assertNull(text(R.id.album_text));
    }

    @Test
    public void liveStreamShowsTheServersStatus() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/server/files"), 8931);
        server.start();
        // One listener is connected and has read a byte before the info is asked. So the status
        // reports 1 current and 1 peak listener, and the song title is the file the server loops.
        try (InputStream listener = new URL("http://127.0.0.1:8931/live").openStream()) {
            listener.read();
            askTrackInfo(LIVE);
            runReads();
        }
        finally {
            // The server is stopped in finally so a failing read does not leave it running for
            // later tests.
            server.stop();
        }
        String nl = System.getProperty("line.separator");
        // The title is the row's title, a blank line, then the status page's song title.
        assertEquals("Live stream" + nl + nl + "remote_track.ogg", text(R.id.title_text));
        String status = text(R.id.shoutcast_text);
        assertTrue(status, status.startsWith(activity.getString(R.string.metadata_status_online) + nl
                + activity.getString(R.string.metadata_current_listeners, 1, 1) + nl
                + activity.getString(R.string.metadata_peak_listeners, 1) + nl
                + activity.getString(R.string.metadata_max_listeners, StandInServer.MAX_LISTENERS) + nl));
        // Bitrate comes last and must be a positive whole number of kbit/s.
        assertTrue(status, status.matches("(?s).*Bitrate: [1-9][0-9]* kbit/s"));
    }

    @Test
    public void unreachableStreamIsRememberedAndNotAskedAgain() throws Exception {
        String uri = activity.playlist.getItem(LIVE).getUri();
        askTrackInfo(LIVE);
        runReads();
        // The failed stream's URI is remembered in lastBadHtml.
        assertEquals(uri, activity.lastBadHtml);
        assertNull(dialog(3));
        assertEquals("Live stream", text(R.id.title_text));
        assertNull(text(R.id.shoutcast_text));

        // Once the info dialog is cancelled, asking again starts no read and shows no progress;
        // the title alone is shown at once.
        dialog(2).cancel();
        idle();
        askTrackInfo(LIVE);
        assertTrue(reads.isEmpty());
        assertNull(dialog(3));
        assertEquals("Live stream", text(R.id.title_text));
    }

    @Test
    public void cancellingTheProgressDialogStopsTheRead() throws Exception {
        askTrackInfo(REMOTE);
        dialog(3).cancel();
        idle();
        // Cancelling the progress dialog clears pendingInfoTask. Running the queued read
        // afterwards must bring up neither dialog.
        assertNull(activity.pendingInfoTask);
        runReads();
        assertNull(dialog(3));
        assertNull(dialog(2));
    }

    @Test
    public void assetThatCannotBeOpenedShowsTheTitleOnly() throws Exception {
        // This builds a one-track playlist in an asset folder that does not exist. No read is
        // queued, and the info dialog opens at once with only the title.
        activity.playlist = new PlaylistBuilder(activity).setFolder("Audio162054/missing")
                .addTracks(new String[] {"gone.ogg"}, new String[] {"Lost tone"}, new String[] {""},
                        new String[] {"asset"})
                .build();
        askTrackInfo(0);
        assertTrue(reads.isEmpty());
        assertNull(dialog(3));
        assertEquals("Lost tone", text(R.id.title_text));
        assertNull(text(R.id.description_text));
    }

    /** Chooses "Track info" (group 6) in the context menu of a list row. */
    private void askTrackInfo(int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        activity.onContextItemSelected(item);
        idle();
    }

    /** Runs the reads started so far, as the background thread would, and delivers the results. */
    private void runReads() {
        // The queue is copied and cleared first, so reads started while these run wait for the
        // next call instead of joining this loop.
        List<Runnable> started = new ArrayList<>(reads);
        reads.clear();
        started.forEach(Runnable::run);
        idle();
    }

    /** The managed dialog: 3 = progress, 2 = track info; null when the app has removed it. */
    private Dialog dialog(int id) {
        return shadowOf(activity).getDialogById(id);
    }

    /** A text of the showing track info dialog; null when that section is hidden. */
    private String text(int id) {
        assertTrue(dialog(2).isShowing());
        TextView view = (TextView) dialog(2).findViewById(id);
        // GONE and INVISIBLE both count as hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
