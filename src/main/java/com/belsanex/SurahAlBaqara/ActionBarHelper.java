/*
 * Looks up the id of a string-array resource by its name in the app's own package, through
 * Resources.getIdentifier.
 */
package com.belsanex.SurahAlBaqara;

import android.content.Context;

/**
 * Finds the app's resources by name, such as the string-array "list" of the navigation list.
 */
final class ActionBarHelper {

	/** The id of the string-array with the given name, or 0 when there is none. */
	int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "array", context.getPackageName());
	}
}
