/*
 * Shows one fixed playlist of audio tracks in a list and controls their playback through a bound
 * AudioService, with downloads handled by a bound AudioCacheService. The playlist is either built
 * at once from resource arrays or, when it is expandable, loaded, expanded and saved by
 * Audio162054_PlaylistManager through intents, with results coming back as broadcasts to
 * PlaylistManagerReceiver. Playback commands go to the service as started intents, and the service
 * reports back through AudioServiceReceiver broadcasts that lead to calls such as updateSeekBar
 * and refreshControls. Shuffle and repeat modes live in the SharedPreferences named PREFS_NAME,
 * while the list position and last playing track live in the activity's own preferences. onCreate
 * builds or requests the playlist, onStart binds both services and registers the receivers, and
 * onStop saves, unbinds and unregisters them.
 */
package com.belsanex.SurahAlBaqara;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A {@link SherlockListActivity} that presents the tracks of the Audio162054 playlist in a
 * ListView and controls their playback through the {@link AudioService}.
 */
public class Audio162054 extends SherlockListActivity implements View.OnClickListener {

    private static boolean defaultEnabled = true;
    boolean flag = false;

    /**
     * Theme resource id, or -1 until onCreate reads it from ShareHelper; it is passed to
     * ShareHelper for the action bar and the app name used in share text.
     */
    int themeId = -1;

    /**
     * Which of our player implementations to use.
     * 
     * The default is {@link PlayerType#STREAM}.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Static, so every instance shares it; onCreate uses it to look up the action bar resource
     * named "list".
     */
    private static ActionBarHelper actionBarHelper = new ActionBarHelper();

    /** {@link Dialog} ID for the about dialog. */
    private static final int DIALOG_ABOUT = 0;

    /** {@link Dialog} ID for the track info dialog. */
    static final int DIALOG_TRACK_INFO = 2;

    /** {@link Dialog} ID for the progress dialog shown while track info is being read. */
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /** Name of the {@link SharedPreferences} that hold the playlist and repeat modes. */
    private static final String PREFS_NAME = "com.belsanex.SurahAlBaqara.AudioActivity";

    /**
     * SharedPreferences key under which setPlaylistMode stores the PlaybackOrder name, read back
     * by getPlaylistMode.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    /** {@link SharedPreferences} key for repeat mode. */
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /** {@link SharedPreferences} key for list index. */
    private static final String LIST_INDEX = "listIndex";

    /** {@link SharedPreferences} key for list top. */
    private static final String LIST_TOP = "listTop";

    /** {@link SharedPreferences} key for player state. */
    private static final String PLAYER_STATE = "playerState";

    /** {@link SharedPreferences} key for current track index. */
    private static final String PLAYLIST_POSITION = "currentTrack";

    /** File the playlist manager loads the playlist from and saves it to. */
    private static final String PLAYLIST_FILENAME = "Audio162054_playlist.json";

    /** Folder of the playlist's tracks. */
    private static final String PLAYLIST_FOLDER = "Audio162054/playlist_633290_495624_162054";

    /** Maximum age of a saved playlist: one day. */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /** Toast used to display messages. Changing the text will change the toast display. */
    private Toast toast = null;

    /**
     * Playback service; null until a connection sets it and again after onDestroy, so the methods
     * here check it before use.
     */
    AudioService audioService;
    /**
     * Cache service; when it is null, download and delete requests fall back to starting
     * AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    /**
     * Connection for AudioService; it is given this activity, and onStart and playTrack bind with
     * it while onStop unbinds it.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    /**
     * Connection for AudioCacheService, bound in every onStart and unbound in every onStop.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    /**
     * Whether the audio service is connected; it is read here and reset by onStop, which then lets
     * the next onStart bind again.
     */
    boolean bound = false;
    /**
     * Cleared in onStop together with the unbind of the cache service.
     */
    boolean serviceBound;
    /**
     * Set before each bindService call so onStart does not issue a second bind while one is
     * pending; onStop resets it.
     */
    private boolean bindRequested = false;
    /**
     * Tracks shown in the list; null until onCreate builds it or the playlist manager delivers it,
     * and handed to the service whenever a track is played.
     */
    Playlist playlist;
    CacheSyncTask audioTask;
    /**
     * Last now-playing text passed to setTrackTitle; onSaveInstanceState keeps it so a recreated
     * activity shows the title before the service reconnects.
     */
    String statusText;
    /**
     * Looked up again on every updateSeekBar call and cleared in onStop, since the view can change
     * between starts.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Blink state of the current time: when set, the next blink shows it, otherwise hides it.
     * VisibilityBlinker2 flips it on every run.
     */
    boolean blinkVisible;
    /**
     * Found lazily by setTotalTime on first use.
     */
    private TextView timeTotalView;
    /**
     * Found lazily by setTrackTitle; playTrack and onStop set it back to null so the next
     * updateSeekBar writes the title again.
     */
    private TextView trackTitleView;
    /**
     * Play and pause buttons found lazily; updatePlayPauseButtons keeps exactly one of them
     * visible when both exist.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Holds the background drawable; onDestroy clears its drawables and the field.
     */
    private ImageView backgroundImage;

