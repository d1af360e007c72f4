/*
 * Lists the repeat modes that a Playlist applies when a track ends.
 */
package com.belsanex.SurahAlBaqara;

/**
 * What a {@link Playlist} plays when a track ends: the next track until the last (OFF), the same
 * track again (ONE_TRACK), or the next track, starting over after the last (ALL_TRACKS).
 */
enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
