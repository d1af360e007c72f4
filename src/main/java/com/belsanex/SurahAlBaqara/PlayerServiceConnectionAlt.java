/*
 * Connects the activity to the audio player service. When the service connects, it keeps the
 * service, updates the seek bar and controls, and restores the saved position if playback is
 * paused. It then brings the activity's playlist and the service's into line and starts status
 * updates. When the service drops, it just clears bound and keeps audioService.
 */
package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Audio162054 activity;

    PlayerServiceConnectionAlt(Audio162054 audioExplorerAlt) {
        activity = audioExplorerAlt;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service)
                .getService();
        activity.bound = true;
        activity.updateSeekBar();
        activity.refreshControls();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.restorePlayerPosition();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // Hand the activity's playlist to the service, or adopt the service's one
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                // The service is given the refresh task that requestCacheRefresh returns, along
                // with the activity's playlist.
                activity.audioService.setRefreshTask(activity.requestCacheRefresh());
            } else if (activity.playlist.isSameAs(playlist)) {
                // For a matching non-empty service playlist, the activity switches to the
                // service's instance and the adapter is updated to use it. A non-matching
                // non-empty playlist is left unchanged on both sides.
                activity.playlist = playlist;
                activity.audioService.updatePlaylist();
                activity.audioService.setRefreshTask(activity.requestCacheRefresh());
                activity.requestCacheRefresh();
                PlaylistAdapter adapter = (PlaylistAdapter) activity
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Every path that has a playlist requests a refresh here, including the one where the
            // playlists do not match.
            activity.requestCacheRefresh();
            // With needsListRefresh set, finished items are reset and track states restored,
            // whichever playlist branch ran, including none.
            if (activity.needsListRefresh) {
                activity.resetFinishedItems();
                activity.restoreLastTrackStates();
            }
        }
        // Status updates start even when the activity has no playlist.
        activity.startStatusUpdates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }
}
