/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the shown time.
 */
package com.belsanex.SurahAlBaqara;

import android.widget.SeekBar;

final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio162054 activity;

	PlaybackSeekBarListener(final Audio162054 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		// Progress set from code is ignored; the time label updates whenever the service exists,
		// but the seek happens only when isPlayingPlaylist returns true.
		if (fromUser) {
			if (activity.audioService != null) {
				if (activity.isPlayingPlaylist()) {
					activity.audioService.seekTo(progress);
				}
				activity.setCurrentTime(TimeFormat.format(progress));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
