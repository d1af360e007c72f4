package com.belsanex.SurahAlBaqara;

final class TrackLoadedRunnable implements Runnable {
    final Audio162043 activity;
    final AudioItem item;

    TrackLoadedRunnable(Audio162043 audioExplorer, AudioItem item) {
        activity = audioExplorer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Shows info dialog 2 with only title and details; album, year, duration and extra are
        // cleared so earlier values don't show.
        activity.removeDialog(3);
        activity.cancelMetadataDisplay();
        activity.startProgressUpdates();
        activity.infoTitle = item.getTitle();
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoDuration = "";
        activity.infoExtra = "";
        activity.infoDetails = item.getDetails();
        activity.showAlbumArt();
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
