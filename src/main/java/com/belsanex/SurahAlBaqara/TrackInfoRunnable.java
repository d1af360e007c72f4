package com.belsanex.SurahAlBaqara;

/**
 * Shows track info without metadata: only title and description come from the item, and every other
 * field is blank.
 */
final class TrackInfoRunnable implements Runnable {

	final Audio162054 activity;
	final AudioItem item;

	TrackInfoRunnable(final Audio162054 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
		activity.removePendingTask();
		// Here the load ends before the fields are set.
		activity.finishTrackInfoLoad();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.dismissTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(Audio162054.DIALOG_TRACK_INFO);
	}
}
