/*
 * Cancels the pending track info task when the loading dialog is cancelled.
 */
package com.belsanex.SurahAlBaqara;

import android.content.DialogInterface;

/** Cancel a pending task when cancelling the loader dialog. */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
	
	final Audio162054 activity;

	CancelLoadListener(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// Nothing happens without a pending task; otherwise the task is interrupted, the load
		// ended, the task cleared and the dialog removed.
		if (activity.pendingInfoTask != null) {
			activity.pendingInfoTask.cancel(true);
			activity.finishTrackInfoLoad();
			activity.removePendingTask();
			activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
