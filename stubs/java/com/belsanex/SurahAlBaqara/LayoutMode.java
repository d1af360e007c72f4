package com.belsanex.SurahAlBaqara;

/**
 * Stand-in for the ads glue's layout modes, which are not rebuilt: where ads go in a screen's
 * content layout. NONE (no ads) is the only mode used.
 */
enum LayoutMode {
	NONE
}
