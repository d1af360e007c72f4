/*
 * Instead of downloading inside the WebView, sends every download link to an app that views the
 * URL.
 */
package com.belsanex.SurahAlBaqara;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a file the page of Custompage432326 links to on to the app that views it (ACTION_VIEW).
 */
final class PageDownloadListener326 implements DownloadListener {

	final Custompage432326 activity;

	PageDownloadListener326(Custompage432326 activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		try {
			// Only the URL goes with the intent, not the MIME type or length; with no app to take
			// it, nothing happens.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
