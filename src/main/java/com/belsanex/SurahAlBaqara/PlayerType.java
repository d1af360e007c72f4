/*
 * A single constant, so every choice of player type is STREAM.
 */
package com.belsanex.SurahAlBaqara;

/**
 * The player implementations the audio screen can use; streaming through {@link AudioService}
 * is the only one.
 */
public enum PlayerType {
	STREAM
}
