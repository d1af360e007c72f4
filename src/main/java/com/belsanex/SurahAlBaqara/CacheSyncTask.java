/*
 * Runs in the background over every playlist item and corrects the cache service's flag and state
 * for each one. Back on the main thread, it refreshes the list adapter if anything changed. It
 * reads the activity's playlist, audioService and audioCacheService fields as it goes. With no
 * playlist or cache service it reports no change, and with no audio service it only clears flags.
 */
package com.belsanex.SurahAlBaqara;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cached items' states in line with the player's current state
final class CacheSyncTask extends AsyncTask {
    /**
     * This is assigned outside the constructor, and doInBackground dereferences it at once, so it
     * must be set before the task runs.
     */
    Audio162054 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // If either is missing, the pass ends with no change and onPostExecute leaves the list
        // alone.
        if (activity.playlist == null || activity.audioCacheService == null) {
            changed = false;
        } else {
            boolean connected = NetworkChecker.isConnected();
            boolean downloadAllowed = NetworkChecker.isDownloadAllowed();
            if (activity.audioService != null) {
                // The service's current item counts only when the service holds this same
                // playlist; otherwise an empty item is used, so no entry matches as current.
                boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // isCancelled is checked on each step, so a cancel stops the pass early and keeps
                // whatever changed so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String path;
                        boolean isCurrentItem;
                        CacheState state;
                        path = audioItem.getUri();
                        isCurrentItem = audioItem.isSameAs(currentItem);
                        if (activity.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = activity.audioCacheService
                                    .getCacheItem(path);
                            // A flag survives only while the device is connected and the item is
                            // cached. For example, offline with a cached file, connected is false,
                            // so the flag is cleared.
                            if (cacheItem.isFlagged()
                                    && !(connected && activity.isCached(path))) {
                                activity.audioCacheService.setItemFlag(path, false);
                                changed = true;
                            }
                            state = cacheItem.getState();
                            // A QUEUED item with downloads allowed starts downloading if it is
                            // remote and not cached. In every other case, a PLAYING or STREAMING
                            // item that is not the service's current item of this playlist is set
                            // back to STOPPED.
                            if (!downloadAllowed || state != CacheState.QUEUED) {
                                if ((state == CacheState.PLAYING
                                        || state == CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setItemState(path, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else if (audioItem.isRemote() && !activity.isCached(path)) {
                                // Starting a download does not set changed, so this alone never
                                // refreshes the adapter.
                                activity.audioCacheService.startDownload(audioItem.getUri(), false, false);
                            }
                        }
                        // The current item's state is written after any STOPPED reset above. It
                        // becomes STREAMING or PLAYING while playing, PAUSED when paused, and is
                        // left untouched otherwise. This runs even when the cache service has no
                        // entry for the path.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setItemState(path, CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setItemState(path, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setItemState(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the flag rule is applied and states stay as they
                // are.
                int count = activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String path = audioItem.getUri();
                        if (activity.audioCacheService.hasItem(path)
                                && activity.audioCacheService.getCacheItem(path).isFlagged()
                                && !(connected && activity.isCached(path))) {
                            activity.audioCacheService.setItemFlag(path, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task, or a pass that changed nothing, leaves the list as it is.
        if (!isCancelled() && (Boolean) result) {
            BaseAdapter baseAdapter = (BaseAdapter) activity
                    .getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
