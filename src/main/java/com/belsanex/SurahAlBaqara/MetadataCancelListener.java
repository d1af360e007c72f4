package com.belsanex.SurahAlBaqara;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    final Audio162054 activity;

    MetadataCancelListener(Audio162054 audioExplorer) {
        activity = audioExplorer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a pending task this does nothing; otherwise the task is interrupted and the
        // load ends before dialog 3 closes.
        if (activity.pendingInfoTask != null) {
            activity.pendingInfoTask.cancel(true);
            activity.finishTrackInfoLoad();
            activity.removePendingTask();
            activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
