/*
 * Registers as a BroadcastReceiver whose onReceive does nothing, so any broadcast it receives
 * leaves the activity unchanged.
 */
package com.belsanex.SurahAlBaqara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} for broadcasts of the {@link AudioCacheService}; it takes no action.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio162054 activity;

    /**
     * Every broadcast is accepted and ignored, so registering this receiver changes nothing in the
     * activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
