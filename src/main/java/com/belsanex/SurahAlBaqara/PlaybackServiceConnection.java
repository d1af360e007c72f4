/*
 * Wires the activity to the bound audio service: it stores the service, refreshes the seek bar and
 * controls, restores the position when paused, then reconciles playlists. A non-empty service
 * playlist that differs from the activity's replaces it, including in the list adapter, while an
 * empty or absent one is replaced by the activity's playlist. Cache refreshes are requested along
 * the way and status updates start last.
 */
package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A connection class to connect to our audio service.
 * 
 */
final class PlaybackServiceConnection implements ServiceConnection {

	final Audio162054 activity;

	PlaybackServiceConnection(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder)
				.getService();
		activity.bound = true;
		activity.updateSeekBar();
		activity.refreshControls();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.restorePlayerPosition();
		}
		
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist servicePlaylist = activity.audioService
					.getPlaylist();
			if (servicePlaylist != null
					&& servicePlaylist.size() != 0) {
				// Take over the service's playlist if it differs from ours.
				if (activity.playlist.differsFrom(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.updatePlaylist();
					activity.audioService
							.setRefreshTask(activity.requestCacheRefresh());
					activity.requestCacheRefresh();
					final PlaylistAdapter adapter = (PlaylistAdapter) activity
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				activity.audioService.setPlaylist(
						activity.playlist);
				activity.audioService.updatePlaylist();
				activity.audioService.setRefreshTask(activity.requestCacheRefresh());
			}
			activity.requestCacheRefresh();

			// Finished items are reset and last track states restored only when the activity has
			// flagged that its list needs a refresh.
			if (activity.needsListRefresh) {
				activity.resetFinishedItems();
				activity.restoreLastTrackStates();
			}
		}

		activity.startStatusUpdates();
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared here; the audioService reference stays set.
		activity.bound = false;
	}

}
