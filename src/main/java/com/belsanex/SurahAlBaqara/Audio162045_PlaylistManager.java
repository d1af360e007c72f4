/*
 * Carries out playlist load, expand and save requests off the main thread as an IntentService and
 * reports each outcome by broadcast. onHandleIntent dispatches by action. LOAD reads a stored
 * playlist through PlaylistStore and accepts it only if it is young enough. EXPAND rebuilds the
 * current playlist through PlaylistBuilder, adding tracks from four string-array resources. SAVE
 * writes the current playlist to a file. The result lives in the static currentPlaylist, which
 * every instance in the process shares. Each step records a PlaylistStatus both in a volatile
 * field and in private SharedPreferences, so static helpers can query it from any context. CANCEL
 * is acted on in onStartCommand before queuing, by flagging the running store or builder.
 */
package com.belsanex.SurahAlBaqara;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio162045_PlaylistManager  extends IntentService {

    /**
     * Request actions carry this class's own prefix. CANCEL is acted on in onStartCommand rather
     * than in onHandleIntent.
     */
    public static final String ACTION_LOAD = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.action.CANCEL";

    /**
     * Extra keys have no class-specific part, so they are the same strings that
     * Audio162054_PlaylistManager uses.
     */
    public static final String EXTRA_FILENAME          = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID      = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID     = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS            = "com.belsanex.SurahAlBaqara.PlaylistManager.extra.STATUS";

    /**
     * LOADED and SAVED carry EXTRA_FILENAME, and EXPANDED carries EXTRA_PLAYLIST_ID. NOT_LOADED
     * and ERROR carry EXTRA_STATUS with the status name at the moment of sending.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file that mirrors the status under the key "STATUS", read by readStatus from any
     * ContextWrapper.
     */
    private static final String PREFS_NAME = "com.belsanex.SurahAlBaqara.Audio162045.PlaylistManager";

    // One day.
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Shared by every instance in the process. SAVE writes it, and a successful LOAD or EXPAND
     * replaces it. It stays set after this service is destroyed for as long as the class stays
     * loaded.
     */
    private static Playlist currentPlaylist = null;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist aPlaylist) { currentPlaylist = aPlaylist; }

    /**
     * Last status set by this instance. broadcastError reads it, so each error path calls
     * setStatus before broadcasting.
     */
    private volatile PlaylistStatus  status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand, which runs on a different thread from onHandleIntent. Nothing in
     * this class clears it, so later LOAD and EXPAND requests on the same instance end as
     * cancelled.
     */
    private volatile boolean         cancelled;

    /**
     * Store of the current or last load or save, replaced on each call. onStartCommand and
     * onDestroy write its state from other threads.
     */
    private volatile PlaylistStore   playlistStore;

    /**
     * Builder of the current or last expansion. It is kept afterwards, so a later LOAD also checks
     * its isCancelled().
     */
    private volatile PlaylistBuilder expander;

    /**
     * A null playlist, a null or empty filename, or an IOException from write all end in
     * ERROR_SAVING with an error broadcast. Success sets SAVED and broadcasts the filename.
     */
    private void savePlaylist(Playlist aPlaylist, String aFilename) {

        if (aPlaylist != null && aFilename != null && !"".equals(aFilename)) {

            // Set here too because EXPAND calls this method directly after reaching EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(aPlaylist);

            if (playlistStore == null) return;

            boolean writeSuccessful = false;

            try {

                playlistStore.write(this, aFilename);
                // Reached only when write returns normally. An IOException leaves this false, and
                // control falls through to the error path below.
                writeSuccessful = true;

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (writeSuccessful) {

                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, aFilename);
                sendBroadcast(broadcastIntent);
                return;
            }
        }

        // The filename may be null here, in which case the error broadcast omits it.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(aFilename, null);
    }

    /**
     * Returns null unless the stored playlist is found, readable and young enough. A failed read
     * sets ERROR_LOADING; a cancelled one leaves the status as the caller left it.
     */
    private Playlist loadPlaylist(String aFilename, long aMaxAgeMillisecs) {

        // Stays null on every early return; only the path that ends in FRESH assigns it.
        Playlist loadedData = null;

        playlistStore = new PlaylistStore();
        Playlist data = null;
        if (playlistStore == null) return loadedData;

        FileNotFoundException exception = null;

        try {
            // Taken before the read, so the age is measured from the start of the read.
            long currTimeMillis = System.currentTimeMillis();
            // read can end failed or cancelled without throwing. A cancelled read returns null and
            // leaves the status unchanged.
            playlistStore.read(this, aFilename);
            if (playlistStore.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (playlistStore.isCancelled() || playlistStore.isFailed()) return loadedData;
            // For example, a timestamp 1000 ms before now gives an age of 1000, which passes the
            // one-day default. A timestamp in the future gives a negative age, which is STALE
            // unless aMaxAgeMillisecs <= 0.
            long playlistStoreAge = currTimeMillis - playlistStore.timestampMillis;
            // A non-positive maximum age accepts any stored playlist.
            if (aMaxAgeMillisecs <= 0 || (playlistStoreAge >= 0 && playlistStoreAge <= aMaxAgeMillisecs)) {
                data = playlistStore.createPlaylist(this);
            } else {
                setStatus(PlaylistStatus.STALE);
                return loadedData;
            }
        } catch (FileNotFoundException e) {
            exception = e;
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return loadedData;
        }

        if (exception != null) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } else {
            setStatus(PlaylistStatus.FRESH);
            loadedData = data;
        }
        return loadedData;
    }

    /**
     * Receivers tell failures apart by EXTRA_STATUS. Filename and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String aFilename, String aPlaylistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (aFilename != null) broadcastIntent.putExtra(EXTRA_FILENAME, aFilename);
        if (aPlaylistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns UNKNOWN when nothing was stored. valueOf throws IllegalArgumentException for a
     * string that is not a constant name, but setStatus writes only names.
     */
    static PlaylistStatus readStatus(ContextWrapper aContext) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs
                = aContext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * commit() writes synchronously, so a readStatus call made right after sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;
        SharedPreferences sharedPrefs
                = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor statusUpdateEditor = sharedPrefs.edit();
            if (statusUpdateEditor != null) {
                statusUpdateEditor.putString("STATUS", newStatus.name());
                statusUpdateEditor.commit();
            }
        }
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio162045_PlaylistManager() {
        super("Audio162045_PlaylistManager");
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier intent is still inside onHandleIntent. The CANCEL intent itself still goes to super
     * and is queued, where onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * These helpers read the persisted status, so they reflect the last state written even when no
     * instance is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper aContext) {

        PlaylistStatus status = readStatus(aContext);
        return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
    }

    static boolean isSavingOrExpanding(ContextWrapper aContext) {

        PlaylistStatus status = readStatus(aContext);
        return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
    }

    static boolean isExpanding(ContextWrapper aContext) {

        PlaylistStatus status = readStatus(aContext);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Runs on the worker thread, one intent at a time. Each branch sets an in-progress status
     * first, then ends with a final status and a broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) return;
        final String action = intent.getAction();

        if (ACTION_SAVE.equals(action)) {

            setStatus(PlaylistStatus.SAVING);

            // A null currentPlaylist ends in ERROR_SAVING inside savePlaylist.
            final Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);

        } else if (ACTION_LOAD.equals(action)) {

            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Zero or a negative value turns the age check off.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DEFAULT_MAX_AGE_MILLISECS);

            // Fails before any store is created, so playlistStore still holds the previous store.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

                return;
            }

            Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);

            // Overrides whatever status loadPlaylist set, even FRESH, and the loaded playlist is
            // dropped.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Catches a store cancelled without the flag, such as by onDestroy. It also catches a
            // builder cancelled during an earlier EXPAND, because expander is kept between
            // requests.
            if ( (playlistStore != null && playlistStore.isCancelled())
                    || (expander != null && expander.isCancelled()) ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (loaded != null) {

                if (loaded != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced only on success. The broadcast carries the filename, not the
                    // playlist.
                    currentPlaylist = loaded;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }

            } else {

                // EXTRA_STATUS carries whatever status loadPlaylist left, such as NOT_FOUND, STALE
                // or ERROR_LOADING.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }

        } else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            Playlist curr = currentPlaylist;
            // Needs a playlist from an earlier LOAD or setCurrentPlaylist; without one, the error
            // broadcast has neither filename nor id.
            if (curr == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = curr.getId();

            // A missing resource id defaults to 0, which getStringArray rejects with
            // Resources.NotFoundException.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int typeIdsResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // An empty filename turns saving off, but a null one does not. In that case the save
            // is attempted and ends in ERROR_SAVING.
            boolean saveAfterExpanding =
                    "".equals(filename) ?
                            false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                    ;

            Playlist expandedPlaylist = null;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, curr.getId());
                return;
            } else if (curr != null) {

                Resources resources = getResources();
                if (resources != null) {
                    // Stored in the field before building, so a concurrent CANCEL can reach it. It
                    // starts from the current id and title and takes description, category,
                    // language and artist from the current playlist.
                    expander = new PlaylistBuilder(
                            curr.getId(),
                            curr.getTitle());
                    if (expander != null) {

                        // The four arrays are passed to addTracks in this order.
                        String[] qualifiedFileNames = resources.getStringArray(filesResId);
                        String[] suraNamesArray = resources.getStringArray(titlesResId);
                        String[] translatedNamesArray = resources.getStringArray(descrResId);
                        String[] trackTypeIdsAsStringsArray = resources.getStringArray(typeIdsResId);

                        expandedPlaylist = expander
                                .withDescription(curr.getDescription())
                                .with(curr.getCategory())
                                .with(curr.getLanguage())
                                .with(curr.getArtist())
                                .addTracks(
                                        qualifiedFileNames,
                                        suraNamesArray,
                                        translatedNamesArray,
                                        trackTypeIdsAsStringsArray)
                                .build()

                        ;
                    }
                }

            }

            // Checked after build because onStartCommand may cancel the builder mid-build.
            // Cancellation wins even when a playlist was built.
            if ( (expander != null && expander.isCancelled()) ) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {

                if (expandedPlaylist != null) {

                    // EXPANDED is set and broadcast before any save, so receivers get the new id
                    // even if the save then fails.
                    setStatus(PlaylistStatus.EXPANDED);

                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(broadcastIntent);
                    }

                    // savePlaylist moves the status on to SAVING and then to SAVED or
                    // ERROR_SAVING, and sends its own broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }

                } else {

                    // Reached when getResources returned null or build returned null without
                    // cancellation.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);

                }

            }

        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
        }

    }

    /**
     * A pending or running store is marked cancelled unless the status is SAVING, which leaves an
     * unfinished write alone. A pending or running builder is always cancelled.
     */
    @Override
    public void onDestroy() {

        if ((status != PlaylistStatus.SAVING) &&
            playlistStore != null && ((playlistStore.isPending()) || (playlistStore.isRunning())) ) {
            playlistStore.state = TaskState.CANCELLED;
        }

        if ( expander != null && ((expander.isPending()) || (expander.isRunning())) ) {
            expander.cancel();
        }

        super.onDestroy();
    }

}
