package com.belsanex.SurahAlBaqara;

import android.widget.SeekBar;

final class SeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio162054 activity;

    SeekBarListenerAlt(Audio162054 audioExplorerAlt) {
        activity = audioExplorerAlt;
    }

    @Override
    public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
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
