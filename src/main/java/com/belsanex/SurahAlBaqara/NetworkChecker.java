/*
 * Static helpers that ask the ConnectivityManager for the active network on every call; only the
 * context is kept between calls.
 */
package com.belsanex.SurahAlBaqara;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device's active network can be used by the audio cache. The cache service
 * sets the context when it is created; without one every check answers false.
 */
final class NetworkChecker {

	private static Context context;

	private NetworkChecker() {
	}

	static void setContext(final Context c) {
		// The application context is kept, so a shorter-lived context passed in is not held.
		context = c.getApplicationContext();
	}

	private static NetworkInfo activeNetwork() {
		// Before setContext every check sees no network.
		if (context == null) return null;
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	/** True when there is an active network that is available. */
	static boolean isAvailable() {
		final NetworkInfo info = activeNetwork();
		// A network that is available but not yet connected answers true here, unlike isConnected.
		return info != null && info.isAvailable();
	}

	/** True when the active network is connected. */
	static boolean isConnected() {
		final NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** True when the active network is connected and is not a mobile (paid) one. */
	static boolean isDownloadAllowed() {
		final NetworkInfo info = activeNetwork();
		// Wi-Fi or any other non-mobile type passes; a connected mobile network answers false.
		return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_MOBILE;
	}
}
