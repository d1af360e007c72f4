/*
 * Gives the activity a receiver for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService;
 * its handler leaves the activity unchanged.
 */
package com.belsanex.SurahAlBaqara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from {@link SetRingtoneService} about the result of setting a ringtone;
 * it takes no action.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {

    final Audio162054 activity;

    public SetRingtoneReceiver(Audio162054 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions registered in onStart reach this method, but neither leads to any change in
        // the activity.
    }
}
