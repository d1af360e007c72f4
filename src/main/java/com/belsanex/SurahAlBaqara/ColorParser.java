package com.belsanex.SurahAlBaqara;

import android.graphics.Color;

/**
 * Parses colour strings such as "#bebebe".
 */
final class ColorParser {

	/**
	 * The colour of "#RRGGBB", "#AARRGGBB" or a colour name; IllegalArgumentException when the
	 * string is none of these.
	 */
	static int parse(String color) {
		return Color.parseColor(color);
	}
}
