package com.belsanex.SurahAlBaqara;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
	static AlertDialog createAboutDialog(final Context context) {
		// Build an about dialog
		final String title = context.getString(R.string.about_dialog_title,
				context.getString(R.string.app_name));
		// The same themed wrapper inflates the view and builds the dialog, so both pick up the
		// AboutDialog style.
		final ContextThemeWrapper contextTheme = new ContextThemeWrapper(
				context, R.style.AboutDialog);
		final View aboutView = View.inflate(contextTheme, R.layout.about_dialog,
				null);
		TextView textView = aboutView.findViewById(R.id.app_version);
		if (textView != null) {
			textView.setText(Html.fromHtml(context.getString(
					R.string.about_dialog_app_version, getAppVersion(context))));
		}
		// Html.fromHtml renders markup in the formatted string, such as the bold tags wrapped
		// around the developer name.
		textView = aboutView.findViewById(R.id.app_developer);
		if (textView != null) {
			textView.setText(Html.fromHtml(context.getString(
					R.string.about_dialog_developed_by, "<b>Sample Developer</b>")));
			textView.setVisibility(View.VISIBLE);
		}
		textView = aboutView.findViewById(R.id.build_version);
		if (textView != null) {
			textView.setText(context.getString(R.string.about_dialog_build_version,
							 "4.6.2/336"));
		}
		textView = aboutView.findViewById(R.id.copyright);
		if (textView != null) {
			textView.setText(context.getString(
					R.string.about_dialog_copyright, "2016"));
		}
		// The separator is made visible, while the andromo views, the custom text and the
		// analytics notice below are all set to GONE.
		final View v = aboutView.findViewById(R.id.about_separator);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
		final View andromoView = aboutView.findViewById(R.id.about_andromo);
		if (andromoView != null) {
			andromoView.setVisibility(View.GONE);
		}
		final View andromoLogo = aboutView.findViewById(R.id.andromo_logo);
		if (andromoLogo != null) {
			andromoLogo.setVisibility(View.GONE);
		}
		final View andromoBanner = aboutView.findViewById(R.id.andromo_banner);
		if (andromoBanner != null) {
			andromoBanner.setVisibility(View.GONE);
		}
		final TextView customTextView = aboutView
				.findViewById(R.id.custom_text);
		if (customTextView != null) {
			customTextView.setVisibility(View.GONE);
		}
		AppInfo.load();
		final View analyticsNotice = aboutView
				.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null) {
			analyticsNotice.setVisibility(View.GONE);
		}
		return new AlertDialog.Builder(contextTheme).setTitle(title)
				.setView(aboutView)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon).create();

	}

	/**
	 * Returns the installed versionName, or an empty string when the package lookup throws
	 * NameNotFoundException, so the caller always gets a string to format.
	 */
	private static String getAppVersion(final Context context) {
		String version = "";
		try {
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// Do nothing
		}
		return version;
	}
}
