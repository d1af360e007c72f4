/*
 * Maps the type ids used in the resources and in saved playlists to constants and back;
 * PlaylistStore writes id and reads it back as text.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Nature of a track, parsed from the id strings of the track types array: an audio file shipped in
 * the app's assets ("asset"), an audio file on a server ("remote"), or a live stream ("live").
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
		// Matching is case-sensitive; a null id matches nothing and gives null.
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
}
