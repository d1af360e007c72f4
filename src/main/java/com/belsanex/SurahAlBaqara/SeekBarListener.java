package com.belsanex.SurahAlBaqara;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio162054 activity;

    SeekBarListener(Audio162054 audioExplorer) {
        activity = audioExplorer;
    }

    @Override
    public final void onProgressChanged(android.widget.SeekBar seekBar,
                                        int progress, boolean fromUser) {
        // Only user drags act, so progress set from code never seeks. The time text still follows
        // the drag when isPlayingPlaylist() refuses the seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(
            android.widget.SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(
            android.widget.SeekBar seekbar) {
    }
}
