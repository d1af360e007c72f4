/*
 * Stopped is a new Playlist's state; the adapter colours a row only in Playing.
 */
package com.belsanex.SurahAlBaqara;

/**
 * State of the player, as the {@link AudioService} broadcasts it and a {@link Playlist} records it.
 */
enum PlaybackState {
	Stopped, Preparing, Playing, Paused
}
