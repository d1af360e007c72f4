package com.belsanex.SurahAlBaqara;

final class MetadataCallback implements MetadataListener {
    final Audio162043 activity;
    final AudioItem item;

    MetadataCallback(Audio162043 audioExplorer, AudioItem item) {
        activity = audioExplorer;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult metadataResult) {
        // Closes dialog 3 before filling the fields and showing info dialog 2.
        activity.removeDialog(3);
        activity.cancelMetadataDisplay();
        activity.infoTitle = item.getTitle();
        // A null result clears album, year and duration so values from an earlier track don't
        // show; infoExtra is always cleared.
        if (metadataResult != null) {
            activity.infoAlbum = metadataResult.getAlbum();
            activity.infoYear = metadataResult.getYear();
            activity.infoDuration = metadataResult.getDuration();
        } else {
            activity.infoAlbum = "";
            activity.infoYear = "";
            activity.infoDuration = "";
        }
        activity.infoExtra = "";
        activity.infoDetails = item.getDetails();
        activity.showAlbumArt();
        activity.infoDialogShown = true;
        activity.startProgressUpdates();
        activity.showDialog(2);
    }
}
