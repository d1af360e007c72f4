/*
 * Shows web content in a WebView inside an action-bar activity and passes each lifecycle step to
 * ActivityLifecycleHelper. onCreate sets up the theme, the action bar and the WebView settings. It
 * then picks the first page from an intent extra, from saved state or from a string resource;
 * onSaveInstanceState writes that saved state. The options menu, built later, supplies refreshItem
 * for the loading spinner and a refresh action that reloads the page. onPause and onResume pause
 * and resume the WebView and cookie syncing, using the cookie manager created in onCreate.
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

public class Custompage432326 extends SherlockActivity {
	
	/**
	 * -1 means no theme has been chosen yet; onCreate replaces it with ShareHelper.getThemeId, and
	 * onStart passes the same value on each start.
	 */
	int theme = -1;
	/**
	 * Null until onCreateOptionsMenu runs, so showLoading and hideLoading do nothing before the
	 * menu exists.
	 */
	private MenuItem refreshItem;
	private int currentApiVersion = -1;	
	private static ActionBarHelper resourceLoader = new ActionBarHelper();

	
	WebView webView;
	boolean enabledFlag = true;
	/**
	 * When true at menu creation, the refresh item starts out as a spinner.
	 */
	boolean showProgress = false;
	boolean geolocationEnabled = false;
	/**
	 * One switch drives four settings in onCreate: zoom controls, zoom support, overview mode and
	 * wide viewport.
	 */
	private boolean zoomEnabled = true;
	
	protected final void showLoading() {
		if (refreshItem != null) {
			// Swapping in the progress layout turns the refresh button into a spinner; hideLoading
			// passes null to bring back the plain item.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideLoading() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this)	;

		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before findViewById below, which looks up webView1 and contentLayout in this
		// layout.
		setContentView(R.layout.custompage432326);
		
		if (theme == -1) {
			theme = ShareHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, resourceLoader.getResourceId(this, "list"));
			ShareHelper.applyTheme(this, actionBar, theme);
		}
		
		// The instance created here is what CookieSyncManager.getInstance returns in onPause and
		// onResume; those calls need it to exist first.
		@SuppressWarnings("deprecation")
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient326(this));
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new PageViewClient326(this));
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
		webView.getSettings().setDatabaseEnabled(true);
		
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		
		webView.getSettings().setDomStorageEnabled(true);
		
		// Plugin state exists from API 8 (FROYO) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);

		webView.getSettings().setSupportZoom(zoomEnabled);

		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new PageDownloadListener326(this));
		
		
		String navigationPage = "";
		
		Intent i = getIntent();
		if (i != null) {
			navigationPage = i.getStringExtra("com.belsanex.SurahAlBaqara.NAVIGATION_PAGE");
		}
		
		if ((navigationPage != null) && (!navigationPage.equals(""))) {
			String navigationURL = "file:///android_asset/Custompage432326" + navigationPage;
			webView.loadUrl(navigationURL);			
		} else if (savedInstanceState != null) {
			// Brings back the history that onSaveInstanceState wrote.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(this.getString(R.string.Custompage432326_webview_content));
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
			// Id 0 is the about dialog; every other id gets the default handling.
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

	    // Kept so showLoading and hideLoading can change this item later.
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
		
	    // Back steps through the WebView's history first; only when there is no earlier page does
	    // the activity handle the key. This relies on webView having been set in onCreate.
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
			// Items other than refresh go to ShareHelper first; only the ones it leaves unhandled
			// reach the superclass.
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
		
		// The WebView pauses after the activity; onResume resumes them in the opposite order.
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
		// Stores the WebView's history in the bundle that onCreate hands to restoreState.
		webView.saveState(outState);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		
		// Applies the stored theme to the action bar again each time the activity becomes visible.
		ShareHelper.updateActionBar(getSupportActionBar(), theme);
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		ActivityLifecycleHelper.onStop(this);
	}
	
	// Calls a no-argument WebView method by reflection, ignoring it where unavailable.
	private void invokeWebViewMethod(String webViewMethodName)	 {
		if (webView != null) {
			try {
	            // getMethod finds only public methods, so a name this platform's WebView lacks
	            // throws NoSuchMethodException, and the call is skipped.
	            Method method = WebView.class.getMethod(webViewMethodName);
	            method.invoke(webView);
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }		
		}
	}

}
