package com.belsanex.SurahAlBaqara;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    final Audio162043 activity;

    MetadataCancelListener(Audio162043 audioExplorer) {
        activity = audioExplorer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a metadata task this does nothing; otherwise the task is interrupted and
        // progress updates resume before dialog 3 closes.
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.startProgressUpdates();
            activity.cancelMetadataDisplay();
            activity.removeDialog(3);
        }
    }
}
