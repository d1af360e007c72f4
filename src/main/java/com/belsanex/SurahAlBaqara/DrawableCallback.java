/*
 * A single-method callback that delivers one loaded Drawable.
 */
package com.belsanex.SurahAlBaqara;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable that ImageLoader loaded, on the main thread.
 */
interface DrawableCallback {

	void onDrawableLoaded(Drawable drawable);
}
