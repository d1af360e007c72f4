/*
 * Posted to a handler to pass a newly loaded drawable, captured at construction, to the request's
 * callback; if the callback is null, nothing is delivered.
 */
package com.belsanex.SurahAlBaqara;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final DrawableLoader loader;
    final ImageRequest request;
    final Drawable drawable;

    DrawableDelivery(DrawableLoader drawableLoader, ImageRequest imageRequest, Drawable drawable) {
        loader = drawableLoader;
        request = imageRequest;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
