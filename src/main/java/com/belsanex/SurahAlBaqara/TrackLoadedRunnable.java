package com.belsanex.SurahAlBaqara;

final class TrackLoadedRunnable implements Runnable {
    final Audio162054 activity;
    final AudioItem item;

    TrackLoadedRunnable(Audio162054 audioExplorer, AudioItem item) {
        activity = audioExplorer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Shows info dialog 2 with only title and description; album, year and shoutcast are
        // cleared so earlier values don't show.
        activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
        activity.removePendingTask();
        activity.finishTrackInfoLoad();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.dismissTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(Audio162054.DIALOG_TRACK_INFO);
    }
}
