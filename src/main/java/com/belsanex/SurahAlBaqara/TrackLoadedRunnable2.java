/*
 * Shows the track info dialog once track data arrives: it removes the loading dialog, stores the
 * info, dismisses any earlier info dialog, marks info as showing, opens the dialog, then refreshes
 * the item's cache state.
 */
package com.belsanex.SurahAlBaqara;

final class TrackLoadedRunnable2 implements Runnable {

	final Audio162054 activity;
	final AudioItem item;
	final TrackData trackData;

	TrackLoadedRunnable2(final Audio162054 activity,
			final AudioItem item, final TrackData trackData) {
		this.activity = activity;
		this.item = item;
		this.trackData = trackData;
	}

	@Override
	public void run() {
		activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
		activity.setTrackInfo(item, trackData);
		activity.dismissTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(Audio162054.DIALOG_TRACK_INFO);
		activity.updateCacheStateForActionItems(item.getUri());
	}
}
