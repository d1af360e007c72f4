package com.belsanex.SurahAlBaqara;

/**
 * Receives the tags read by a {@link MetadataTask} or {@link FileInfoTask}.
 */
interface MetadataListener {

	/** Called on the UI thread with the tags read, never for a cancelled read. */
	void onMetadataLoaded(MetadataResult result);
}
