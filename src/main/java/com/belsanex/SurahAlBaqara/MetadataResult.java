/*
 * Immutable holder of artist, album and year; empty() returns one shared instance for reads that
 * failed.
 */
package com.belsanex.SurahAlBaqara;

/**
 * The tags of an audio file that the track info dialog shows; a tag that is absent is null. Built
 * by {@link MetadataBuilder}.
 */
final class MetadataResult {

	/**
	 * Tags are "" rather than null, so a failed read differs from a tag that is missing.
	 */
	private static final MetadataResult EMPTY = new MetadataResult("", "", "");

	final String artist;
	final String album;
	final String year;

	MetadataResult(final String artist, final String album, final String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** The result of a read that found nothing: every tag is "". */
	static MetadataResult empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