    /** Whether to show the context menu item "Set as ringtone". */
    private boolean ringtoneEnabled = true;

    /** Whether to show the context menu item "Set as notification sound". */
    private boolean notificationEnabled = true;

    /** Whether to show the context menu item "Set as alarm sound". */
    private boolean alarmEnabled = true;

    /** Whether to show the context menu item "Share". */
    private boolean shareEnabled = true;

    /**
     * Whether the action bar share provider is kept; when false, onCreateOptionsMenu removes the
     * share item.
     */
    private boolean shareButtonEnabled = true;

    /**
     * Each receiver field is non-null only between its registration in onStart and its removal in
     * onStop.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Whether the options menu keeps the refresh action; true for an expandable playlist and kept
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set when refresh progress is wanted before refreshMenuItem exists; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean progressWhenReady;
    /**
     * Refresh item of the current options menu, or null when the menu is not built yet or the item
     * was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * When set, the next refreshList starts the first track if the service is idle or busy with
     * another list, then clears it.
     */
    boolean needsListRefresh;
    /**
     * Result of Playlist.isExpandable for this activity's track resources; it decides between
     * loading through the playlist manager and building directly.
     */
    private boolean playlistExpandable;
    /**
     * Only the newest task started by requestCacheRefresh is kept here, for cancelCacheRefresh and
     * onStop to cancel.
     */
    private CacheSyncTask cacheRefreshTask;
    /**
     * View of the track info dialog, inflated in onCreateDialog, filled in onPrepareDialog and
     * read for its scroll offset in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Item whose track info is being read; onSaveInstanceState stores it so a recreated activity
     * treats the dialog as pending.
     */
    AudioItem pendingItem;
    /**
     * Running read of track info; onDestroy cancels it.
     */
    Cancelable pendingInfoTask;
    /**
     * Compared by isNewHtml with a stream URI; a match makes onPrepareDialog return empty info at
     * once instead of asking the server again. volatile makes a write from another thread visible
     * to the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Added to adapter positions to get playlist indices; it starts at 0 and this class never
     * changes it.
     */
    private int listOffset;
    /**
     * List view state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * Whether the track info dialog is up; onPrepareDialog fills the dialog only when it is set,
     * and it is kept across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler uiHandler = new Handler();

    // Track info dialog contents
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState and reset to 0 by
     * dismissTrackInfoDialog.
     */
    int trackInfoScrollY;

    /**
     * Display rotation read at the end of onCreate; stays -1 when no display was returned.
     */
    private int rotation = -1;

