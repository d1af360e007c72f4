/*
 * Stores one CacheItem per source URI in a HashMap guarded by the object's monitor. Every setter
 * creates its item on first use, so callers never need hasItem before setting. There are two
 * serial forms: writeTo and readFrom for the cache file, which leave out the folder, and
 * writeToParcel and CREATOR, which include it. Each pair must keep the same field order. Only
 * state changes are reported to the single CacheListener.
 */
package com.belsanex.SurahAlBaqara;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache held in memory: a map of source URI to {@link CacheItem}. It travels as a
 * parcelable between the service and its saver and loader, and is written to a private file by
 * writeTo and read back by readFrom. The methods are synchronized because the cache refresh task
 * reads and sets items off the main thread.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

	/** A cache that no service uses; the service replaces it by a new map when it starts. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Keyed by the exact URI string, so two spellings of one address become two separate items.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/** Folder of the downloaded files; set by the service and the loader from their context. */
	private String cacheDirPath = "";
	/**
	 * Holds a single listener; setting another replaces it, and setting null stops the reports.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/** Puts the downloaded files in the "audio" folder of the app's cache folder. */
	final synchronized void setCacheDir(final Context context) {
		// Example: a cache folder ".../cache" gives ".../cache/audio"; only the path is built, and
		// no folder is created here.
		cacheDirPath = new File(context.getCacheDir(), "audio").getPath();
	}

	// the item of the given URI, added when missing
	private CacheItem item(final String fromUri) {
		// Not synchronized itself, because every caller already holds the lock; readFrom and
		// createFromParcel use a map that no other thread can see yet.
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized void setCacheListener(final CacheListener l) {
		listener = l;
	}

	@Override
	public synchronized boolean hasItem(final String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public synchronized boolean isDownloaded(final String fromUri) {
		final CacheItem item = items.get(fromUri);
		// A URI with no item, or with its flag unset, counts as not downloaded; the state is not
		// consulted.
		return item != null && item.flag;
	}

	@Override
	public synchronized CacheItem getCacheItem(final String fromUri) {
		final CacheItem item = items.get(fromUri);
		// Returns a fresh empty item each time for an unknown URI, so changes made to it never
		// reach the map.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized void setItemPath(final String fromUri, final String toPath) {
		item(fromUri).path = toPath;
	}

	@Override
	public synchronized String getItemFileName(final String fromUri) {
		final String path = getFilePath(fromUri);
		// Example: the path "/x/audio/f0_002.mp3" gives "f0_002.mp3"; a URI with no item, or with
		// an empty path, gives "".
		return path.length() > 0 ? new File(path).getName() : "";
	}

	@Override
	public synchronized String getCacheDirPath() {
		return cacheDirPath;
	}

	@Override
	public synchronized String getFilePath(final String fromUri) {
		final CacheItem item = items.get(fromUri);
		return item != null ? item.path : "";
	}

	@Override
	public synchronized CacheState getStatus(final String fromUri) {
		final CacheItem item = items.get(fromUri);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public synchronized void setItemState(final String fromUri, final CacheState state) {
		item(fromUri).state = state;
		// The listener runs inside this lock on the thread that set the state, after the item
		// already holds the new state.
		if (listener != null) listener.onStateChanged(fromUri, state);
	}

	@Override
	public synchronized void setItemFlag(final String fromUri, final boolean flag) {
		item(fromUri).flag = flag;
	}

	@Override
	public synchronized void setProgress(final String fromUri, final int value) {
		item(fromUri).progress = value;
	}

	@Override
	public synchronized void setProgressState(final String fromUri, final int value, final CacheState state) {
		item(fromUri).progress = value;
		// Progress is stored before setItemState, so the listener can already read the new value.
		setItemState(fromUri, state);
	}

	@Override
	public synchronized String generatePath(final String fromUri) {
		// The hash keeps apart URIs that end in the same file name.
		String name = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		// Example: a URI ending in "/sura 2.mp3" keeps "sura_2.mp3" after the replace and becomes
		// <cacheDir>/<hex of hashCode>_sura_2.mp3. A URI without '/' uses the whole string, since
		// lastIndexOf gives -1. A negative hash prints as eight hex digits, and no file is
		// created.
		return new File(cacheDirPath, Integer.toHexString(fromUri.hashCode()) + "_" + name).getPath();
	}

	/** Writes the items (not the folder, which comes from the context) to a cache file. */
	final synchronized void writeTo(final DataOutputStream out) throws IOException {
		// Layout: the item count, then for each item its key, path, state name, progress and flag;
		// readFrom must read in this order. writeUTF throws when a string encodes to more than
		// 65535 bytes.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.state.name());
			out.writeInt(item.progress);
			out.writeBoolean(item.flag);
		}
	}

	/** Reads the items of a cache file written by writeTo. */
	static AudioCacheMap readFrom(final DataInputStream in) throws IOException {
		final AudioCacheMap map = new AudioCacheMap();
		// A count of zero or less reads no items; a repeated key reuses its item, so the last
		// record for it wins.
		for (int n = in.readInt(); n > 0; n--) {
			final CacheItem item = map.item(in.readUTF());
			item.path = in.readUTF();
			// An unknown state name throws IllegalArgumentException, which AudioCacheLoader
			// answers with ERROR.
			item.state = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.flag = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(final Parcel dest, final int flags) {
		// Unlike the file, the parcel carries the folder, so a copy received through an intent
		// keeps it.
		dest.writeString(cacheDirPath);
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.path);
			dest.writeString(item.state.name());
			dest.writeInt(item.progress);
			dest.writeInt(item.flag ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel in) {
			final AudioCacheMap map = new AudioCacheMap();
			// Reads in the order writeToParcel writes: folder, count, then for each item its key,
			// path, state name, progress and flag as an int.
			map.cacheDirPath = in.readString();
			for (int n = in.readInt(); n > 0; n--) {
				final CacheItem item = map.item(in.readString());
				item.path = in.readString();
				item.state = CacheState.valueOf(in.readString());
				item.progress = in.readInt();
				item.flag = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};
}
