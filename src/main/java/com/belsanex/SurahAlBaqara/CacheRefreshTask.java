package com.belsanex.SurahAlBaqara;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * An AsyncTask that will refresh cache states as necessary on the UI. It
 * accomplishes this by checking with the audio and cache services on a
 * background thread, then updating the UI on the main thread, if necessary.
 */
final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Must be set before execute(), since doInBackground reads it without a null check.
	 */
	Audio162054 activity;

	@Override
	protected Object doInBackground(final Object[] params) {
		boolean changesMade = false;
		if (activity.playlist != null && activity.audioCacheService != null) {
			// Network status is read once per run, so every item in the loop sees the same values.
			final boolean isOnline = NetworkChecker.isConnected();
			final boolean downloadAllowed = NetworkChecker.isDownloadAllowed();
			if (activity.audioService != null) {
				// The current item only counts when the service plays our
				// playlist.
				final boolean inMainPlaylist = activity.playlist
						.isSameAs(activity.audioService.getPlaylist());
				final AudioItem currentItem;
				if (inMainPlaylist) {
					currentItem = activity.audioService.getCurrentItem();
				} else {
					// Outside our playlist, items are compared against an empty item, so no entry
					// counts as current.
					currentItem = AudioItem.empty();
				}
				final int localPlaylistSize = activity.playlist.size();
				for (int index = 0; index < localPlaylistSize; index++) {
					// Checked per item. A cancelled run still returns whatever changed before it
					// stopped.
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						final String url = item.getUri();
						final boolean itemIsCurrent = item
								.isSameAs(currentItem);
						if (activity.audioCacheService.hasItem(url)) {
							final CacheItem cacheItem = activity.audioCacheService
									.getCacheItem(url);
							// Clear the downloaded flag unless the file is cached
							// while online.
							if (cacheItem.isFlagged()) {
								if (!isOnline
										|| !activity.isCached(url)) {
									activity.audioCacheService.setItemFlag(
											url, false);
									changesMade = true;
								}
							}
							final CacheState state = cacheItem
									.getState();
							// With downloads allowed, a queued remote item that is not
							// cached yet starts downloading. This does not set changesMade.
							if (downloadAllowed && state == CacheState.QUEUED) {
								if (item.isRemote()
										&& !activity.isCached(url)) {
									activity.audioCacheService
											.startDownload(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING
									|| state == CacheState.STREAMING) {
								// If our track is marked as current but
								// it isn't the current one of our playlist,
								// reset it.
								if (!inMainPlaylist || !itemIsCurrent) {
									// Only a stale PLAYING or STREAMING entry is reset; the
									// current item gets its state set below.
									activity.audioCacheService
											.setItemState(url, CacheState.STOPPED);
									changesMade = true;
								}
							}
						}
						// If the track is current, set its state according
						// to the player's state.
						if (inMainPlaylist
								&& itemIsCurrent
								&& activity.audioService
								.isPlaying()) {
							// Streaming takes precedence over PLAYING for the current item.
							if (activity.audioService
									.isStreaming()) {
								activity.audioCacheService.setItemState(url,
										CacheState.STREAMING);
								changesMade = true;
							} else {
								activity.audioCacheService.setItemState(url,
										CacheState.PLAYING);
								changesMade = true;
							}
						} else if (inMainPlaylist
								&& itemIsCurrent
								&& activity.audioService.isPaused()) {
							activity.audioCacheService.setItemState(url,
									CacheState.PAUSED);
							changesMade = true;
						}
					}
				}
			} else {
				// Without an active player, only clear downloaded flags where needed.
				final int localPlaylistSize = activity.playlist.size();
				for (int index = 0; index < localPlaylistSize; index++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist
							.getItem(index);
					if (item != null) {
						final String url = item.getUri();
						if (activity.audioCacheService.hasItem(url)) {
							final CacheItem cacheItem = activity.audioCacheService
									.getCacheItem(url);

							// Clear the downloaded flag unless the file is cached
							// while online.
							if (cacheItem.isFlagged()) {
								if (!isOnline
										|| !activity.isCached(url)) {
									activity.audioCacheService.setItemFlag(
											url, false);
									changesMade = true;
								}
							}
						}
					}
				}
			}
		} else {
			// The playlist or our cache is unavailable. Ignore.
		}
		return changesMade;
		}

	@Override
	protected void onPostExecute(final Object result) {
		// Refresh the adapter's view, as necessary.
		final boolean changesMade = (Boolean) result;
		// A cancelled run or one with no changes leaves the list untouched.
		if (!isCancelled() && changesMade) {
			// The list adapter must be a BaseAdapter, or this cast throws.
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {

	}
}
