/*
 * Each run shows or hides the current-time view according to blinkVisible and then flips the flag,
 * so repeated runs make it blink; nothing happens while the view is null.
 */
package com.belsanex.SurahAlBaqara;

import android.view.View;

/**
 * A runnable that toggles the visibility of a TextView.
 * 
 * @see Audio162054#timeCurrentView
 * 
 */
final class VisibilityBlinker implements Runnable {

	final Audio162054 activity;

	VisibilityBlinker(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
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
