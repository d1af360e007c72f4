/*
 * Clears the activity's showingTrackInfo flag on any dialog button click, whichever button it is,
 * so track info is no longer treated as shown.
 */
package com.belsanex.SurahAlBaqara;

import android.content.DialogInterface;

/** Resets cancelable dialog states to ensure consistency. */
final class OnClickResetListener implements DialogInterface.OnClickListener {

	final Audio162054 activity;

	OnClickResetListener(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
