/*
 * Scrolls the given scroll view to the activity's trackInfoScrollY with a horizontal offset of 0.
 * The value is read when the runnable runs, not when it is created.
 */
package com.belsanex.SurahAlBaqara;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio162054 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio162054 audioExplorer,
                                             ScrollView scrollView2) {
        activity = audioExplorer;
        scrollView = scrollView2;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
