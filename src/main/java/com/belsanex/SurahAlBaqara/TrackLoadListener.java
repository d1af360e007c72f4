/*
 * Passes a loaded track's data to the activity for the item given at construction, and on a
 * playback error records the failing URL in lastBadHtml only for ERROR_NOT_PARSED or
 * ERROR_NOT_READ.
 */
package com.belsanex.SurahAlBaqara;

final class TrackLoadListener implements PlaybackListener2 {

	final Audio162054 activity;
	final AudioItem item;

	TrackLoadListener(final Audio162054 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackReady(final TrackData trackData) {
		activity.applyTrackInfo(item, trackData);
	}

	@Override
	public void onPlaybackError(final String url, final int errorCode) {
		// Remember the URL for these error codes.
		switch (errorCode) {
			case StreamInfoTask.ERROR_NOT_PARSED:
			case StreamInfoTask.ERROR_NOT_READ:
				activity.lastBadHtml = url;
				break;
			default:
				break;
		}
	}
}
