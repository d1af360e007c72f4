package com.belsanex.SurahAlBaqara;

final class PlayTrackRunnableAlt implements Runnable {
    final Audio162054 activity;
    final AudioItem item;
    final TrackData result;

    PlayTrackRunnableAlt(Audio162054 audioExplorerAlt, AudioItem item,
                                         TrackData trackData) {
        activity = audioExplorerAlt;
        this.item = item;
        result = trackData;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and fills the track info before marking and showing info dialog 2, then
        // refreshes the cache state of the item's URI.
        activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
        activity.setTrackInfo(item, result);
        activity.dismissTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(Audio162054.DIALOG_TRACK_INFO);
        activity.updateCacheStateForActionItems(item.getUri());
    }
}
