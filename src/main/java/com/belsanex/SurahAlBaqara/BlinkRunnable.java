package com.belsanex.SurahAlBaqara;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio162043 activity;

    BlinkRunnable(Audio162043 audioExplorer) {
        activity = audioExplorer;
    }

    // Toggles the view's visibility on each run
    @Override
    public final void run() {
        // The flag is applied first, then flipped, so a run with blinkVisible false hides the
        // view. Nothing happens while blinkView is null.
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
