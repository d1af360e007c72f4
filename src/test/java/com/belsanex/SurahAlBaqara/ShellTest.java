/*
 * Builds the screens under Robolectric and drives them by calling their menu, key, navigation and
 * WebView client callbacks directly. Each test builds the options menu once through optionsMenu
 * and passes that same instance to select. Because of this, action views set on its items, such as
 * the refresh spinner, can be read back from it. The web page tests rely on the shadow WebView,
 * which loads nothing, so the tests call the client's page callbacks by hand.
 */
package com.belsanex.SurahAlBaqara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's shell: the action bar's navigation list over the screens, the About item, and the
 * two web pages (content, navigation extra, spinner, links, downloads, Back and Refresh).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** The options menu as the framework builds it, through ActionBarSherlock. */
    private static Menu optionsMenu(Activity activity) {
        // The menu is handed to onCreatePanelMenu rather than onCreateOptionsMenu. This goes
        // through the options panel entry the framework uses, so whatever the activity's base
        // class does there also runs.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static void select(Activity activity, Menu menu, int id) {
        // The selection is delivered as the options panel's, to match how optionsMenu built the
        // menu.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    @Test
    public void audioListOpensWithTheNavigationListAndSharesWhatItPlays() throws Exception {
        Host.decodeAs(5000);
        Audio162054 activity = Robolectric.buildActivity(Audio162054.class).setup().get();
        Host.runStartedServices();
        ActionBar actionBar = activity.getSupportActionBar();
        // The audio list is index 0 of the navigation list. The next test shows Custompage432326
        // at 1 and Custompage432328 at 2.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
        assertEquals(0, actionBar.getSelectedNavigationIndex());

        // Nothing plays yet: the share item names the app.
        Menu menu = optionsMenu(activity);
        select(activity, menu, R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Surah Al-Baqara", share.getStringExtra(Intent.EXTRA_TEXT));

        // A row's context menu shares that track.
        RoboMenuItem rowShare = new RoboMenuItem(0);
        // Group 4 is the share choice. Row 0 is the item id, and the expected text is built from
        // that row's title in the activity's playlist.
        rowShare.setGroupId(4);
        activity.onContextItemSelected(rowShare);
        assertEquals("Listening to " + activity.playlist.getItem(0).getTitle(),
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // The same menu instance is reused after the share selection.
        select(activity, menu, R.id.about);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The background image comes from ImageLoader's thread.
        ImageView background = (ImageView) activity.findViewById(R.id.background_image);
        // Polls at most 200 rounds of 10 ms, about 2 seconds, idling the main looper each round so
        // a result posted from the loader's thread gets delivered. The loop stops as soon as a
        // drawable is set.
        for (int i = 0; i < 200 && background.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getCreatedFromResId ties the drawable to the resource it came from, so a different image
        // fails this check.
        assertEquals(R.drawable.audio162054_background_image,
                shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void choosingAScreenInTheNavigationListStartsIt() {
        // The controller is kept so the page can later be walked through pause, stop and restart.
        ActivityController<Custompage432326> controller =
                Robolectric.buildActivity(Custompage432326.class).setup();
        Custompage432326 page = controller.get();
        ActionBar actionBar = page.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
        assertEquals(3, actionBar.getNavigationItemCount());
        // This screen is index 1 of three, and building it starts no other screen.
        assertEquals(1, actionBar.getSelectedNavigationIndex());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Choosing index 2 starts Custompage432328, compared by its component's class name.
        actionBar.setSelectedNavigationItem(2);
        assertEquals(Custompage432328.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Back on this screen, the list shows it again.
        controller.pause().stop().restart().start();
        // After the restart the selection is back at 1, and setting it again starts no activity.
        // So the list showing this screen again does not count as a choice.
        assertEquals(1, actionBar.getSelectedNavigationIndex());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aboutShowsDialogZeroWithTheVersion() {
        Custompage432328 page = Robolectric.buildActivity(Custompage432328.class).setup().get();
        select(page, optionsMenu(page), R.id.about);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Surah Al-Baqara", shadowOf(dialog).getTitle().toString());
        // The version is read from the dialog's app_version view, so the dialog's layout must hold
        // that id.
        assertEquals("Version 1.0",
                ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void pageLoadsItsContentWithASpinnerAndHandsOtherLinksOn() {
        Custompage432326 page = Robolectric.buildActivity(Custompage432326.class).setup().get();
        ShadowWebView webView = shadowOf(page.webView);
        // With no navigation extra, the page loads index.html from its own asset folder.
        assertEquals("file:///android_asset/Custompage432326/index.html", webView.getLastLoadedUrl());

        Menu menu = optionsMenu(page);
        // Between these two callbacks the refresh item carries a ProgressBar as its action view;
        // once loading finishes it carries none.
        webView.getWebViewClient().onPageStarted(page.webView, webView.getLastLoadedUrl(), null);
        assertTrue(menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        webView.getWebViewClient().onPageFinished(page.webView, webView.getLastLoadedUrl());
        assertNull(menu.findItem(R.id.refresh).getActionView());

        // An asset URL stays in the WebView (false). A mailto link goes to another activity as
        // ACTION_VIEW (true).
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "file:///android_asset/Custompage432328/index.html"));
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(page.webView,
                "mailto:someone@example.com"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:someone@example.com", mail.getDataString());

        // The page does not fetch a download itself; the started activity's data is the download
        // URL.
        webView.getDownloadListener().onDownloadStart("http://127.0.0.1:8931/sura.pdf", "agent",
                "attachment", "application/pdf", 1000);
        assertEquals("http://127.0.0.1:8931/sura.pdf",
                shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageFollowsTheNavigationExtraWalksBackAndRefreshes() {
        // The extra's value is appended to the page's asset folder. For example, "/index.html#top"
        // gives that folder's index.html with the #top anchor.
        Intent intent = new Intent().putExtra("com.belsanex.SurahAlBaqara.NAVIGATION_PAGE",
                "/index.html#top");
        Custompage432328 page = Robolectric.buildActivity(Custompage432328.class, intent).setup().get();
        ShadowWebView webView = shadowOf(page.webView);
        assertEquals("file:///android_asset/Custompage432328/index.html#top",
                webView.getLastLoadedUrl());

        select(page, optionsMenu(page), R.id.refresh);
        // Refresh reloads the WebView exactly once.
        assertEquals(1, webView.getReloadInvocations());

        webView.setCanGoBack(true);
        // With history available, Back is consumed (true) and goes back one page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK)));
        assertEquals(1, webView.getGoBackInvocations());
        webView.setCanGoBack(false);
        // Without history goBack is not called again; the return value is not asserted here.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webView.getGoBackInvocations());
    }
}
