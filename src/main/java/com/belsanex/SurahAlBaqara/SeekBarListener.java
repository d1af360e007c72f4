package com.belsanex.SurahAlBaqara;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio162043 activity;

    SeekBarListener(Audio162043 audioExplorer) {
        activity = audioExplorer;
    }

    @Override
    public final void onProgressChanged(android.widget.SeekBar seekBar,
                                        int progress, boolean fromUser) {
        // Only user drags act, so progress set from code never seeks. The time text still follows
        // the drag when canSeek() refuses the seek.
        if (fromUser && activity.audioService != null) {
            if (activity.canSeek()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeText(Audio162043.getTimeString(progress));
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
