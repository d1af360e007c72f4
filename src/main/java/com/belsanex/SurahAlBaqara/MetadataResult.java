package com.belsanex.SurahAlBaqara;

/**
 * The tags read from an audio file; a tag that is absent is null. Built by
 * {@link MetadataBuilder}.
 */
final class MetadataResult {

	private static final MetadataResult EMPTY = new MetadataBuilder().title("").artist("")
			.album("").year("").duration("").genre("").build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	MetadataResult(final String title, final String artist, final String album,
			final String year, final String duration, final String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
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
