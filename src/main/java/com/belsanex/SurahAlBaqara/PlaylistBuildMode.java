/*
 * A single mode; build() lists the asset folder only when it is set.
 */
package com.belsanex.SurahAlBaqara;

/**
 * How a {@link PlaylistBuilder} finds its tracks. AUTOMATIC: when no tracks were given, every
 * file of the playlist's asset folder becomes a track.
 */
enum PlaylistBuildMode {
	AUTOMATIC
}
