/*
 * Sets the seek bar and current-time text from the player position. While playing, it posts the
 * activity's progressUpdater again after 1000 ms, so the updates stop once playback stops. A
 * position of -1 is still set as progress but shown as 0:00. Without a seek bar it refreshes the
 * controls instead.
 */
package com.belsanex.SurahAlBaqara;

final class ProgressUpdater implements Runnable {
    final Audio162054 activity;

    ProgressUpdater(Audio162054 audioExplorer) {
        activity = audioExplorer;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentPosition = activity.audioService.getPosition();
                if (currentPosition != -1) {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime(TimeFormat.format(currentPosition));
                } else {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                activity.refreshControls();
            }
        }
    }
}
