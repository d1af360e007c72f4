/*
 * Collects the static helpers the screens call while setting up their action bar and menu.
 * setupActionBar fills the list navigation with the screen titles and starts the screen that is
 * chosen. applyTheme and updateActionBar mark the current screen's entry, and handleMenuItem opens
 * the About dialog. Screens are matched by class against SCREENS, so that list must keep the order
 * of the titles in the string array.
 */
package com.belsanex.SurahAlBaqara;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;
import java.util.List;

/**
 * The shell shared by the app's screens: the action bar's navigation list over the screens, the
 * About item of the default options menu and the app name used in share texts.
 */
final class ShareHelper {

	/** The screens, in the order of their titles in the string-array "list". */
	private static final List<Class<?>> SCREENS = Arrays.<Class<?>> asList(Audio162054.class,
			Custompage432326.class, Custompage432328.class);

	/** The theme the manifest gives the activity (or the application's theme). */
	static int getThemeId(Activity activity) {
		// NameNotFoundException arises when the component is not found in the manifest; the
		// application's theme is used then.
		try {
			return activity.getPackageManager()
					.getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return activity.getApplicationInfo().theme;
		}
	}

	/**
	 * Shows the screens' titles (the string-array listId) as the action bar's navigation list.
	 * Choosing an entry starts that screen unless it is the current one; the title shows only
	 * when showTitle is set.
	 */
	static void setupActionBar(final ActionBar actionBar, boolean showTitle, int listId) {
		// The themed context may wrap the activity; getActivity unwraps it when an entry is
		// picked.
		final Context context = actionBar.getThemedContext();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, listId,
				R.layout.sherlock_spinner_item);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				Activity activity = getActivity(context);
				// Picking the entry of the screen already shown starts nothing, so selecting a
				// screen's own entry never opens a second copy of it.
				if (SCREENS.get(position) == activity.getClass()) {
					return false;
				}
				activity.startActivity(new Intent(activity, SCREENS.get(position)));
				return true;
			}
		});
	}

	/** Selects the activity's own entry in the navigation list. The theme is the manifest's. */
	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		// The position is the activity class's index in SCREENS, for example 1 for
		// Custompage432326; themeId is not consulted.
		actionBar.setSelectedNavigationItem(SCREENS.indexOf(activity.getClass()));
	}

	/**
	 * Selects the screen's own entry again when it starts, as the list still shows the screen
	 * that was chosen from it.
	 */
	static void updateActionBar(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			// A screen without an action bar gets nothing selected.
			applyTheme(getActivity(actionBar.getThemedContext()), actionBar, themeId);
		}
	}

	/** Handles the items of the default options menu: About shows dialog 0. */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			// showDialog(0) has the activity build the dialog in its onCreateDialog for id 0.
			activity.showDialog(0);
			return true;
		}
		return false;
	}

	/** The name shared texts give the app; one name serves every theme. */
	static String getAppName(Activity activity, int themeId) {
		return activity.getString(R.string.app_name);
	}

	/** The activity behind the action bar's (possibly themed) context. */
	private static Activity getActivity(Context context) {
		// Peels off ContextWrapper layers, such as a theme wrapper around the activity, until the
		// activity itself is reached; an activity must lie beneath.
		while (!(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}
}
