/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, so track info is no
 * longer treated as showing.
 */
package com.belsanex.SurahAlBaqara;

import android.content.DialogInterface;

/** Resets cancelable dialog states to ensure consistency. */
final class OnCancelResetListener implements DialogInterface.OnCancelListener {

	final Audio162054 activity;

	OnCancelResetListener(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
