package com.belsanex.SurahAlBaqara;

import android.widget.ScrollView;

/**
 * Runnable to scroll to a previously stored position on a scroll view.
 * 
 */
final class ScrollToPositionRunnable2 implements Runnable {

	final Audio162054 activity;
	final ScrollView scrollView;

	ScrollToPositionRunnable2(final Audio162054 activity,
			final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// Restores only the vertical offset; x is always 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
