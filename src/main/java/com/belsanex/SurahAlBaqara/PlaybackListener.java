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
        // Only errors -1 and -3 record the path in lastBadHtml; other codes leave it unchanged.
        switch (error) {
            case -1:
            case -3:
                activity.lastBadHtml = path;
                break;
            default:
                break;
        }
    }
}
