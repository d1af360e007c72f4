/*
 * Hosts a second web page screen in a WebView under an action bar and passes lifecycle events to
 * ActivityLifecycleHelper. onCreate applies the theme and action bar, then configures JavaScript,
 * storage, zoom and download handling. The first page comes from an intent extra, from saved state
 * or from a resource URL, in that order. The options menu provides refreshItem for the spinner and
 * a reload action. onPause and onResume pause and resume the WebView and cookie syncing, which
 * depends on the cookie manager set up in onCreate.
 */
package com.belsanex.SurahAlBaqara;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage432328 extends SherlockActivity {

	/**
	 * -1 stands for not yet chosen; onCreate fills it from ShareHelper.getThemeId, and onStart
	 * reuses it.
	 */
	int theme = -1;
	/**
	 * Stays null until the menu is built; the loading methods check for this and do nothing.
	 */
	private MenuItem refreshItem;
	private int currentApiVersion = -1;
	private static ActionBarHelper resourceLoader = new ActionBarHelper();
	
	WebView webView;
	boolean enabledFlag = true;
	/**
	 * If true when the menu is created, the refresh item shows the progress view at once.
	 */
	boolean showProgress = false;
	boolean geolocationEnabled = false;
	/**
	 * Controls zoom controls, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;
	
	protected final void showLoading() {
		if (refreshItem != null) {
			// The progress layout replaces the refresh button; hideLoading restores it by setting
			// the action view to null.
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideLoading() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs to run before the findViewById calls, which look up views in this layout.
		setContentView(R.layout.custompage432328);
		
		if (theme == -1) {
			theme = ShareHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, resourceLoader.getResourceId(this, "list"));
			ShareHelper.applyTheme(this, actionBar, theme);
		}

		// Creating the instance here lets onPause and onResume fetch it with getInstance.
		@SuppressWarnings("deprecation")
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient328(this));
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageViewClient328(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		
		String databasePath = "/data/data/" + this.getPackageName()
				+ "/databases/";
		webView.getSettings().setDatabasePath(databasePath);

		webView.getSettings().setDomStorageEnabled(true);

		// setPluginState is available from API 8 (FROYO) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);

		webView.getSettings().setSupportZoom(zoomEnabled);

		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new PageDownloadListener328(this));

		String navigationPage = "";

		Intent i = getIntent();
		if (i != null) {
			navigationPage = i.getStringExtra("com.belsanex.SurahAlBaqara.NAVIGATION_PAGE");
		}

		if ((navigationPage != null) && (!navigationPage.equals(""))) {
			String navigationURL = "file:///android_asset/Custompage432328"
					+ navigationPage;
			webView.loadUrl(navigationURL);
		} else if (savedInstanceState != null) {
			// Restores the history saved in onSaveInstanceState.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(this.getString(R.string.Custompage432328_webview_content));
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityLifecycleHelper.setupLayout(this, layout, LayoutMode.NONE);

		UsageTracker.start(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			// Only id 0 builds the about dialog; other ids use the default handling.
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);

		// Held so showLoading and hideLoading can swap this item's view later.
		refreshItem = menu.findItem(R.id.refresh);

		if ((refreshItem != null) && (showProgress)) {
			showLoading();
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);		
		super.onDestroy();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back goes to the previous page while the WebView has one; otherwise the activity handles
		// the key as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		boolean handled = true;

		switch (mi.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			break;
		default:
			// Anything but refresh is offered to ShareHelper, then to the superclass if
			// ShareHelper leaves it unhandled.
			handled = ShareHelper.handleMenuItem(this, mi);
			if (!handled) {
				handled = super.onOptionsItemSelected(mi);
			}
			break;
		}

		return handled;
	}
	
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);		
		super.onPause();

		// Done after the activity pauses; onResume does the reverse, resuming the WebView before
		// the helper.
		invokeWebViewMethod("onPause");

		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		cookieSyncManager.stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		cookieSyncManager.startSync();

		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView history into the same bundle onCreate restores from.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		// Reapplies the theme to the action bar on every start, not only at creation.
		ShareHelper.updateActionBar(getSupportActionBar(), theme);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		ActivityLifecycleHelper.onStop(this);
	}
	
	// Calls a no-argument WebView method by reflection, ignoring it where unavailable.
	private void invokeWebViewMethod(String webViewMethodName) {
		if (webView != null) {
			try {
				// Only public methods are found, so a name this WebView lacks throws
				// NoSuchMethodException and nothing is invoked.
				Method method = WebView.class.getMethod(webViewMethodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
}
