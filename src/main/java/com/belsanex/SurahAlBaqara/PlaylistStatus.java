/*
 * Lists the phases and outcomes of the playlist manager's loads, expansions and saves; a
 * constant's name travels as the STATUS extra of the ERROR broadcast and is turned back into the
 * constant with valueOf.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Status of the playlist manager ({@link Audio162054_PlaylistManager}): the work it does (LOADING,
 * EXPANDING, SAVING) and how it ended. A load ends FRESH (young enough and read), STALE (too
 * old), NOT_FOUND, ERROR_LOADING or CANCELLED_LOADING; an expansion EXPANDED, ERROR_EXPANDING
 * or CANCELLED_EXPANDING; a save SAVED or ERROR_SAVING. UNKNOWN: nothing done yet.
 */
enum PlaylistStatus {
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
