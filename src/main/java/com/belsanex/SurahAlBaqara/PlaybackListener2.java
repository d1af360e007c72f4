package com.belsanex.SurahAlBaqara;

/**
 * Receives the status of a live stream read by a {@link StreamInfoTask}.
 */
interface PlaybackListener2 {

	/** Called with the stream's status, or with TrackData.empty() when none could be read. */
	void onTrackReady(TrackData trackData);

	/** Called with the stream URL and an error code when its status page could not be read. */
	void onPlaybackError(String url, int errorCode);
}
