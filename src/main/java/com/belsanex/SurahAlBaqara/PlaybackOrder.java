/*
 * Two orders; Playlist.trackAt maps a play position through shuffledOrder only for SHUFFLE.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Order in which a {@link Playlist} plays its tracks: list order, or a shuffled order.
 */
enum PlaybackOrder {
	SEQUENTIAL, SHUFFLE
}
