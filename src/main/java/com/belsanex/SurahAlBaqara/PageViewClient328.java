/*
 * Sets the activity's showProgress flag and loading indicator at the start of each page load and
 * clears them at its end, and keeps http, https and file links inside the WebView.
 */
package com.belsanex.SurahAlBaqara;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the refresh spinner of Custompage432328 while a page loads. Web and asset links open in
 * the page; other links (mail, phone, market...) are handed on with an ACTION_VIEW intent.
 */
final class PageViewClient328 extends WebViewClient {

	final Custompage432328 activity;

	PageViewClient328(Custompage432328 activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.showProgress = true;
		activity.showLoading();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.showProgress = false;
		activity.hideLoading();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the URL itself; the test is case-sensitive, so
		// "HTTP:" goes to the intent below.
		if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
			return false;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
		// True in every other case, so the WebView never loads the link, even when no app handled
		// it.
		return true;
	}
}
