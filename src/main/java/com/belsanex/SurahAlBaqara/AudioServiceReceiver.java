/*
 * Turns AudioService broadcasts into updates of the Audio162054 screen. The state drives the
 * play/pause buttons, seek bar and blinking time; a seek moves the bar and time; the now-playing
 * text and errors set the title. It reads and writes the activity's fields directly from
 * onReceive, which runs on the main thread. Everything is skipped unless the activity reports that
 * its own playlist is playing.
 */
package com.belsanex.SurahAlBaqara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from {@link AudioService} about playback state, position, the title of the
 * track playing and errors.
 */
public class AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The screen this receiver updates; it is fixed at construction.
     */
    final Audio162054 activity;

    public AudioServiceReceiver(Audio162054 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is ignored unless the service plays this activity's playlist, so events
        // from another list never touch these controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.belsanex.SurahAlBaqara.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.STATE");
                // The STATE extra must hold a PlaybackState name; a missing or unknown name makes
                // valueOf throw.
                PlaybackState state = PlaybackState
                        .valueOf(stateName);
                // Each case sets the buttons and the time blinking for its state; Playing and
                // Preparing stop any blinking that Paused started.
                switch (state) {
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // Stopped clears the title unless it already shows the no_track text.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Paused makes the current time blink until playing or stopping resumes normal
                    // display.
                    activity.startTimeBlinking();
                    break;

                case Preparing:
                    if (activity.audioService != null) {
                        // The title is read from the service rather than from the intent, because
                        // STATE_CHANGED carries only the state and the player type.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    if (activity.seekBar != null) {
                        // A new track starts at zero, so the bar and time are reset before the
                        // player reports any position.
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;

                default:
                    break;
                }
                // Rows are redrawn after every state change so that they show the playing track.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.belsanex.SurahAlBaqara.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION counts as 0; the value is in milliseconds, as
                    // AudioService.seekTo sends it, and the seek bar's progress is set in those
                    // same units.
                    int seekPosition = intent.getIntExtra("com.belsanex.SurahAlBaqara.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormat.format(seekPosition));
                }
            }
            else if ("com.belsanex.SurahAlBaqara.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While stopped, any other text is replaced with ""
                // unless the title already shows no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                // The chosen text goes through setTrackTitle, so it is what statusText is compared
                // with later.
                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.belsanex.SurahAlBaqara.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do for a track change
            }
            else if ("com.belsanex.SurahAlBaqara.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.ERROR_MESSAGE");
                // The error message takes the place of the track title.
                if (errorMessage != null) {
                    // A null message leaves the title as it was.
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
