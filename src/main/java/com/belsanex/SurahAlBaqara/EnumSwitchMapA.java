/*
 * Holds lookup tables that map each enum constant's ordinal to a small case number, used by switch
 * statements over playback order, playlist status, playback state and repeat mode. Each array is
 * sized by its enum's values() length, so any constant not listed maps to 0. Each store sits in
 * its own try block catching NoSuchFieldError, so a constant missing from the enum at run time
 * leaves just that entry at 0 while the rest still fill.
 */
package com.belsanex.SurahAlBaqara;

/** This class contains tables for enum-based switch statements. */
final class EnumSwitchMapA {
	/**
	 * Example: SEQUENTIAL's ordinal holds 1 and SHUFFLE's holds 2; any other ordinal reads 0.
	 */
	static final int[] shuffleModes = new int[PlaybackOrder.values().length];
	static final int[] playlistErrors;
	static final int[] playbackStates;
	static final int[] repeatModes;

	static {
		try {
			shuffleModes[PlaybackOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		try {
			shuffleModes[PlaybackOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		playlistErrors = new int[PlaylistStatus.values().length];
		try {
			playlistErrors[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		try {
			playlistErrors[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		try {
			playlistErrors[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		playbackStates = new int[PlaybackState.values().length];
		try {
			playbackStates[PlaybackState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		try {
			playbackStates[PlaybackState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		try {
			playbackStates[PlaybackState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		try {
			playbackStates[PlaybackState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		repeatModes = new int[RepeatMode.values().length];
		try {
			repeatModes[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		try {
			repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
		try {
			repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError e) {
			// Ignore
		}
	}
}
