/*
 * Setters store artist, album and year and return the builder for chaining; build() passes the
 * three to a new MetadataResult.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Collects tags one by one and builds a {@link MetadataResult}; each setter returns the builder.
 * Title, duration and genre are taken but not kept: the track info dialog shows the item's own
 * title and none of the other two.
 */
final class MetadataBuilder {

	private String artist;
	private String album;
	private String year;

	/**
	 * Ignored, so chains that pass a title still build.
	 */
	MetadataBuilder title(final String title) {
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
		return this;
	}

	MetadataBuilder genre(final String genre) {
		return this;
	}

	MetadataResult build() {
		// Tags never set stay null in the result, unlike empty(), whose tags are "".
		return new MetadataResult(artist, album, year);
	}
}
