/*
 * Holds a drawable's position in R.array.images, -1 when none matched, and the callback that is
 * given the loaded drawable.
 */
package com.belsanex.SurahAlBaqara;

/**
 * A request to ImageLoader: the index of a drawable in its typed array and who gets it.
 */
final class ImageRequest {

	final int index;
	final DrawableCallback callback;

	ImageRequest(int index, DrawableCallback callback) {
		this.index = index;
		this.callback = callback;
	}
}
