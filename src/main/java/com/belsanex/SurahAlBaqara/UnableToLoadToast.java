/*
 * Closes the getting-track-info dialog and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.belsanex.SurahAlBaqara;

import android.widget.Toast;

final class UnableToLoadToast implements Runnable {
    final Audio162054 activity;

    UnableToLoadToast(Audio162054 audioExplorer) {
        activity = audioExplorer;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio162054.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
