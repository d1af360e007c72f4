package com.belsanex.SurahAlBaqara;

final class PlayTrackRunnableAlt implements Runnable {
    final Audio162045 activity;
    final AudioItem item;
    final TrackData result;

    PlayTrackRunnableAlt(Audio162045 audioExplorerAlt, AudioItem item,
                                         TrackData trackData) {
        activity = audioExplorerAlt;
        this.item = item;
        result = trackData;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and starts the track before marking and showing info dialog 2, then sets
        // album art from the item's URL.
        activity.removeDialog(3);
        activity.playTrack(item, result);
        activity.showAlbumArt();
        activity.infoDialogShown = true;
        activity.showDialog(2);
        activity.setAlbumArt(item.getUrl());
    }
}
