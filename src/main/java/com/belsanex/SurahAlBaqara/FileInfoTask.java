/*
 * Reads artist, album and year with MediaMetadataRetriever in doInBackground, falling back from
 * artist to album artist, and hands the MetadataResult to the listener in onPostExecute.
 * Cancelling drops the listener, so a late result is never delivered.
 */
package com.belsanex.SurahAlBaqara;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file track off the UI thread, from the URI given as the only parameter
 * (a URL of a remote file, or a file path), and reports them to the listener unless cancelled.
 * Like {@link MetadataTask}, a failed read gives MetadataResult.empty(), never null.
 */
final class FileInfoTask extends AsyncTask<String, Void, MetadataResult> implements Cancelable {

	/**
	 * Cleared by onCancelled; onPostExecute checks it as well as isCancelled().
	 */
	private MetadataListener listener;

	FileInfoTask(final MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected MetadataResult doInBackground(final String... uris) {
		// A new retriever for each run, released in the finally block on success and on failure.
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The headers form takes http URLs as well as file paths.
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			// When the artist tag is absent the album artist is used; either may still be null.
			final String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new MetadataBuilder()
					.artist(artist != null ? artist
							: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.build();
		} catch (RuntimeException e) {
			// An unreadable source (IllegalArgumentException and the like) gives the empty result.
			e.printStackTrace();
			return MetadataResult.empty();
		} finally {
			try {
				// release() is declared to throw IOException, so it is caught here and only
				// printed.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(final MetadataResult result) {
		// Both checks guard the same case: a task cancelled before its result is posted.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}
}
