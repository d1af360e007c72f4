package com.belsanex.SurahAlBaqara;

/**
 * Stand-in for the analytics glue's app information, which is not rebuilt: the about dialog
 * loads it before it hides the analytics notice; here there is nothing to load.
 */
final class AppInfo {

	static void load() {
	}
}
