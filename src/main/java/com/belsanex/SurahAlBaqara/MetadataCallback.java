/*
 * Receives the result of a metadata load for one item. It closes the getting-track-info dialog and
 * drops the pending task, then fills the activity's track-info fields from the item and the
 * result, and opens the track info dialog.
 */
package com.belsanex.SurahAlBaqara;

final class MetadataCallback implements MetadataListener {
    final Audio162054 activity;
    final AudioItem item;

    MetadataCallback(Audio162054 audioExplorer, AudioItem item) {
        activity = audioExplorer;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult metadataResult) {
        activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
        activity.removePendingTask();
        activity.trackInfoTitle = item.getTitle();
        // A null result clears album and year so values from an earlier track don't show;
        // trackInfoShoutcast is always cleared.
        if (metadataResult != null) {
            activity.trackInfoAlbum = metadataResult.getAlbum();
            activity.trackInfoYear = metadataResult.getYear();
        } else {
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The earlier info dialog is dismissed and showingTrackInfo is set before showDialog, so
        // the new dialog shows the fields set above.
        activity.dismissTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.finishTrackInfoLoad();
        activity.showDialog(Audio162054.DIALOG_TRACK_INFO);
    }
}
