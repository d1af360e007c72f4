/*
 * Fetches a Shoutcast server's status line on the AsyncTask background thread and delivers it to a
 * PlaybackListener2 on the UI thread. doInBackground derives the status URL from the stream URL,
 * read downloads the page and parse turns it into a TrackData. Along the way it records streamUrl
 * and errorCode for onPostExecute, which reports either the data or the error. Cancelling drops
 * the listener, so a late result reaches nobody.
 */
package com.belsanex.SurahAlBaqara;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status of a live stream off the UI thread. The only parameter is the stream's URL;
 * the status comes from the Shoutcast v1 page /7.html of the same server, whose body is
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 * Unless cancelled, the listener gets onTrackReady with the status; on failure it first gets
 * onPlaybackError with the stream URL and an error code, then onTrackReady with
 * TrackData.empty(), so the request ends either way.
 */
final class StreamInfoTask extends AsyncTask<String, Void, TrackData> implements Cancelable {

	/** Error code: the status page could not be fetched (no connection, no answer, not 200). */
	static final int ERROR_NOT_READ = -1;

	/** Error code: the server answered, but not with a status line. */
	static final int ERROR_NOT_PARSED = -3;

	/**
	 * Cleared on cancel; used only in the UI-thread callbacks.
	 */
	private PlaybackListener2 listener;
	private String streamUrl;
	/**
	 * Stays 0 until a failure sets one of the two codes; read only when the result is null.
	 */
	private int errorCode;

	StreamInfoTask(final PlaybackListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackData doInBackground(final String... urls) {
		streamUrl = urls[0];
		final String body;
		try {
			final URL stream = new URL(streamUrl);
			// Keeps the protocol, host and port and replaces the path and query with /7.html; a
			// port of -1, meaning none was given, makes the new URL use the protocol's default
			// port.
			body = read(new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html"));
		} catch (IOException e) {
			errorCode = ERROR_NOT_READ;
			return null;
		}
		final TrackData trackData = parse(body);
		if (trackData == null) {
			errorCode = ERROR_NOT_PARSED;
		}
		return trackData;
	}

	private static String read(final URL page) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) page.openConnection();
		try {
			// A Shoutcast v1 server sends its stream instead of 7.html to clients that are not
			// browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Failing to connect makes getResponseCode throw IOException, which takes the same
			// ERROR_NOT_READ path.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + page);
			}
			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The markup is dropped and the remaining text split at its first six commas (a song title
	 * may hold commas). Null when there are fewer than seven fields or a count is not a number.
	 */
	private static TrackData parse(final String body) {
		// For example, "<body>3,1,10,100,5,128,Artist - Song, Live</body>" loses its tags and
		// splits into six counts plus "Artist - Song, Live", the limit of 7 keeping the title's
		// comma.
		final String[] fields = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// A page with fewer than six commas, such as an error page, gives fewer fields.
		if (fields.length < 7) {
			return null;
		}
		final int[] numbers = new int[6];
		try {
			for (int i = 0; i < 6; i++) {
				numbers[i] = Integer.parseInt(fields[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// The title keeps any spaces inside it; only the ends of the whole text were trimmed.
		return new TrackData(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4],
				numbers[5], fields[6]);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls onCancelled on the UI thread instead of onPostExecute; clearing the
		// listener also drops this task's reference to it.
		listener = null;
	}

	@Override
	protected void onPostExecute(final TrackData trackData) {
		if (isCancelled() || listener == null) {
			return;
		}
		if (trackData != null) {
			listener.onTrackReady(trackData);
		} else {
			// The error comes first, and onTrackReady then follows, so a listener waiting for
			// onTrackReady still gets it.
			listener.onPlaybackError(streamUrl, errorCode);
			listener.onTrackReady(TrackData.empty());
		}
	}
}
