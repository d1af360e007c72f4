/*
 * Drains the image loader's pending queue from the front. Each request is served from the cache
 * when an entry exists; otherwise its drawable is loaded from a typed array resource, cached, and
 * delivered through the loader's handler. The context and typed array are read through get() and
 * may come back null, so a lost array is loaded again.
 */
package com.belsanex.SurahAlBaqara;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoader implements Runnable {
    final ImageLoader loader;

    DrawableLoader(ImageLoader imageLoader) {
        loader = imageLoader;
    }

    @Override
    public final void run() {
        // Synchronizing on this runnable stops two runs of the same instance from draining the
        // queue at once.
        synchronized (this) {
            // The size is checked again on every pass, so requests added during the loop are also
            // handled.
            while (loader.pending.size() > 0) {
                Context context;
                TypedArray typedArray;
                ImageRequest imageRequest = loader.pending.remove(0);
                if (imageRequest != null) {
                    // Cached drawables are delivered directly, others are loaded from the typed array
                    if (loader.cache.contains(imageRequest.index) && loader.cache.get(imageRequest.index) != null) {
                        loader.handler.post(new CachedDrawableDelivery(this, imageRequest));
                    } else {
                        if (loader.contextRef != null) {
                            context = loader.contextRef.get();
                        } else {
                            context = null;
                        }
                        if (loader.arrayRef != null) {
                            typedArray = loader.arrayRef.get();
                        } else {
                            typedArray = null;
                        }
                        // If the array is gone but a context remains, the array is rebuilt from
                        // the resources and read back.
                        if (typedArray == null && context != null) {
                            loader.loadArray(context.getResources());
                            if (loader.arrayRef != null) {
                                typedArray = loader.arrayRef.get();
                            }
                        }
                        // A request needs a context, an array, and an index that is non-negative,
                        // below 16777215 and below the array's length. A request that fails any of
                        // these is dropped without a callback.
                        if (!(context == null || typedArray == null || imageRequest == null || imageRequest.index < 0 || imageRequest.index >= 16777215 || imageRequest.index >= typedArray.length())) {
                            try {
                                // A missing resource throws NotFoundException, which is caught, so
                                // the request is silently dropped. A null drawable is likewise
                                // neither cached nor delivered.
                                Drawable drawable = typedArray.getDrawable(imageRequest.index);
                                if (drawable != null) {
                                    loader.cache.put(imageRequest.index, drawable);
                                    loader.handler.post(new DrawableDelivery(this, imageRequest, drawable));
                                }
                            } catch (Resources.NotFoundException notFoundException) {
                            }
                        }
                    }
                }
            }
        }
    }
}
