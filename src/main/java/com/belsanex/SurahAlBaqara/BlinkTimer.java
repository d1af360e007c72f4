/*
 * Repeats a task every 500 ms on the main looper by having the tick post itself again after each
 * run. start and stop both remove any pending tick first, so at most one tick is ever queued.
 */
package com.belsanex.SurahAlBaqara;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between {@link #start()} and {@link #stop()};
 * the audio screen uses it to blink the current time while playback is paused.
 */
final class BlinkTimer {

	private static final long INTERVAL_MILLIS = 500L;

	/**
	 * Bound to the main looper, so the task runs on the UI thread whichever thread calls start.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			task.run();
			// The repost comes after the task runs, so a stop called from inside the task is
			// undone by it.
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	BlinkTimer(Runnable task) {
		this.task = task;
	}

	/** Starts the runs, the first half a second from now; a running timer starts over. */
	void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL_MILLIS);
	}

	void stop() {
		handler.removeCallbacks(tick);
	}
}
