package com.belsanex.SurahAlBaqara;

/**
 * A runnable that updates the seek bar. Starts the next iteration by posting a
 * new delayed message.
 * 
 * @see Audio162054#seekBar
 * 
 */
final class ProgressUpdater22 implements Runnable {

	final Audio162054 activity;

	ProgressUpdater22(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int position = activity.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the time text falls back to
				// 0:00.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormat.format(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				// Reschedules itself every second only while playing; once paused or stopped, the
				// loop ends.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			} else {
				// Without a seek bar, the controls are rebuilt instead.
				activity.refreshControls();
			}
		}
	}
}
