package com.belsanex.SurahAlBaqara;

/**
 * Collects tags one by one and builds a {@link MetadataResult}; each setter returns the builder.
 */
final class MetadataBuilder {

	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	MetadataBuilder title(final String title) {
		this.title = title;
		return this;
	}

	MetadataBuilder artist(final String artist) {
		this.artist = artist;
		return this;
	}

	MetadataBuilder album(final String album) {
		this.album = album;
		return this;
	}

	MetadataBuilder year(final String year) {
		this.year = year;
		return this;
	}

	MetadataBuilder duration(final String duration) {
		this.duration = duration;
		return this;
	}

	MetadataBuilder genre(final String genre) {
		this.genre = genre;
		return this;
	}

	MetadataResult build() {
		return new MetadataResult(title, artist, album, year, duration, genre);
	}
}