    /**
     * Returns a human-readable string describing the given item in the playlist.
     * 
     * @param item
     * @return a human-readable string describing the given item
     */
    private String buildNowPlayingText(AudioItem item) {
        // A null item keeps this empty string, which is still passed through the listening_to
        // format below.
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String albumTitle = item.getAlbum();
                String artist = item.getArtist();
                String shoutcastTitle = item.getShoutcastTitle();
                boolean hasAlbumTitle = albumTitle != null && albumTitle.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasShoutcastTitle = shoutcastTitle != null && shoutcastTitle.length() > 0;

                // Extras are joined in album, artist, stream title order; for example title "T",
                // album "A", no artist and stream title "S" give "T (A, S)".
                if (hasAlbumTitle || hasArtist || hasShoutcastTitle) {
                    nowPlaying += " (";

                    if (hasAlbumTitle) {
                        nowPlaying += albumTitle;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasShoutcastTitle) {
                            nowPlaying += ", " + shoutcastTitle;
                        }
                    }
                    else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasShoutcastTitle) {
                            nowPlaying += ", " + shoutcastTitle;
                        }
                    }
                    else if (hasShoutcastTitle) {
                        nowPlaying += shoutcastTitle;
                    }

                    nowPlaying += ")";
                }

                // For a remote item the URI follows after a space, so "T (A)" becomes "T (A) "
                // followed by the URI.
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
            else {
                // Without a title the URI stands alone, or the text stays empty when the URI is
                // empty too.
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    nowPlaying = item.getUri();
                }
                else {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Maps a RingtoneManager type to its label for toast messages; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeLabel(int ringtoneType) {
        String label = null;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Calls {@link SetRingtoneService} to set the selected item as ringtone, notification, or alarm.
     * 
     * @param position
     * @param ringtoneType one of: RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION,
     *  RingtoneManager.TYPE_RINGTONE
     */
    private void setAsSound(int position, int ringtoneType) {
        // The checks run in order: mounted external storage, a playlist, a valid index, a track
        // that is not a live stream, and telephony for ringtones; the first that fails picks the
        // toast.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        String toastText = null;
        if (externalStorageAvailable) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (!item.getTrackType().isLiveStream()) {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // are set on devices without a phone too.
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // On success no toast is shown here; SetRingtoneService reports
                            // through the RINGTONE_SET or ERROR broadcasts registered in onStart.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.belsanex.SurahAlBaqara.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.belsanex.SurahAlBaqara.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.belsanex.SurahAlBaqara.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                        else {
                            toastText = getString(R.string.unable_to_set_ringtone_on_wifi);
                        }
                    }
                    else {
                        String typeLabel = ringtoneTypeLabel(ringtoneType);
                        toastText = getString(R.string.unable_to_set_live_stream, typeLabel);
                    }
                }
                else {
                    toastText = getString(R.string.error_could_not_get_selected_item);
                }
            }
            else {
                toastText = getString(R.string.error_no_playlist);
            }
        }
        else {
            String typeLabel = ringtoneTypeLabel(ringtoneType);
            toastText = getString(R.string.unable_to_set_no_external_storage, typeLabel);
        }
        // toastText stays null only when the service was started.
        if (toastText != null) {
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the {@link Audio162054_PlaylistManager} to load the playlist.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        // The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; onCreate
        // passes 0 as the age when a track info dialog was shown or pending, and one day
        // otherwise.
        Intent intent = new Intent("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.action.LOAD", null,
                this, Audio162054_PlaylistManager.class);
        intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Updates the list view with the tracks of the activity's playlist and restores the saved
     * list position.
     */
    void refreshList(ListView lv) {
        // The argument is only tested for null; the activity's own list view is positioned below.
        if (lv != null) {
            // The adapter is created once; later calls hand it the current playlist instead of
            // replacing it.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio162054));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Position saved by saveListPosition in the activity's own preferences, defaulting to
            // the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt(LIST_INDEX, 0);
                int listTop = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // For example, with the service playing another activity's list, the first track of
            // this list starts and the flag is cleared, so later refreshes do not restart it.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean isPlayingList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isActive() && !isPlayingList)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Fills the track info dialog contents from the given item and, if present, its stream
     * metadata.
     */
    void setTrackInfo(AudioItem item, TrackData trackData) {
        // Compares by reference with TrackData.empty(), so only a real stream reply builds the
        // status text.
        if (trackData != null && trackData != TrackData.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A song title from the stream follows the item title after a blank line.
            if (trackData.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackData.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline status, current and unique listeners, peak listeners,
            // maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(trackData.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackData.getCurrentListeners()),
                            Integer.valueOf(trackData.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackData.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackData.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(trackData.getBitrate())))
                    .toString();
        }
        else {
            // Without stream data the stream section is empty, so onPrepareDialog hides it.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those sections for
        // every item read here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Ends a pending track info request and posts the result to the UI thread.
     * 
     * @param item the item for which info was requested
     * @param trackData the info read, if any
     */
    void applyTrackInfo(AudioItem item, TrackData trackData) {
        // Clearing both fields first means onSaveInstanceState no longer stores the item, and the
        // dialog work runs later on the UI handler.
        pendingInfoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackLoadedRunnable2(this, item, trackData));
        }
    }

    /**
     * Drops the track info dialog of an earlier track, so the next showDialog builds a fresh one
     * that starts scrolled to the top.
     */
    void dismissTrackInfoDialog() {
        trackInfoScrollY = 0;
        removeDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Forgets the running track info read; it is not cancelled here.
     */
    void removePendingTask() {
        pendingInfoTask = null;
    }

    /**
     * Ends the track info request: onSaveInstanceState no longer saves the item for a recreated
     * activity to read again.
     */
    void finishTrackInfoLoad() {
        pendingItem = null;
    }

    /**
     * Redraws the list rows, so the row of the given URI shows its current cache state.
     */
    void updateCacheStateForActionItems(String uri) {
        // The whole list is redrawn, not only the row of the URI; a null URI does nothing.
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (uri != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaybackOrder mode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * If feedback is <code>null</code> or length zero, no toast is shown.
     */
    private void setPlaylistMode(PlaybackOrder mode, String feedback) {
        // Applies the mode to the activity's playlist and to the service's playlist, then updates
        // the indicator and stores the mode.
        Playlist svcList = null;
        if (playlist != null) {
            playlist.setPlaybackOrder(mode);
            // Switching to shuffle reshuffles the activity's list at once.
            if (mode == PlaybackOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            svcList = audioService.getPlaylist();
        }
        if (svcList != null) {
            svcList.setPlaybackOrder(mode);
            if (mode == PlaybackOrder.SHUFFLE) {

                // The service list is shuffled only when it has no match in the activity's list by
                // hasSameOrder, so a list already shuffled above is not shuffled again.
                if (playlist == null || !svcList.hasSameOrder(playlist)) {
                    svcList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored under PREFS_NAME for getPlaylistMode; commit writes synchronously before
        // returning.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    /**
     * OFF, ALL_TRACKS and ONE_TRACK each have their own icon; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Sets the mode on the service and the activity's playlist, updates the indicator and stores
     * the mode for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String feedback) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button appears only when the service plays and the list it plays is this
        // activity's list.
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whether the cache service holds a downloaded file for the given URI.
     */
    boolean isCached(String uri) {
        // True only with a bound cache service, a non-empty URI and an existing file at the path
        // the service maps it to.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a {@link CacheSyncTask} that brings the cache states of the list in line with the
     * player, and returns it. cancelCacheRefresh and onStop cancel it.
     */
    CacheSyncTask requestCacheRefresh() {
        // The field is overwritten, so it always refers to the newest task.
        cacheRefreshTask = new CacheSyncTask();
        cacheRefreshTask.activity = this;
        cacheRefreshTask.execute();
        return cacheRefreshTask;
    }

    /**
     * Cancels the cache refresh started last, if any.
     */
    void cancelCacheRefresh() {
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
    }

    /**
     * True for any non-null value that differs from lastBadHtml; onPrepareDialog passes a stream
     * URI.
     */
    boolean isNewHtml(String descriptionHtml) {
        return descriptionHtml != null && !descriptionHtml.equals(lastBadHtml);
    }

    /**
     * Plays the track with the given index.
     * 
     * @param index
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // The current index is set on the activity's playlist even when the adapter has no
            // item there and nothing is sent.
            playlist.setCurrentIndex(index);
        }
        // getListAdapter must already be set by refreshList, since its item decides whether the
        // position is playable.
        boolean invalidPosition = getListAdapter().getItem(index) == null;
        if (!invalidPosition && audioService != null) {
            // The service gets this playlist before the play intent, so TRACK_INDEX refers to this
            // list.
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.belsanex.SurahAlBaqara.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next updateSeekBar writes the new title.
            trackTitleView = null;
            // Without a connection the service is also bound, with the play intent; with one, the
            // seek bar is refreshed at once.
            if (!bound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the given playlist to the service, keeping the service's current track selected
     * when the service plays the same list.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Static update of playlists, run before the service list is compared.
                Playlist.update();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // The service is busy with an unrelated list, so it keeps that list and
                    // nothing is handed over.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it points at the service's current
                    // item; otherwise that item is looked up in the new list, first as an item and
                    // then by URI.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.same(servicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = newPlaylist.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // For example, with a current item whose URI sits at index 4 of the new list,
                    // the new list's current index becomes 4; -1 leaves its index untouched.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list takes the service's playback state whenever the service had a
                // playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // The new list replaces the service's list, also when the service had none.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Displays the given text in a Toast.
     * 
     * @param text
     */
    private void showToast(String text) {
        // One Toast is reused, so quick messages replace its text instead of queueing new toasts.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                // for first call, we need an initial view to avoid a NPE
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                // now we change the text of the existing view; Toast will update display
                toast.setText(text);
                toast.show();
            }
        }
    }

    private boolean hasTelephony() {
        // Stays true when no TelephonyManager is returned; only PHONE_TYPE_NONE counts as no
        // telephony.
        boolean hasTelephony = true;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }

        return hasTelephony;
    }

    /**
     * Uses the service's now-playing text when it has a track, with the URI for a remote item;
     * otherwise the activity's current item; otherwise the app name.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            // The no_track text is not shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        }
        else if (playlist != null) {
            int playlistPosition = playlist.getCurrentIndex();
            if (playlistPosition != -1) {
                shareText = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ShareHelper.getAppName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // Replaces the refresh icon with an indeterminate progress view until
            // hideRefreshProgress.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            // Waiting for the ActionBar to be created, for example on orientation change
            progressWhenReady = true;
        }
    }

    /**
     * Removes the progress view from the refresh action.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Cleared in both cases, so a menu built later does not show progress again.
        progressWhenReady = false;
    }

    /**
     * Updates the seek bar, the time views and the play/pause buttons, and schedules another
     * update one second later while a track is playing.
     */
    final void updateSeekBar() {
        // Looked up on every call, since onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            // The bar is disabled while there is no service or the service plays another list.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    // Maximum and progress both use the service's duration and position, so they
                    // share one unit.
                    seekBar.setMax(duration);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    // A position of -1 shows the start of the track.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Only while playing is progressUpdater posted one second later, so
                        // updates stop once playback does.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else{
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call, replacing the earlier one.
                seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else{
                seekBar.setEnabled(false);
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    final void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * Stops the blinking of the current time and shows it.
     */
    void stopTimeBlinking() {
        // The time is made visible after stopping, so blinking never leaves it hidden.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the current time blink, as done while playback is paused.
     */
    void startTimeBlinking() {
        // The blinking itself is done by blinkTimer with VisibilityBlinker2, which flips
        // blinkVisible.
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Moves the seek bar and the current time back to zero.
     */
    void resetSeekBar() {
        // Looked up here when onStop or an earlier path has cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Shows the play or pause button for the service's state, and the stored playlist and repeat
     * modes in their indicators.
     */
    void refreshControls() {
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
        updateModeIndicators();
    }

    /**
     * Shows the position of the service's paused track and lets the current time blink.
     */
    void restorePlayerPosition() {
        // Only for this activity's list: the bar and time show the service's position and the time
        // starts blinking.
        if (audioService != null && isPlayingPlaylist()) {
            int position = audioService.getPosition();
            if (position != -1) {
                if (seekBar != null) {
                    seekBar.setProgress(position);
                }
                setCurrentTime(TimeFormat.format(position));
            }
            startTimeBlinking();
        }
    }

    /**
     * Shows the now-playing text of the service's track and restarts the once-a-second seek bar
     * updates, replacing a pending one.
     */
    void startStatusUpdates() {
        if (audioService != null && isPlayingPlaylist() && audioService.hasTrack()) {
            setTrackTitle(audioService.getNowPlayingText());
            if (seekBar != null) {
                // Removing the pending update first keeps a single update chain running.
                seekBar.removeCallbacks(progressUpdater);
                seekBar.post(progressUpdater);
            }
        }
    }

    /**
     * Shows the stored playlist and repeat modes in their indicators.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    final void savePlaylist() {
        // The playlist goes to the manager through the static setter, since the intent carries
        // only the file name.
        Intent intent = new Intent("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.action.SAVE", null,
                this, Audio162054_PlaylistManager.class);
        intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio162054_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws for a stored name that is not a RepeatMode; with preferences present
            // the default OFF keeps the result non-null.
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        // The fallbacks to the playlist, the service and OFF apply only when no preferences were
        // returned.
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    final PlaybackOrder getPlaylistMode() {
        PlaybackOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            // With preferences present the default SEQUENTIAL keeps the result non-null; an
            // unknown stored name makes valueOf throw.
            playlistMode = PlaybackOrder.valueOf(prefs.getString(PLAYLIST_MODE,
                            PlaybackOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaybackOrder();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaybackOrder();
            }
            else {
                playlistMode = PlaybackOrder.SEQUENTIAL; // default mode
            }
        }
        return playlistMode;
    }

    /**
     * Backs up current position of activity's ListView and playback status.
     */
    private void saveListPosition() {
        // Saves the first visible row and its pixel offset; for example row 12 scrolled 30 pixels
        // up stores 12 and -30, which refreshList gives to setSelectionFromTop.
        int firstVisible = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = ((topView == null) ? 0 : topView.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, firstVisible);
                editor.putInt(LIST_TOP, top);
                // Playback state and current index are read back by restoreLastTrackStates.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlaybackState().name());
                    editor.putInt(PLAYLIST_POSITION, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Marks the playlist stopped when the service plays nothing, so a track that finished while
     * the activity was away no longer shows as playing.
     */
    void resetFinishedItems() {
        // Only when the service is idle; a service busy with any list leaves the state as it is.
        if (playlist != null && audioService != null && audioService.isIdle()) {
            playlist.setPlaybackState(PlaybackState.Stopped);
        }
    }

    /**
     * Makes the track saved by saveListPosition current again and plays it when it was playing
     * then and the service is idle now.
     */
    void restoreLastTrackStates() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null && playlist != null) {
            // -1 when nothing was saved.
            int index = prefs.getInt(PLAYLIST_POSITION, -1);
            if (playlist.isValidIndex(index)) {
                playlist.setCurrentIndex(index);
                // Playback resumes only when the saved state was Playing and the service is idle,
                // so a running service is not interrupted.
                if (PlaybackState.Playing.name().equals(prefs.getString(PLAYER_STATE, null))
                        && audioService != null && audioService.isIdle()) {
                    playTrack(index);
                }
            }
        }
    }

    /**
     * Requests an expansion of the playlist.
     */
    final void expandPlaylist() {
        // Uses the application context for the intent to the playlist manager.
        Intent intent = new Intent("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio162054_PlaylistManager.class);
        // The list is built from the folder and the current modes only; the manager gets the track
        // resource arrays to fill it and saves it afterwards.
        Playlist firstPlaylist = new PlaylistBuilder(this)
            .setFolder(PLAYLIST_FOLDER)
            .setBuildMode(PlaylistBuildMode.AUTOMATIC)
            .setPlaybackOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        if (firstPlaylist != null) {
            Audio162054_PlaylistManager.setCurrentPlaylist(firstPlaylist);
            intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio162054_track_files);
            intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio162054_track_titles);
            intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio162054_track_descriptions);
            intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio162054_track_types);
            intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress is shown until the manager's result arrives.
            showRefreshProgress();
        }
        else {
            // When the builder returns null, the list is refreshed with the current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Returns whether the service plays this activity's playlist.
     * 
     * @return <code>true</code> if the service plays this activity's playlist
     */
    final boolean isPlayingPlaylist() {
        boolean isPlayingPlaylist = false;
        // False when either the service or the playlist is missing.
        if (audioService != null && playlist != null) {
            isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
        }
        return isPlayingPlaylist;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always hands this activity's playlist to the service, starting at its
                    // current index or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startingTrackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.belsanex.SurahAlBaqara.extra.TRACK_INDEX", startingTrackIndex);
                    intent.putExtra("com.belsanex.SurahAlBaqara.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // With the service on this list the service moves; otherwise only the selection in
                // the activity's list moves and nothing plays.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Next works like previous, moving the activity's list as a manual trigger when
                // the service plays something else.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(PlaylistTrigger.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                PlaybackOrder shuffleMode = getPlaylistMode();
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast for the new mode.
                if (shuffleMode == PlaybackOrder.SEQUENTIAL) {
                    setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each click moves on one step: OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Handles the context menu of a track.
     * <p>
     * The item id is the adapter position of the track, as set in onCreateContextMenu(); the
     * group id selects the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // Items without a track id go straight to the superclass.
        if (itemId != -1) {
            // Adds the offset back to the adapter position stored as the item id.
            int position = listOffset + itemId;
            switch (item.getGroupId()) {

            case 1: // Set as ringtone
                // Each sound action also checks its flag, so an item from a menu built before a
                // flag changed does nothing.
                if (ringtoneEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Set as notification sound
                if (notificationEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Set as alarm sound
                if (alarmEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // share
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String shareText = buildNowPlayingText(audioItem);
                            // Falls back to the app name when the built text is empty.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ShareHelper.getAppName(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6: // track info
                // id is the adapter position, as set in context menu
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null){
                        audioItem.getTrackType().isLiveStream();
                        // onPrepareDialog of the progress dialog reads pendingItem and starts the
                        // read.
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11: // Download and Play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Only cacheable tracks that are not live streams are downloaded.
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        String fromUri = audioItem.getUri();
                        if (audioCacheService != null) {
                            // The last argument matches AUTOPLAY in the intent sent when the
                            // service is not bound: true here, false for a plain download.
                            audioCacheService.startDownload(fromUri, false, true);
                        }
                        else {
                            Intent intent = new Intent("com.belsanex.SurahAlBaqara.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", fromUri);
                            intent.putExtra("com.belsanex.SurahAlBaqara.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12: // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        String fromUri = audioItem.getUri();
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(fromUri, false, false);
                        }
                        else {
                            Intent intent = new Intent("com.belsanex.SurahAlBaqara.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", fromUri);
                            intent.putExtra("com.belsanex.SurahAlBaqara.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // Cancel Download
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14: // Instant Play
                // Groups 14 and 15 both play the track at the position.
                playTrack(position);
                break;
            case 15: // Instant Play
                playTrack(position);
                break;
            case 16: // Instant Pause
                if (audioService != null && playlist != null) {
                    boolean sameList = playlist.isSameAs(audioService
                            .getPlaylist());
                    // Pausing is sent only for the current track of the list the service plays.
                    if (sameList && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17: // Instant Stop
                if (audioService != null && playlist != null) {
                    boolean sameList = playlist.isSameAs(audioService
                            .getPlaylist());
                    // Stop has the same condition as pause.
                    if (sameList && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18: // Don't Cache
                if (audioService != null && playlist != null) {
                    // Used only as a flag: it is set when the cache mode was changed, and then the
                    // list is redrawn.
                    int visibleIndex = -1;
                    // For the playing track the service first seeks to 0 and then the cache mode
                    // is changed.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setCacheMode(playlist.getTrackPath(position), 0);
                        }
                        visibleIndex = position;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setCacheMode(playlist.getTrackPath(position), 0);
                        visibleIndex = position;
                    }
                    if (visibleIndex != -1) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Deleting falls back to a DELETE intent to AudioCacheService when the
                        // service is not bound.
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.belsanex.SurahAlBaqara.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Unknown groups are left to the superclass.
                handled = super.onContextItemSelected(item);
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the music controls, the action bar and the list, restores the saved state and
     * loads or builds {@link #playlist}.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The main layout has to be set before the views below are looked up.
        setContentView(R.layout.audio_list); // this is the main content

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // Must set the layout resource before inflating.
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated controls the id of their own layout.
            stub.setInflatedId(View.NO_ID);
            // A null result hides the stub so no empty space remains.
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If parseColor rejects the value, the title keeps the color from its
                        // layout.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }

        // play, pause, prev, next buttons
        if (playButton == null) {
            // The buttons are cached in fields for updatePlayPauseButtons.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        // The shuffle and repeat boxes share onClick with the playback buttons.
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Read only once per instance.
        if (themeId == -1) {
            themeId = ShareHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.setupActionBar(actionBar, false, actionBarHelper.getResourceId(this, "list"));
            ShareHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // A long press on a row then calls onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio162054_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333); // 50% translucent dark gray
        }

        boolean trackInfoShown;
        // Restores track info dialog state, the title, the refresh flags and expandability from
        // the last onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A read that was still pending counts as a shown dialog.
            trackInfoShown = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The title is shown at once, before the service reconnects.
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoShown = false;
        }

        needsListRefresh = false;
        // When the manager is idle, an expandable playlist is requested from it and a fixed one is
        // built here from the track resource arrays.
        if (!Audio162054_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this,
                        R.array.Audio162054_track_types, R.array.Audio162054_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // For example, with a pending read the age is 0 instead of one day.
                requestPlaylistLoad(!showingTrackInfo && !trackInfoShown ? PLAYLIST_MAX_AGE_MILLIS : 0L);
            }
            else {
                playlist = new PlaylistBuilder(this)
                    .setFolder(PLAYLIST_FOLDER)
                    .setTracks(this, R.array.Audio162054_track_files,
                            R.array.Audio162054_track_titles,
                            R.array.Audio162054_track_descriptions,
                            R.array.Audio162054_track_types)
                    .setBuildMode(PlaylistBuildMode.AUTOMATIC)
                    .setPlaybackOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(getClass().getName())
                    .build();
                // A fixed list can be shown at once.
                refreshList(listView);
            }
        }
        else {
            // While the manager is busy its result arrives by broadcast; only a fresh start
            // computes expandability here, since a recreated activity has it from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audio162054_track_types, R.array.Audio162054_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion in progress shows the progress on the refresh action.
            if (Audio162054_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys then adjust the music stream while this activity is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        UsageTracker.start(this);

        // Reads the rotation at creation time.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu of a long-clicked track. The adapter position of the track is
     * used as the id of each menu item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Adapter position plus the offset gives the playlist index.
        int position = info.position + listOffset; // raw position

        // For an invalid index the menu gets no items.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Items store the adapter position, not the playlist index; onContextItemSelected
                // adds listOffset back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item needs telephony, the same rule setAsSound applies.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the audio player's {@link Dialog}s.
     * 
     * @param id indicating which {@link Dialog} to create
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater li = LayoutInflater.from(this);
            // Kept in a field for onPrepareDialog and onSaveInstanceState.
            trackInfoView = li.inflate(R.layout.audio_track_info, null);
            // The OK and cancel listeners receive this activity.
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new OnClickResetListener(this))
                .setOnCancelListener(new OnCancelResetListener(this))
                .create();
            break;

        case DIALOG_GETTING_TRACK_INFO:
            // An indeterminate progress dialog shown while the track info is read.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling goes to CancelLoadListener. The read itself is started in
            // onPrepareDialog.
            progressDialog.setOnCancelListener(new CancelLoadListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Creates the {@link Menu} for the app's main activity.
     * 
     * @param menu
     * @return whether to continue processing the {@link Menu}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareButtonEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share intent is built when the menu is created, from the track at that
                // moment.
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The default items are added after the audio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only for an expandable playlist; otherwise it is removed and the
        // field cleared.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Shows progress that was wanted before this menu existed.
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The helper runs before the superclass.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // A read that is still running is cancelled and forgotten.
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        // Drawables are released from the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the clicked track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int rawPosition = listOffset + position;
        // Negative raw positions are ignored.
        if (rawPosition >= 0) {
            playTrack(rawPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Performs the action of the selected options menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled ids go to ShareHelper and then to super.
        boolean handled = false;
        switch (item.getItemId()) {
        // Stop sends the stop action only with a service, but counts as handled either way.
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The list position is saved first, so refreshList can restore it after the expanded
            // list arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        // The shuffle items do not set handled, so ShareHelper and super still see them.
        case R.id.shuffle_mode_on:
            // The shuffle items leave handled false.
            setPlaylistMode(PlaybackOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat changes need a playlist; without one the item falls through to ShareHelper
            // and super.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            // Always shows a toast that there is no current track.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }
        // Unhandled items are offered to ShareHelper first, then to the superclass.
        return handled || ShareHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Backs up current position of activity's ListView.
     */
    @Override
    protected void onPause() {
        // The helper runs before the superclass.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position and playback state are saved on every pause.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // The dialog is filled from the stored fields on each show, and only while
        // showingTrackInfo is set.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                // Each section has a heading, a line and a text; all three are shown only when its
                // field is non-empty and hidden otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll position is applied only when there is a description to
                        // scroll.
                        ScrollView scroller = trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // scroll later, once the dialog has been laid out
                            scroller.post(new ScrollToPositionRunnable2(this, scroller));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The kind of item picks the reader: live streams use StreamInfoTask, assets use
            // MetadataTask and other items use FileInfoTask.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A stream whose URI matches lastBadHtml gets empty info without a new
                    // request.
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        TrackLoadListener2 callback = new TrackLoadListener2(this, item);
                        StreamInfoTask task = new StreamInfoTask(callback);
                        pendingInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                    else {
                        // this stream's server did not respond before
                        applyTrackInfo(item, TrackData.empty());
                    }
                }
                else {
                    pendingItem = item;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        pendingInfoTask = task;
                        try {
                            String fileName = item.getUri();
                            // The playlist may still be loading in a recreated activity; its
                            // folder is PLAYLIST_FOLDER.
                            String folder = playlist != null ? playlist.getFolder() : PLAYLIST_FOLDER;
                            // For example, folder "f" and file "a.mp3" open "f/a.mp3"; a null or
                            // empty folder opens the file name alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            pendingInfoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        FileInfoTask task = new FileInfoTask(callback);
                        pendingInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }
            else if (uiHandler != null) {
                uiHandler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the menu items of the current playlist and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the shuffle item that matches the stored mode each time the menu is shown.
        MenuItem playlistModeItem = menu.findItem(R.id.shuffle_mode);
        if (playlistModeItem != null) {
            SubMenu playlistModeMenu = playlistModeItem.getSubMenu();
            if (playlistModeMenu != null) {
                MenuItem checked = playlistModeMenu.findItem(
                    getPlaylistMode() == PlaybackOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId;
                // ONE_TRACK and ALL_TRACKS map to their own items, and anything else to
                // repeat_mode_off.
                switch (repeatMode) {
                case ONE_TRACK:
                    menuItemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    menuItemId = R.id.repeat_mode_all;
                    break;

                case OFF:
                default:
                    menuItemId = R.id.repeat_mode_off;
                }
                MenuItem checked = repeatModeMenu.findItem(menuItemId);
                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Expands or reloads an expandable playlist, depending on the playlist manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable list acts here: an EXPANDED status expands it again and a SAVED
        // status reloads it with the one-day age.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio162054_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }

    /**
     * Restores the state of the activity's ListView.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept here and applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared so later resumes keep the current position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Cleared again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the state of the activity's ListView, the pending track info request and the track
     * info dialog contents.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also stored in the field, the same key onRestoreInstanceState reads.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Stored only while a read is pending; onCreate then treats the dialog as shown.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        // The key must match the one onCreate reads.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only from a dialog that is up.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Each key below is read back by the same name in onCreate.
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds this activity to the {@link AudioService} and the {@link AudioCacheService} and
     * registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        ShareHelper.updateActionBar(getSupportActionBar(), themeId);

        // Reads the player type again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when not connected and no bind is pending.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.belsanex.SurahAlBaqara.audio.action.START", null, this,
                    AudioService.class);
            // Player type 0 is sent, the same value the play button uses.
            intent.putExtra("com.belsanex.SurahAlBaqara.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service, and unbound beside it in onStop.
        bindService(new Intent("com.belsanex.SurahAlBaqara.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is registered once per start; onStop unregisters it and clears the field.
        if (audioReceiver == null) {
            // Service broadcasts: state, now-playing text, position, track change and error.
            IntentFilter filter = new IntentFilter("com.belsanex.SurahAlBaqara.broadcast.STATE_CHANGED");
            filter.addAction("com.belsanex.SurahAlBaqara.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.belsanex.SurahAlBaqara.broadcast.POSITION_CHANGED");
            filter.addAction("com.belsanex.SurahAlBaqara.broadcast.TRACK_CHANGED");
            filter.addAction("com.belsanex.SurahAlBaqara.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.belsanex.SurahAlBaqara.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.belsanex.SurahAlBaqara.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Playlist manager broadcasts: loaded, not loaded, saved, expanded and error.
            IntentFilter filter = new IntentFilter(
                    "com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Updates the controls for whatever the service state is when the activity becomes
        // visible.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist, unbinds from the {@link AudioService} and the
     * {@link AudioCacheService} and stops listening to broadcasts.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Audio162054_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // A cache refresh still running is cancelled.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Unbinds when bound or a bind is pending, and resets both flags so that the next onStart
        // binds again.
        if (bound || bindRequested) {
            unbindService(audioConnection);
            bound = false;
            bindRequested = false;
        }
        // The cache connection is unbound on every stop, since every onStart binds it.
        unbindService(cacheConnection);
        serviceBound = false;
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Views are cleared so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        // Also clears a pending progress request.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

    /* --------- */
    /* Listeners */
    /* --------- */

    Runnable progressUpdater = new ProgressUpdater22(this);

    /**
     * Drives the blinking of the current time while paused; startTimeBlinking and stopTimeBlinking
     * start and stop it.
     */
    BlinkTimer blinkTimer = new BlinkTimer(new VisibilityBlinker2(this));
}
