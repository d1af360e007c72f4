/*
 * Posted to a handler to pass a drawable that is already in the image cache to the request's
 * callback. The cache is looked up again when it runs, and nothing is delivered if the callback is
 * null or the entry is gone.
 */
package com.belsanex.SurahAlBaqara;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable {
    final DrawableLoader loader;
    final ImageRequest request;

    CachedDrawableDelivery(DrawableLoader drawableLoader, ImageRequest imageRequest) {
        loader = drawableLoader;
        request = imageRequest;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            Drawable drawable = loader.loader.cache.get(request.index);
            if (drawable != null) {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
