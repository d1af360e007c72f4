/*
 * An immutable track description compared by content through isSameAs, which is how the service's
 * current item is matched against playlist entries. It travels between components as a Parcelable
 * that writes the uri, title, description and track type id. The type is rebuilt on the other side
 * through TrackType.fromId. Album, artist and Shoutcast title are constant empty strings and are
 * never parcelled.
 */
package com.belsanex.SurahAlBaqara;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a {@link Playlist}. Its URI is the file name inside the playlist's asset folder for
 * an asset, and the http URL for a remote file or a live stream; the cache is keyed by it.
 * Album, artist and Shoutcast title are not known for the shipped tracks and stay empty.
 */
public final class AudioItem implements Parcelable {

	/**
	 * A shared instance whose null type makes isAsset, isRemote and isCacheable all false.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", null);

	private final String uri;
	private final String title;
	private final String description;
	/** Null only for {@link #empty()}. */
	private final TrackType trackType;
	private final String album = "";
	private final String artist = "";
	private final String shoutcastTitle = "";

	AudioItem(String uri, String title, String description, TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}

	/** An item with no URI and no type, which is the same as no track of any playlist. */
	static AudioItem empty() {
		return EMPTY;
	}

	/** Whether both are null or the same track. */
	static boolean same(AudioItem a, AudioItem b) {
		// Example: same(null, null) is true and same(null, x) is false; same(x, null) reaches
		// isSameAs, which also gives false.
		return a == null ? b == null : a.isSameAs(b);
	}

	/** Whether the other item is the same track: same URI, type, title and description. */
	boolean isSameAs(AudioItem other) {
		// Equal content counts, not identity, so a copy rebuilt from a parcel matches the
		// original.
		return other != null && TextUtils.equals(uri, other.uri) && trackType == other.trackType
				&& TextUtils.equals(title, other.title) && TextUtils.equals(description, other.description);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getAlbum() {
		return album;
	}

	String getArtist() {
		return artist;
	}

	String getShoutcastTitle() {
		return shoutcastTitle;
	}

	TrackType getTrackType() {
		return trackType;
	}

	boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/** A remote file or a live stream. */
	boolean isRemote() {
		return trackType == TrackType.REMOTE || trackType == TrackType.LIVE;
	}

	/** Only a remote file can be downloaded into the cache; a live stream never ends. */
	boolean isCacheable() {
		return trackType == TrackType.REMOTE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// A null type is written as null so that empty() survives the parcel; fromId must turn
		// that null back into null.
		out.writeString(trackType == null ? null : trackType.id);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Reads in the same order writeToParcel writes: uri, title, description, then the type
			// id.
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.fromId(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
