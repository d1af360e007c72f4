/*
 * Listens to playback of one item. When a track is ready, its data is applied to the activity for
 * that item. Playback errors are compared with two codes from StreamInfoTask.
 */
package com.belsanex.SurahAlBaqara;

final class PlaybackListener implements PlaybackListener2 {
    final Audio162054 activity;
    final AudioItem item;

    PlaybackListener(Audio162054 audioExplorer, AudioItem item) {
        activity = audioExplorer;
        this.item = item;
    }

    @Override
    public final void onTrackReady(TrackData trackData) {
        activity.applyTrackInfo(item, trackData);
    }

    @Override
    public final void onPlaybackError(String path, int error) {
        // Only these two errors record the path in lastBadHtml; other codes leave it unchanged.
        switch (error) {
            case StreamInfoTask.ERROR_NOT_READ:
            case StreamInfoTask.ERROR_NOT_PARSED:
                activity.lastBadHtml = path;
                break;
            default:
                break;
        }
    }
}
