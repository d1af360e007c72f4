package com.belsanex.SurahAlBaqara;

final class PlaybackListener implements TrackLoadListener {
    final Audio162043 activity;
    final AudioItem item;

    PlaybackListener(Audio162043 audioExplorer, AudioItem item) {
        activity = audioExplorer;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackData trackData) {
        activity.trackLoaded(item, trackData);
    }

    @Override
    public final void onError(String path, int error) {
        String message = "onError: " + error + " for: " + path;
        // Only errors -1 and -3 record the path in failedPath; other codes leave it unchanged.
        switch (error) {
            case -1:
            case -3:
                activity.failedPath = path;
                break;
            default:
                break;
        }
    }
}
