/*
 * Grants or refuses each page location request from the activity's geolocationEnabled flag at the
 * moment it is asked.
 */
package com.belsanex.SurahAlBaqara;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Browser chrome of Custompage432328: JavaScript dialogs, and location requests answered by the
 * page's geolocationEnabled flag.
 */
final class PageChromeClient328 extends WebChromeClient {

	final Custompage432328 activity;

	PageChromeClient328(Custompage432328 activity) {
		this.activity = activity;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// The last argument false means the answer is not remembered, so every request reads the
		// flag again.
		callback.invoke(origin, activity.geolocationEnabled, false);
	}
}
