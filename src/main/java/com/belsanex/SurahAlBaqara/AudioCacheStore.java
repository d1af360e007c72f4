/*
 * Contract for a URI-keyed audio cache, implemented by AudioCacheMap there: setters create missing
 * items, getters answer unknown URIs with empty values, and setItemState notifies the registered
 * CacheListener.
 */
package com.belsanex.SurahAlBaqara;

/**
 * An audio cache: items keyed by the URI they are downloaded from.
 */
public interface AudioCacheStore {
	void setCacheListener(CacheListener listener);
	boolean hasItem(String fromUri);
	boolean isDownloaded(String fromUri);
	CacheItem getCacheItem(String fromUri);
	void setItemPath(String fromUri, String toPath);
	String getItemFileName(String fromUri);
	/** Folder the downloaded files go to. */
	String getCacheDirPath();
	String getFilePath(String fromUri);
	CacheState getStatus(String fromUri);
	void setItemState(String fromUri, CacheState state);
	void setItemFlag(String fromUri, boolean flag);
	void setProgress(String fromUri, int value);
	void setProgressState(String fromUri, int value, CacheState state);
	/** A path in the cache folder for the file of the given URI. */
	String generatePath(String fromUri);
}
