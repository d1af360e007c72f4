/*
 * Called by AudioCacheMap.setItemState while the map's lock is held.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Told by an {@link AudioCacheStore} whenever the state of one of its items is set.
 */
public interface CacheListener {
	void onStateChanged(String fromUri, CacheState state);
}
