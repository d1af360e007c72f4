/*
 * Runs File.delete on each path in doInBackground and records the outcomes in a boolean array.
 * onPostExecute then reports each path as deleted or failed. If the task is cancelled, AsyncTask
 * calls onCancelled instead, and every recorded path is reported as cancelled, even ones already
 * deleted.
 */
package com.belsanex.SurahAlBaqara;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then tells the callback about each path on the
 * main thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, boolean[]> {

	/** What happened to a path: deleted, not deleted because the task was cancelled, or failed. */
	interface DeleteCallback {
		void onDelete(String path);
		void onCancel(String path);
		void onError(String path);
	}

	private final DeleteCallback callback;
	private String[] paths = new String[0];

	FileDeleteTask(final DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected boolean[] doInBackground(final String... params) {
		// Kept for the main-thread callbacks; it stays empty until the background work starts, so
		// a task cancelled before that reports nothing.
		paths = params;
		final boolean[] deleted = new boolean[params.length];
		// Cancellation ends the loop early, and the paths not yet tried stay false.
		for (int i = 0; i < params.length && !isCancelled(); i++) {
			deleted[i] = new File(params[i]).delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(final boolean[] deleted) {
		for (int i = 0; i < paths.length; i++) {
			if (deleted[i]) {
				callback.onDelete(paths[i]);
			} else {
				callback.onError(paths[i]);
			}
		}
	}

	@Override
	protected void onCancelled() {
		for (String path : paths) {
			callback.onCancel(path);
		}
	}
}
