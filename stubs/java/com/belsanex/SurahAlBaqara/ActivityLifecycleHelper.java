package com.belsanex.SurahAlBaqara;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ads glue, which is not rebuilt: the screens call it at each step of their
 * life cycle (and hand it their content layout to place ads in); here every call does nothing.
 */
final class ActivityLifecycleHelper {

	static void onCreate(Activity activity, LinearLayout contentLayout) {
	}

	static void setupLayout(Activity activity, LinearLayout contentLayout, LayoutMode mode) {
	}

	static void onStart(Activity activity) {
	}

	static void onRestart() {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
