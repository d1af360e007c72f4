/*
 * Removes the track info loading dialog and shows a long toast saying the track info could not be
 * loaded.
 */
package com.belsanex.SurahAlBaqara;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Audio162054 activity;

	TrackInfoErrorRunnable(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
