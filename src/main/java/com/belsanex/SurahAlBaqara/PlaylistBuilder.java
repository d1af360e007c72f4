/*
 * Collects settings and four parallel track lists, then build() turns them into AudioItems, moving
 * the state from PENDING to RUNNING to FINISHED or FAILED through advance(). cancel() may come
 * from another thread at any point; because advance only moves from the expected state, a cancel
 * makes every later step fail and build() return null. A builder is single use: only the first
 * build() starts from PENDING.
 */
package com.belsanex.SurahAlBaqara;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link Playlist}. The activity builds one from its asset folder, modes and owner
 * (PlaylistBuilder(Context)); the playlist manager expands a playlist by building it again under
 * the same id and title with the tracks of the resource arrays (PlaylistBuilder(id, title)).
 * Building is also a task that can be cancelled from another thread: build() stops between
 * tracks and returns null once cancelled.
 */
final class PlaylistBuilder {

	/** Null for a builder made from an id and a title. */
	private final Context context;
	private String id;
	private String title;
	private String description;
	/** Category, language and artist, in the order given to {@link #with(String)}. */
	private final List<String> labels = new ArrayList<String>();
	/**
	 * Null unless set; only AUTOMATIC enables the asset listing.
	 */
	private PlaylistBuildMode buildMode;
	private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Read only when no title is set and a context exists.
	 */
	private String ownerClass;
	private final List<String> files = new ArrayList<String>();
	private final List<String> titles = new ArrayList<String>();
	private final List<String> descriptions = new ArrayList<String>();
	private final List<String> types = new ArrayList<String>();
	/**
	 * Volatile so the build loop sees a cancel made on another thread without locking.
	 */
	private volatile TaskState state = TaskState.PENDING;

	PlaylistBuilder(Context context) {
		this.context = context;
	}

	/** For a playlist built again under the given id (its folder) and title. */
	PlaylistBuilder(String id, String title) {
		this.context = null;
		this.id = id;
		this.title = title;
	}

	/** The asset folder of the tracks, which is also the playlist's id. */
	PlaylistBuilder setFolder(String folder) {
		id = folder;
		return this;
	}

	PlaylistBuilder setBuildMode(PlaylistBuildMode buildMode) {
		this.buildMode = buildMode;
		return this;
	}

	PlaylistBuilder setPlaybackOrder(PlaybackOrder playbackOrder) {
		this.playbackOrder = playbackOrder;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** Class name of the activity owning the playlist; without a title its label becomes the title. */
	PlaylistBuilder setOwnerClass(String ownerClass) {
		this.ownerClass = ownerClass;
		return this;
	}

	/**
	 * Adds the tracks of four string arrays of the same length: file names or URLs, titles,
	 * descriptions and type ids.
	 */
	PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes,
			int typesRes) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
				resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
	}

	PlaylistBuilder withDescription(String description) {
		this.description = description;
		return this;
	}

	/** Adds the next label of the playlist: its category, then its language, then its artist. */
	PlaylistBuilder with(String label) {
		labels.add(label);
		return this;
	}

	/** Adds tracks; arrays of different lengths make the build fail. */
	PlaylistBuilder addTracks(String[] fileNames, String[] trackTitles, String[] trackDescriptions,
			String[] typeIds) {
		if (fileNames.length != trackTitles.length || fileNames.length != trackDescriptions.length
				|| fileNames.length != typeIds.length) {
			// The tracks are not added, and FAILED makes build() return null at its first check; a
			// state other than PENDING is left as it is.
			advance(TaskState.PENDING, TaskState.FAILED);
			return this;
		}
		for (int i = 0; i < fileNames.length; i++) {
			files.add(fileNames[i]);
			titles.add(trackTitles[i]);
			descriptions.add(trackDescriptions[i]);
			types.add(typeIds[i]);
		}
		return this;
	}

	/**
	 * Returns the playlist, or null when it has no track, a track has an unknown type, the folder
	 * cannot be listed, or the build was cancelled.
	 */
	Playlist build() {
		// A second call, or a call after a failed addTracks or a cancel, gets null here.
		if (!advance(TaskState.PENDING, TaskState.RUNNING)) {
			return null;
		}
		// Each file found in the asset folder becomes an ASSET track titled with its file name and
		// an empty description; a folder that cannot be listed leaves the lists empty, so the
		// build fails below.
		if (files.isEmpty() && buildMode == PlaylistBuildMode.AUTOMATIC && context != null) {
			try {
				for (String name : context.getAssets().list(id)) {
					files.add(name);
					titles.add(name);
					descriptions.add("");
					types.add(TrackType.ASSET.id);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < files.size(); i++) {
			// Checked before each track, so a cancel stops a long list part way.
			if (isCancelled()) {
				return null;
			}
			TrackType type = TrackType.fromId(types.get(i));
			// One unknown type id fails the whole build.
			if (type == null) {
				advance(TaskState.RUNNING, TaskState.FAILED);
				return null;
			}
			items.add(new AudioItem(files.get(i), titles.get(i), descriptions.get(i), type));
		}
		if (items.isEmpty()) {
			advance(TaskState.RUNNING, TaskState.FAILED);
			return null;
		}
		// The owner activity's label becomes the title; if the activity is not found the title
		// stays null.
		if (title == null && ownerClass != null && context != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				ActivityInfo owner = packageManager.getActivityInfo(
						new ComponentName(context, ownerClass), 0);
				title = owner.loadLabel(packageManager).toString();
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Labels go in the order given: category, then language, then artist; any not given is
		// null.
		Playlist playlist = new Playlist(id, title, description, label(0), label(1), label(2), items);
		playlist.setRepeatMode(repeatMode);
		// Set while there is no current track, so SHUFFLE shuffles every index.
		playlist.setPlaybackOrder(playbackOrder);
		// A cancel made after the items were built still wins: the playlist is dropped and null
		// returned.
		return advance(TaskState.RUNNING, TaskState.FINISHED) ? playlist : null;
	}

	/** Changes the state only from the expected one, so a cancel is never overwritten. */
	private synchronized boolean advance(TaskState from, TaskState to) {
		// Example: cancel() during the loop sets CANCELLED, then advance(RUNNING, FINISHED) finds
		// no RUNNING and returns false.
		if (state != from) {
			return false;
		}
		state = to;
		return true;
	}

	private String label(int index) {
		return index < labels.size() ? labels.get(index) : null;
	}

	/** Stops the build; one that already returned its playlist counts as cancelled too. */
	synchronized void cancel() {
		// Overwrites any state, FINISHED and FAILED included, so isCancelled() turns true in every
		// case.
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
