/*
 * Binds each row's title and description from the playlist's items, reusing the views the list
 * hands back, and reads the current index, the playlist's playback state and
 * activity.isPlayingPlaylist() to pick bold and colour. setPlaylist swaps in a new playlist and
 * asks the list to redraw.
 */
package com.belsanex.SurahAlBaqara;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of the playlist in the activity's list: each track's title and description. The
 * current track's title is bold; while the service plays this playlist, the playing track's
 * title is also coloured.
 */
final class PlaylistAdapter extends BaseAdapter {

	private final Audio162054 activity;
	/**
	 * May be null; the list is then empty.
	 */
	private Playlist playlist;
	/**
	 * Must contain the views row_title and row_description.
	 */
	private final int rowLayout;

	PlaylistAdapter(Audio162054 activity, Playlist playlist, int rowLayout) {
		this.activity = activity;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	/** The track at the position, or null when there is none. */
	@Override
	public AudioItem getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow positions, not tracks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The tag is set only when a row is inflated, so a recycled row still carries the colours
		// of its own layout.
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(rowLayout, parent, false);
			// The title's colours from the layout, restored on rows that are not playing.
			row.setTag(((TextView) row.findViewById(R.id.row_title)).getTextColors());
		}
		AudioItem item = getItem(position);
		TextView titleView = row.findViewById(R.id.row_title);
		TextView descriptionView = row.findViewById(R.id.row_description);
		boolean current = playlist.isCurrentIndex(position);
		// Colour needs all three: current track, the activity playing this playlist, and state
		// Playing; a paused current track is bold only.
		boolean playing = current && activity.isPlayingPlaylist()
				&& playlist.getPlaybackState() == PlaybackState.Playing;
		titleView.setText(item.getTitle());
		titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		if (playing) {
			titleView.setTextColor(activity.getResources().getColor(android.R.color.holo_blue_light));
		}
		else {
			// Resetting is needed because a recycled row may have been coloured for another
			// position.
			titleView.setTextColor((ColorStateList) row.getTag());
		}
		String description = item.getDescription();
		descriptionView.setText(description);
		// A null or empty description hides its view, so the row shows the title alone.
		descriptionView.setVisibility(description != null && description.length() > 0
				? View.VISIBLE : View.GONE);
		return row;
	}
}
