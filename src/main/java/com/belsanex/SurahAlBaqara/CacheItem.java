/*
 * Holds one cache entry's mutable fields, which AudioCacheMap writes directly under its own lock
 * and serializes in the order path, state, progress, flag.
 */
package com.belsanex.SurahAlBaqara;

/**
 * One entry of the audio cache: the path of its file, its state, the download progress and the
 * flag that marks the file as downloaded.
 */
public final class CacheItem {

	CacheState state = CacheState.NONE;
	String path = "";
	int progress;
	boolean flag;

	/** A new item that is in no cache. */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public CacheState getState() {
		return state;
	}

	/** True when the item's file has been downloaded. */
	public boolean isFlagged() {
		return flag;
	}
}
