/*
 * Keeps one lazily made instance; setImage finds the position of a resource id in the typed array
 * R.array.images, queues an ImageRequest whose callback sets the view's drawable, and starts a
 * thread running the shared DrawableLoader. The pending list, cache, main-thread handler and the
 * context and array references are package-visible state that the loader works on.
 */
package com.belsanex.SurahAlBaqara;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the drawables of the typed array R.array.images off the main thread (DrawableLoader) and
 * delivers them on the main thread, keeping each loaded drawable in a cache.
 */
final class ImageLoader {

	/**
	 * Made on the first setImage call and kept for the life of the process.
	 */
	private static ImageLoader instance;

	/**
	 * Synchronized because setImage adds from the main thread while loader threads run.
	 */
	final List<ImageRequest> pending = Collections.synchronizedList(new ArrayList<ImageRequest>());
	final SparseArray<Drawable> cache = new SparseArray<Drawable>();
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak, and holding the application context, so the singleton does not keep it alive.
	 */
	final Reference<Context> contextRef;
	Reference<TypedArray> arrayRef;
	private final DrawableLoader drawableLoader = new DrawableLoader(this);

	private ImageLoader(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	/** (Re)reads the typed array; a soft reference lets it go when memory runs short. */
	void loadArray(Resources resources) {
		arrayRef = new SoftReference<TypedArray>(resources.obtainTypedArray(R.array.images));
	}

	/** Shows the drawable resId (one of R.array.images) in the view once it is loaded. */
	static void setImage(final ImageView view, Resources resources, int resId) {
		if (instance == null) {
			instance = new ImageLoader(view.getContext().getApplicationContext());
		}
		TypedArray images = resources.obtainTypedArray(R.array.images);
		// Stays -1 when resId is not in the array; with duplicates the last match wins, e.g. resId
		// at positions 2 and 5 gives 5.
		int index = -1;
		for (int i = 0; i < images.length(); i++) {
			if (images.getResourceId(i, 0) == resId) {
				index = i;
			}
		}
		// The scanned copy is recycled at once; arrayRef holds the one kept by loadArray.
		images.recycle();
		instance.pending.add(new ImageRequest(index, new DrawableCallback() {
			@Override
			public void onDrawableLoaded(Drawable drawable) {
				view.setImageDrawable(drawable);
			}
		}));
		// Each call starts a new thread, all running the same drawableLoader.
		new Thread(instance.drawableLoader).start();
	}
}
