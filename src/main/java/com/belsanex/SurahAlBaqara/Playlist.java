/*
 * Holds a copy of the tracks and a current index that moveToNext and moveToPrevious step through
 * in play order; trackAt and positionOf translate between play position and list index, using
 * shuffledOrder only under SHUFFLE. setPlaybackOrder makes the shuffled order the first time
 * SHUFFLE is chosen, so trackAt never meets a null array there. Identity comes from the id alone
 * (isSameAs), while isEqualTo and hasSameOrder also compare tracks. Repeat mode and playback state
 * are stored for callers; only moveToNext reads the repeat mode.
 */
package com.belsanex.SurahAlBaqara;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one playlist with its current track, repeat mode, playback order and playback
 * state. A playlist is identified by the asset folder of its tracks, which is its id. Made by
 * {@link PlaylistBuilder}; {@link PlaylistStore} saves and reads it.
 */
class Playlist {

	private final String id;
	private final String title;
	private final String description;
	private final String category;
	private final String language;
	private final String artist;
	private final List<AudioItem> items;
	/** Indexes of the tracks in shuffled play order; null until shuffled. */
	private int[] shuffledOrder;
	/**
	 * -1 means no current track; the setters keep it either -1 or a valid index.
	 */
	private int currentIndex = -1;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
	private PlaybackState playbackState = PlaybackState.Stopped;

	Playlist(String id, String title, String description, String category, String language,
			String artist, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.category = category;
		this.language = language;
		this.artist = artist;
		// A copy, so later changes to the caller's list do not reach the playlist.
		this.items = new ArrayList<AudioItem>(items);
	}

	/**
	 * Whether the playlist of the given arrays is expanded by the playlist manager: it is when any
	 * track is remote or live.
	 */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		String[] types = context.getResources().getStringArray(typesRes);
		String[] files = context.getResources().getStringArray(filesRes);
		// Stops at the shorter array, so extra entries in either are ignored.
		for (int i = 0; i < files.length && i < types.length; i++) {
			TrackType type = TrackType.fromId(types[i]);
			if (type == TrackType.REMOTE || type == TrackType.LIVE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Playlists keep no state shared between them, so there is nothing to update here; the
	 * caller hands the new playlist to the service itself.
	 */
	static void update() {
	}

	String getId() {
		return id;
	}

	/** The asset folder of the tracks, which identifies the playlist. */
	String getFolder() {
		return id;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getCategory() {
		return category;
	}

	String getLanguage() {
		return language;
	}

	String getArtist() {
		return artist;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The track at the index, or null when the index is not valid. */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The URI of the track at the index (the cache's key), or null when the index is not valid. */
	String getTrackPath(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	/** Index of the first track that is the same as the item, or -1. */
	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the first track with the URI, or -1. */
	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/** -1 when there is no current track. */
	int getCurrentIndex() {
		return currentIndex;
	}

	/** Makes the index current; an index that is not valid leaves no current track. */
	void setCurrentIndex(int index) {
		// E.g. with 5 tracks, 7 or -3 both leave -1.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Moves to the next track in play order. A manual move wraps from the last track to the first.
	 * At the end of a track the repeat mode decides: ONE_TRACK stays, ALL_TRACKS wraps, and OFF
	 * leaves no current track after the last one, which ends playback.
	 */
	void moveToNext(PlaylistTrigger trigger) {
		if (items.isEmpty()) {
			currentIndex = -1;
			return;
		}
		// ONE_TRACK holds only at a track end with a current track; a manual skip still moves on.
		if (trigger == PlaylistTrigger.TRACK_END && repeatMode == RepeatMode.ONE_TRACK
				&& currentIndex != -1) {
			return;
		}
		// With no current track the position is -1, so the next is the first track in play order.
		int position = positionOf(currentIndex);
		if (position + 1 < items.size()) {
			currentIndex = trackAt(position + 1);
		}
		else if (trigger == PlaylistTrigger.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = trackAt(0);
		}
		else {
			currentIndex = -1;
		}
	}

	/** Moves to the previous track in play order, wrapping from the first track to the last. */
	void moveToPrevious() {
		if (items.isEmpty()) {
			currentIndex = -1;
			return;
		}
		int position = positionOf(currentIndex);
		// Position -1 (no current track) also lands on the last track; from position 0 the move
		// wraps to size - 1.
		currentIndex = trackAt(position > 0 ? position - 1 : items.size() - 1);
	}

	/** Index of the track played at the position of the play order. */
	private int trackAt(int position) {
		// Under SHUFFLE, shuffledOrder[position] is the list index, e.g. order [2, 0, 1] plays
		// track 2 first.
		return playbackOrder == PlaybackOrder.SHUFFLE ? shuffledOrder[position] : position;
	}

	/** Position of the track in the play order, -1 for no track. */
	private int positionOf(int index) {
		if (index == -1 || playbackOrder != PlaybackOrder.SHUFFLE) {
			return index;
		}
		for (int position = 0; position < shuffledOrder.length; position++) {
			if (shuffledOrder[position] == index) {
				return position;
			}
		}
		// Not reached while shuffledOrder holds every index, as shuffle() makes it.
		return -1;
	}

	/** Puts the tracks in a new random play order that starts with the current track. */
	void shuffle() {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (i != currentIndex) {
				order.add(Integer.valueOf(i));
			}
		}
		// Example: 4 tracks with current 2: indexes 0, 1, 3 are shuffled, say to 3, 0, 1, then 2
		// goes in front, giving [2, 3, 0, 1]; with no current track all indexes are shuffled.
		Collections.shuffle(order);
		if (currentIndex != -1) {
			order.add(0, Integer.valueOf(currentIndex));
		}
		shuffledOrder = new int[order.size()];
		for (int position = 0; position < shuffledOrder.length; position++) {
			shuffledOrder[position] = order.get(position).intValue();
		}
	}

	/** Whether both play the same tracks in the same order. */
	boolean hasSameOrder(Playlist other) {
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int position = 0; position < items.size(); position++) {
			// Play order is compared, not list order: a shuffled playlist and a sequential one
			// match when their tracks come out in the same sequence of URIs.
			if (!getTrackPath(trackAt(position)).equals(other.getTrackPath(other.trackAt(position)))) {
				return false;
			}
		}
		return true;
	}

	/** Same id: the same playlist, possibly another copy of it. */
	boolean isSameAs(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** Whether the object is the same playlist with the same tracks in list order. */
	boolean isEqualTo(Object object) {
		// The current index, modes and state are not compared, only the id and each track in list
		// order through AudioItem.isSameAs.
		if (!(object instanceof Playlist) || !isSameAs((Playlist) object)) {
			return false;
		}
		Playlist other = (Playlist) object;
		if (other.size() != size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	boolean differsFrom(Playlist other) {
		return !isEqualTo(other);
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlaybackOrder getPlaybackOrder() {
		return playbackOrder;
	}

	/** A playlist switched to SHUFFLE that has no shuffled order yet is shuffled. */
	void setPlaybackOrder(PlaybackOrder playbackOrder) {
		this.playbackOrder = playbackOrder;
		// A shuffled order made earlier is kept through a switch back to SEQUENTIAL and reused on
		// the next SHUFFLE; only shuffle() makes a new one.
		if (playbackOrder == PlaybackOrder.SHUFFLE && shuffledOrder == null) {
			shuffle();
		}
	}

	PlaybackState getPlaybackState() {
		return playbackState;
	}

	void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}
}
