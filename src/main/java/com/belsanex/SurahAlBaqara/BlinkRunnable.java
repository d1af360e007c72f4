package com.belsanex.SurahAlBaqara;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio162054 activity;

    BlinkRunnable(Audio162054 audioExplorer) {
        activity = audioExplorer;
    }

    // Toggles the view's visibility on each run
    @Override
    public final void run() {
        // The flag is applied first, then flipped, so a run with blinkVisible false hides the
        // view. Nothing happens while timeCurrentView is null.
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
