package com.belsanex.SurahAlBaqara;

import android.app.Activity;

/**
 * Stand-in for the analytics glue, which is not rebuilt: the screens start it when they are
 * created; here it tracks nothing.
 */
final class UsageTracker {

	static void start(Activity activity) {
	}
}
