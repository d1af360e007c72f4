/*
 * Runs each download request on the IntentService's worker queue, one after another, streaming the
 * HTTP body into a ".part" file beside the target and renaming it once complete, with every stage
 * reported by a broadcast built in message(). Cancelling uses the synchronized cancelled set from
 * two threads: onStartCommand marks the URI on the main thread at once, and the copy loop of the
 * running download removes the mark between reads and stops. The queued cancel intent later
 * reaches onHandleIntent and clears any mark still left.
 */
package com.belsanex.SurahAlBaqara;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to the file TO_PATH, one download at a time, and broadcasts DOWNLOADING (at
 * the start and at each new percent, with PROGRESS), then DOWNLOADED, CANCELLED or ERROR. The
 * request sends ACCEPT_HEADER; an answer of one of UNACCEPTABLE_MIME_TYPES is refused. The data
 * goes to TO_PATH.part, which is renamed to TO_PATH only when complete. The action CANCEL with
 * FROM_URI stops the download of that URI.
 */
public class FileDownloader extends IntentService {

	private static final String CANCEL = "com.belsanex.SurahAlBaqara.FileDownloader.action.CANCEL";
	/**
	 * Every extra key is this prefix plus a name, so FROM_URI is read and sent under this string
	 * followed by "FROM_URI".
	 */
	private static final String EXTRA = "com.belsanex.SurahAlBaqara.extra.";

	/** URIs whose download is to stop; set on the main thread, read by the running download. */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// The cancel is noted at once, since the queue holds it until the running download ends.
		if (intent != null && CANCEL.equals(intent.getAction())) {
			cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
		}
		// The cancel intent still goes to the queue, and onHandleIntent clears its mark when it is
		// reached.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
		if (CANCEL.equals(intent.getAction())) {
			// Reached after the download it was meant for: a later download of the URI runs.
			cancelled.remove(fromUri);
			return;
		}
		final String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		final File target = new File(toPath);
		// An existing target without OVERWRITE is reported as DOWNLOADED straight away, with no
		// request made.
		if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
			sendBroadcast(message("DOWNLOADED", intent));
			return;
		}
		final File part = new File(toPath + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			final String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
			if (accept != null) connection.setRequestProperty("Accept", accept);
			final int code = connection.getResponseCode();
			// Only 200 counts as success; any other code becomes ERROR with a message such as
			// "HTTP 404 Not Found".
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			}
			String type = connection.getContentType();
			// Parameters and case are dropped before the check, so "Audio/MPEG; charset=x" is
			// compared as "audio/mpeg"; list entries must be lowercase and bare to match.
			type = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
			final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
			if (unacceptable != null && unacceptable.contains(type)) {
				throw new IOException("Unacceptable content type " + type);
			}
			// -1 when the server gives no length; the first broadcast then carries PROGRESS -1 and
			// no percent broadcast follows.
			final long length = connection.getContentLength();
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(part);
			boolean stopped = false;
			try {
				sendBroadcast(message("DOWNLOADING", intent).putExtra(EXTRA + "PROGRESS", length > 0 ? 0 : -1));
				final byte[] buffer = new byte[8192];
				long done = 0;
				int percent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					// The check comes after a read, so the bytes just read are dropped; remove()
					// also clears the mark, so it acts only once.
					if (cancelled.remove(fromUri)) {
						stopped = true;
						break;
					}
					out.write(buffer, 0, n);
					done += n;
					// Long arithmetic keeps done * 100 from overflowing; a broadcast goes out only
					// when the whole percent grows, e.g. with length 200000 the first 8192-byte
					// read gives 4 and the next 8, so values can be skipped.
					if (length > 0 && done * 100 / length > percent) {
						percent = (int) (done * 100 / length);
						sendBroadcast(message("DOWNLOADING", intent).putExtra(EXTRA + "PROGRESS", percent));
					}
				}
			} finally {
				// Both streams are closed whether the loop ends, breaks on a cancel or throws.
				out.close();
				in.close();
			}
			if (stopped) {
				part.delete();
				sendBroadcast(message("CANCELLED", intent));
			} else if (part.renameTo(target)) {
				sendBroadcast(message("DOWNLOADED", intent));
			} else {
				throw new IOException("Cannot write " + toPath);
			}
		} catch (IOException | RuntimeException e) {
			part.delete();
			// String.valueOf turns a null exception message into "null".
			sendBroadcast(message("ERROR", intent).putExtra(EXTRA + "ERROR_MESSAGE", String.valueOf(e.getMessage())));
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	// a broadcast with the request's FROM_URI, TO_PATH and AUTOPLAY
	private Intent message(final String what, final Intent request) {
		// The action is this prefix plus what, e.g. one ending in ".broadcast.DOWNLOADED";
		// AUTOPLAY is false when the request lacks it.
		final Intent intent = new Intent("com.belsanex.SurahAlBaqara.FileDownloader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
		intent.putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"));
		intent.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		return intent;
	}
}
