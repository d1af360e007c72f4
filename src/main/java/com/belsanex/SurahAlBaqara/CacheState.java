/*
 * Saved and parcelled by name, so renaming a constant makes older cache files unreadable.
 */
package com.belsanex.SurahAlBaqara;

/**
 * State of an item of the audio cache: its download and, while it is the current track, its
 * playback.
 */
public enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
}
