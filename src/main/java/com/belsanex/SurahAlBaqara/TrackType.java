package com.belsanex.SurahAlBaqara;

/**
 * Nature of a track, parsed from the id strings of the track types array: an audio file shipped in
 * the app's assets ("asset"), an audio file on a server ("remote"), or a live stream ("live").
 * It also answers the cache's questions about an item ({@link AudioItem#getCacheInfo()},
 * {@link AudioItem#getCacheSettings()}), which follow from that nature.
 */
enum TrackType {
	ASSET("asset"), REMOTE("remote"), LIVE("live");

	/** The id string used in the resource arrays and in saved playlists. */
	final String id;

	TrackType(String id) {
		this.id = id;
	}

	/** Returns the type with the given id string, or null for an unknown one. */
	static TrackType fromId(String id) {
		for (TrackType type : values()) {
			if (type.id.equals(id)) {
				return type;
			}
		}
		return null;
	}

	boolean isLiveStream() {
		return this == LIVE;
	}

	/**
	 * Whether the whole audio is on the device: only an asset's is; a remote file must be
	 * downloaded first, and a stream never ends.
	 */
	boolean isComplete() {
		return this == ASSET;
	}

	/**
	 * Whether the track may be fetched over a mobile connection: a whole remote file waits for
	 * another connection.
	 */
	boolean isMobileAllowed() {
		return this != REMOTE;
	}
}
