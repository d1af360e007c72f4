package com.belsanex.SurahAlBaqara;

final class TrackInfoCallback implements MetadataListener {

	final Audio162054 activity;
	final AudioItem item;

	TrackInfoCallback(final Audio162054 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(final MetadataResult result) {
		// Dialog 3 and the pending task are cleared before the fields are set.
		activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
		activity.removePendingTask();
		activity.trackInfoTitle = item.getTitle();
		if (result != null) {
			activity.trackInfoArtist = result.getArtist();
			activity.trackInfoAlbum = result.getAlbum();
			activity.trackInfoYear = result.getYear();
		} else {
			// No result, so use blanks for all fields.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Shoutcast is always blank. Title and description come from the item, not from the result.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.dismissTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.finishTrackInfoLoad();
		// Shown last, after showingTrackInfo is set and the load is finished.
		activity.showDialog(Audio162054.DIALOG_TRACK_INFO);
	}
}
