/*
 * Persists a playlist between runs. write puts its id, texts, current index, tracks and the write
 * time into one JSON object, stored as UTF-8 in a private file. read parses that file, rebuilds
 * the list with PlaylistBuilder and restores the index and time, after which createPlaylist hands
 * the list out. Both methods move state from RUNNING to FINISHED or FAILED, and every failure
 * reaches the caller as an IOException.
 */
package com.belsanex.SurahAlBaqara;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a {@link Playlist} with the time of writing as a JSON file in the app's private files,
 * and reads it back. The playlist manager may cancel a read from another thread through
 * {@link #state}; the read then stops without a playlist.
 */
final class PlaylistStore {

	/**
	 * Volatile so that a CANCELLED set on another thread is seen by the two checks in read.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the playlist was written, in milliseconds since the epoch. */
	long timestampMillis;
	/** The playlist to write, or the one read. */
	private Playlist playlist;

	PlaylistStore() {
	}

	PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Writes the playlist and the current time to the private file of the given name. */
	void write(Context context, String name) throws IOException {
		state = TaskState.RUNNING;
		try {
			// The stamp is the time of this write; read restores it, so the age of the file can be
			// judged later.
			timestampMillis = System.currentTimeMillis();
			JSONObject json = new JSONObject();
			json.put("timestampMillis", timestampMillis);
			json.put("id", playlist.getId());
			// JSONObject.put with a null value removes the key instead of storing it, so absent
			// texts are written as JSON null; string() turns them back into null on reading.
			json.put("title", orNull(playlist.getTitle()));
			json.put("description", orNull(playlist.getDescription()));
			json.put("category", orNull(playlist.getCategory()));
			json.put("language", orNull(playlist.getLanguage()));
			json.put("artist", orNull(playlist.getArtist()));
			json.put("currentIndex", playlist.getCurrentIndex());
			JSONArray tracks = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				tracks.put(new JSONObject()
						.put("uri", item.getUri())
						.put("title", orNull(item.getTitle()))
						.put("description", orNull(item.getDescription()))
						.put("type", item.getTrackType().id));
			}
			json.put("tracks", tracks);
			// The whole document is built before the file is opened, so a JSONException leaves any
			// earlier file untouched; MODE_PRIVATE replaces the file's contents rather than
			// appending.
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
			state = TaskState.FINISHED;
		}
		catch (JSONException e) {
			state = TaskState.FAILED;
			// Wrapped so that callers deal with one exception type.
			throw new IOException(e);
		}
		catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * Reads the playlist from the private file of the given name. Throws FileNotFoundException
	 * when there is no such file, and IOException when it cannot be read as a playlist.
	 */
	void read(Context context, String name) throws IOException {
		// A cancel made before the read starts leaves state CANCELLED and playlist as it was.
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = context.openFileInput(name);
			try {
				byte[] buffer = new byte[8192];
				// The whole file is gathered in memory in 8 KB chunks before parsing.
				for (int count; (count = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, count);
				}
			}
			finally {
				in.close();
			}
			// Checked again after the file I/O, so a cancel made while reading skips the parsing.
			if (isCancelled()) {
				return;
			}
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			// getJSONArray, getString, getInt and getLong throw JSONException for a missing key,
			// which ends the read as FAILED; only texts read through string() may be absent or
			// null.
			JSONArray tracks = json.getJSONArray("tracks");
			String[] files = new String[tracks.length()];
			String[] titles = new String[files.length];
			String[] descriptions = new String[files.length];
			String[] types = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				JSONObject track = tracks.getJSONObject(i);
				files[i] = track.getString("uri");
				titles[i] = string(track, "title");
				descriptions[i] = string(track, "description");
				types[i] = track.getString("type");
			}
			Playlist read = new PlaylistBuilder(json.getString("id"), string(json, "title"))
					.withDescription(string(json, "description"))
					.with(string(json, "category"))
					.with(string(json, "language"))
					.with(string(json, "artist"))
					.addTracks(files, titles, descriptions, types)
					.build();
			// The builder returns null for data it cannot make into a playlist.
			if (read == null) {
				throw new IOException("Not a playlist: " + name);
			}
			read.setCurrentIndex(json.getInt("currentIndex"));
			timestampMillis = json.getLong("timestampMillis");
			// playlist is set only after everything has parsed, so a failed read keeps the
			// previous value.
			playlist = read;
			state = TaskState.FINISHED;
		}
		catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** The playlist read, or null when none was read. */
	Playlist createPlaylist(Context context) {
		// The context is not used; the result is null after a cancelled or failed read on a store
		// built without a playlist.
		return playlist;
	}

	private static Object orNull(String value) {
		return value == null ? JSONObject.NULL : value;
	}

	private static String string(JSONObject json, String key) throws JSONException {
		// isNull is true both for a missing key and for a stored JSON null.
		return json.isNull(key) ? null : json.getString(key);
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isFailed() {
		return state == TaskState.FAILED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}
}
