/*
 * Holds an immutable snapshot of a stream's status line as StreamInfoTask parses it: six counts in
 * the server's field order, then the song title.
 */
package com.belsanex.SurahAlBaqara;

/**
 * The status of a live stream, as its Shoutcast server reports it on the 7.html page:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 * {@link #empty()} is the one instance that stands for "no status"; callers compare by identity.
 */
final class TrackData {

	/**
	 * All zeros and an empty title; a parsed status can hold the same values, so only identity
	 * with this instance means no status.
	 */
	private static final TrackData EMPTY = new TrackData(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * The arguments follow the order of the fields on the status page, as parse passes them.
	 */
	TrackData(final int currentListeners, final int streamStatus, final int peakListeners,
			final int maxListeners, final int uniqueListeners, final int bitrate,
			final String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The shared instance for a stream whose status is unknown. */
	static TrackData empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	/** 1 while the server is fed a stream, 0 when it is not. */
	int getStreamStatus() {
		return streamStatus;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	/** In kbit/s. */
	int getBitrate() {
		return bitrate;
	}

	/** Never null; "" when the server names no song. */
	String getSongTitle() {
		return songTitle;
	}
}
