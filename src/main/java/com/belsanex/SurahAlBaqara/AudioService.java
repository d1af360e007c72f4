/*
 * Plays one Playlist with a single MediaPlayer that is rebuilt for every track. onStartCommand
 * maps the action intents to play, resume, pause, stop, next and previous, and the player's
 * prepared, completion and error callbacks drive the rest. Every state change goes through
 * setState, which updates the playlist and broadcasts STATE_CHANGED, so receivers and playlist
 * agree. Public setters let a bound client set the playlist, the refresh task and auto-resume.
 * Stopping releases the player, gives up audio focus and ends the service.
 */
package com.belsanex.SurahAlBaqara;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Service that plays the tracks of a {@link Playlist} with a {@link MediaPlayer}: asset tracks from
 * the playlist's asset folder, remote and live tracks from their URL. It is driven by the intents
 * whose actions its getters return, and it reports its state, the track title, seeks and errors by
 * broadcast (category DEFAULT).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {

	private static final String ACTION_PLAY = "com.belsanex.SurahAlBaqara.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.belsanex.SurahAlBaqara.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.belsanex.SurahAlBaqara.audio.action.STOP";
	private static final String ACTION_NEXT = "com.belsanex.SurahAlBaqara.audio.action.NEXT";
	private static final String ACTION_PREVIOUS = "com.belsanex.SurahAlBaqara.audio.action.PREVIOUS";

	/**
	 * Null while stopped; play makes a new player for each track and releasePlayer frees it.
	 */
	private MediaPlayer player;
	private Playlist playlist;
	/** The item being prepared, played or paused; null while stopped. */
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	/** Set when playback was paused for a passing loss of audio focus, to resume when it returns. */
	private boolean autoResume;
	/**
	 * Cancelled when it is replaced and in onDestroy; see setRefreshTask.
	 */
	private CacheSyncTask refreshTask;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			// A paused track resumes when it is asked for again (or no track is named); any other
			// index starts that track, -1 the first one.
			int index = intent.getIntExtra("com.belsanex.SurahAlBaqara.extra.TRACK_INDEX", -1);
			// Example: paused on track 3, a PLAY with index 3 or with no index resumes, while a
			// PLAY with index 5 releases the player and starts track 5; when not paused, a missing
			// index plays track 0.
			if (state == PlaybackState.Paused
					&& (index == -1 || playlist != null && playlist.isCurrentIndex(index))) {
				resume();
			}
			else {
				play(index == -1 ? 0 : index);
			}
		}
		else if (ACTION_PAUSE.equals(action)) {
			pause();
		}
		else if (ACTION_STOP.equals(action)) {
			stop();
		}
		else if (ACTION_NEXT.equals(action)) {
			if (playlist != null) {
				// The playlist moves its own current index; play then starts whatever index it
				// reports, and stops the service when no item is there.
				playlist.moveToNext(PlaylistTrigger.MANUAL);
				play(playlist.getCurrentIndex());
			}
		}
		else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null) {
				playlist.moveToPrevious();
				play(playlist.getCurrentIndex());
			}
		}
		// START_NOT_STICKY: after the system kills the service it is not restarted with a null
		// intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// stop also broadcasts Stopped and calls stopSelf; the refresh task is cancelled so it
		// does not outlive the service.
		stop();
		setRefreshTask(null);
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the playlist in line with this service: the item being played becomes its current
	 * item and it takes over the playback state.
	 */
	public void updatePlaylist() {
		if (playlist != null) {
			// An item that indexOf cannot find (-1) leaves the playlist's index unchanged, and
			// only the state is copied.
			if (currentItem != null && !AudioItem.same(currentItem, playlist.getCurrentItem())) {
				int index = playlist.indexOf(currentItem);
				if (index != -1) {
					playlist.setCurrentIndex(index);
				}
			}
			playlist.setPlaybackState(state);
		}
	}

	/**
	 * Keeps the task that brings the cache states in line with this service; a previous task
	 * still running is cancelled, and so is the last one when the service ends.
	 */
	public void setRefreshTask(CacheSyncTask task) {
		// Setting the same task again does not cancel it; setting null cancels the old task and
		// keeps none.
		if (refreshTask != null && refreshTask != task) {
			refreshTask.cancel(true);
		}
		refreshTask = task;
	}

	public RepeatMode getRepeatMode() {
		// Without a playlist, OFF and SEQUENTIAL are reported and setRepeatMode does nothing.
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public PlaybackOrder getPlaybackOrder() {
		return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
	}

	/**
	 * Whether playback that was paused for a passing loss of audio focus resumes when the focus
	 * returns; the user's own commands switch it off.
	 */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public PlaybackState getState() {
		return state;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** Returns the title of the current item, "" when there is none. */
	public String getNowPlayingText() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	public boolean hasTrack() {
		return currentItem != null;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isIdle() {
		return state == PlaybackState.Stopped;
	}

	public boolean isActive() {
		return state != PlaybackState.Stopped;
	}

	/** Whether the current item is played from its URL (a remote file or a live stream). */
	public boolean isStreaming() {
		return currentItem != null && currentItem.isRemote();
	}

	/** Returns the playback position in milliseconds, -1 when no track is ready. */
	public int getPosition() {
		// Only in these two states is the player both present and prepared; in Preparing or
		// Stopped it is not asked.
		return isPlaying() || isPaused() ? player.getCurrentPosition() : -1;
	}

	/** Returns the track duration in milliseconds, -1 when no track is ready. */
	public int getDuration() {
		return isPlaying() || isPaused() ? player.getDuration() : -1;
	}

	public void seekTo(int millis) {
		if (isPlaying() || isPaused()) {
			player.seekTo(millis);
			// The broadcast lets the screen move its seek bar and time at once to the requested
			// position.
			Intent intent = newBroadcast("com.belsanex.SurahAlBaqara.broadcast.POSITION_CHANGED");
			intent.putExtra("com.belsanex.SurahAlBaqara.extra.SEEK_POSITION", millis);
			sendBroadcast(intent);
		}
	}

	/**
	 * Starts the playlist's track at the given index; without such a track playback stops.
	 */
	private void play(int index) {
		// The old player is released first, so at most one MediaPlayer exists; a missing item then
		// ends in stop, which also ends the service.
		releasePlayer();
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item == null) {
			stop();
			return;
		}
		// The playlist index is set only for a valid item, so a bad index leaves the playlist
		// where it was.
		playlist.setCurrentIndex(index);
		currentItem = item;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// Example: folder "audio" and URI "002.mp3" open the asset "audio/002.mp3"; an
				// empty or null folder opens the URI at the asset root.
				String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
				AssetFileDescriptor fd = getAssets().openFd(path);
				// The offset and length pick the track out of the packed asset file; the player no
				// longer needs fd once setDataSource returns, so it is closed at once.
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			else {
				player.setDataSource(item.getUri());
			}
		}
		catch (IOException e) {
			fail("Unable to play " + item.getTitle() + ": " + e.getMessage());
			return;
		}
		// Preparing, TRACK_CHANGED and the new title all go out before prepareAsync; onPrepared or
		// onError then moves the state on.
		setState(PlaybackState.Preparing);
		sendBroadcast(newBroadcast("com.belsanex.SurahAlBaqara.broadcast.TRACK_CHANGED"));
		broadcastNowPlayingText();
		// Preparing asynchronously keeps a network stream from blocking the main thread;
		// onPrepared starts playback.
		player.prepareAsync();
	}

	private void pause() {
		if (isPlaying()) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void resume() {
		if (isPaused()) {
			player.start();
			setState(PlaybackState.Playing);
		}
	}

	private void stop() {
		releasePlayer();
		currentItem = null;
		// Clearing autoResume keeps a later focus gain from restarting stopped playback; focus is
		// given up since nothing plays.
		autoResume = false;
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
		setState(PlaybackState.Stopped);
		broadcastNowPlayingText();
		// Ends the started service; a client that is still bound keeps it alive until it unbinds.
		stopSelf();
	}

	/** Stops playback and reports the message; it is sent last, so the screen keeps showing it. */
	private void fail(String message) {
		// stop broadcasts an empty title before ERROR is sent, so the receiver shows the error
		// message last.
		stop();
		Intent intent = newBroadcast("com.belsanex.SurahAlBaqara.broadcast.ERROR");
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// Audio focus is requested only once the track is prepared, just before it starts.
		mp.start();
		setState(PlaybackState.Playing);
	}

	/** The playlist's repeat mode and order decide what follows; -1 ends playback. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With no playlist, or when the playlist reports -1 after moving, playback stops and the
		// service ends.
		int next = -1;
		if (playlist != null) {
			playlist.moveToNext(PlaylistTrigger.TRACK_END);
			next = playlist.getCurrentIndex();
		}
		if (next != -1) {
			play(next);
		}
		else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Unable to play " + (currentItem != null ? currentItem.getTitle() : "")
				+ " (error " + what + ", " + extra + ")");
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// A gain resumes only playback that a passing loss paused. A permanent AUDIOFOCUS_LOSS
		// pauses with autoResume off, so the user has to press play again, while transient and
		// duck losses set it on.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (autoResume) {
				autoResume = false;
				resume();
			}
		}
		else if (isPlaying()) {
			pause();
			autoResume = focusChange != AudioManager.AUDIOFOCUS_LOSS;
		}
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		Intent intent = newBroadcast("com.belsanex.SurahAlBaqara.broadcast.STATE_CHANGED");
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.STATE", newState.name());
		// PLAYER_TYPE is always STREAM's ordinal, whatever the track type.
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.PLAYER_TYPE", PlayerType.STREAM.ordinal());
		sendBroadcast(intent);
	}

	private void broadcastNowPlayingText() {
		Intent intent = newBroadcast("com.belsanex.SurahAlBaqara.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(intent);
	}

	private static Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		// The intent then matches only receivers whose filters declare CATEGORY_DEFAULT, as every
		// broadcast from this service does.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
