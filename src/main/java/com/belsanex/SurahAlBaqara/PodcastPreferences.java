/*
 * Gives static access to the stored player type, kept under player_type as the name of a
 * PlayerType constant.
 */
package com.belsanex.SurahAlBaqara;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the player settings from the app's default shared preferences.
 */
public final class PodcastPreferences {

	/** Preference key holding a {@link PlayerType} constant name. */
	static final String PLAYER_TYPE = "player_type";

	private PodcastPreferences() {
	}

	/**
	 * Returns the stored player type, {@link PlayerType#STREAM} when none is stored.
	 */
	public static PlayerType getPlayerType(Context context) {
		// valueOf throws IllegalArgumentException if the stored string names no PlayerType
		// constant.
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PLAYER_TYPE, PlayerType.STREAM.name()));
	}
}
