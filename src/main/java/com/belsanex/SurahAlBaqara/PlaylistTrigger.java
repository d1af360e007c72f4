/*
 * Tells Playlist's next-track logic whether a move was asked for or came from the end of a track.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Why a {@link Playlist} moves to its next track: the user asked for it (MANUAL), or the playing
 * track ended (TRACK_END), in which case the repeat mode decides.
 */
enum PlaylistTrigger {
	MANUAL, TRACK_END
}
