/*
 * Turns the playlist manager's broadcasts into changes to the Audio162054 activity. A loaded or
 * expanded list replaces the activity's list and keeps the repeat and order modes already in
 * force. The list view and mode indicators are then refreshed. The list is handed to the audio
 * service only when the service is bound and has no list or is playing the same one. A missing
 * saved list starts an expansion, and the end of an expansion, whether it succeeded or failed,
 * hides the refresh progress.
 */
package com.belsanex.SurahAlBaqara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager when a playlist has been loaded, expanded or
 * saved, or an error occurred.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields and methods every branch reads and changes directly.
     */
    final Audio162054 activity;

    public PlaylistManagerReceiver(Audio162054 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are matched by their full strings; a null action equals none of them, so nothing
        // happens.
        String action = intent.getAction();
        // Stays true only when the check below finds a bound service that is free to take the new
        // list.
        boolean setPlaybackPlaylist = true;
        if ("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service gets the new list only if it is bound and either has no list or plays
            // the activity's current one. This is checked before activity.playlist is replaced.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                setPlaybackPlaylist = false;
            }
            // Read before activity.playlist is replaced below, so the new list takes the modes
            // that were in force before it arrived.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaybackOrder playlistMode = activity.getPlaylistMode();
            // The list arrives through the manager's static field, not the intent. The stored
            // modes override those saved with the list.
            Playlist newPlaylist = Audio162054_PlaylistManager.getCurrentPlaylist();
            // When the manager holds no list, nothing changes, not even the seek bar.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // The loaded list is saved back right away.
                activity.savePlaylist();
                // The flag can be true only if audioService was non-null at the check above.
                if (setPlaybackPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updateSeekBar();
                // Paused playback of this list starts the time blinking again.
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        }
        else if ("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Without a saved list, the list is built by expansion instead.
            activity.expandPlaylist();
        }
        else if ("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same rule as for a loaded list; here no save follows, and the seek bar and time
            // blinking are left alone.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                setPlaybackPlaylist = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaybackOrder playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio162054_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                if (setPlaybackPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // The progress is hidden even when no list arrived.
            activity.hideRefreshProgress();
        }
        else if ("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // we do nothing here
        }
        else if ("com.belsanex.SurahAlBaqara.Audio162054.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Without a status extra, the error is ignored.
            String statusString = intent.getStringExtra("com.belsanex.SurahAlBaqara.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // Only ERROR_EXPANDING needs handling: it ends the spinner started by
                // expandPlaylist.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                // valueOf above throws IllegalArgumentException if the extra names no
                // PlaylistStatus constant.
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break; // we do nothing here
                }
            }
        }
    }
}
