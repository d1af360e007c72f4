package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Audio162045 activity;

    PlayerServiceConnectionAlt(Audio162045 audioExplorerAlt) {
        activity = audioExplorerAlt;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder makes this cast throw.
        activity.audioService = (AudioService) ((ServiceBinder) service)
                .getService();
        activity.audioServiceBound = true;
        activity.onAudioServiceBound();
        Audio162045.getCacheService();
        // A paused service is reported to the activity through onPlayReported.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.onPlayReported();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // Hand the activity's playlist to the service, or adopt the service's one
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setPlaylistPosition(Audio162045.getPlaylistPosition());
            } else if (activity.playlist.matches(playlist)) {
                // Adopting the service's instance makes activity, service and adapter share one
                // playlist.
                activity.playlist = playlist;
                activity.audioService.preparePlaylist();
                activity.audioService.setPlaylistPosition(Audio162045.getPlaylistPosition());
                Audio162045.getPlaylistPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) activity
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio162045.getPlaylistPosition();
            // autoPlay starts and plays whichever playlist branch ran, including none.
            if (activity.autoPlay) {
                activity.startService();
                activity.play();
            }
        }
        // Controls are enabled even when the activity has no playlist.
        activity.enableControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still points at the old service.
        activity.audioServiceBound = false;
    }
}
