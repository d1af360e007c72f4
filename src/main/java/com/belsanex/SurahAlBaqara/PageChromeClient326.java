/*
 * Grants or refuses each page location request from the activity's geolocationEnabled flag at the
 * moment it is asked.
 */
package com.belsanex.SurahAlBaqara;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Browser chrome of Custompage432326: JavaScript dialogs, and location requests answered by the
 * page's geolocationEnabled flag.
 */
final class PageChromeClient326 extends WebChromeClient {

	final Custompage432326 activity;

	PageChromeClient326(Custompage432326 activity) {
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
