/*
 * Shows a stop's HTML content, or a URL when one is set, in a WebView drawn over an optional
 * background image. onViewCreated sets up the WebView and starts a worker thread that loads the
 * background and reads the stop properties into content, bgColor and url. It then posts
 * loadWebView to the UI thread, which builds html. The action bar back button reloads the first
 * page and clears the web history while the WebView can go back; otherwise it closes an activity
 * that is not its task root. Each resume refreshes the action bar and logs a screen view to
 * Firebase Analytics.
 */
package com.aldenor.orpheodroidui.stop.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.StringFormat;

public class StopNewsFragment extends StopFragment {

	private WebView mWebview;
	private RelativeLayout mLayout;
	private ImageView mBackground;

	/**
	 * Markup built by loadWebView and reused by the back button to reload the first page.
	 */
	private String html;
	/**
	 * Set by the back button and consumed in onPageFinished, so the reloaded page is the only
	 * history entry and the back button then hides.
	 */
	private boolean clearHistory = false;
	/**
	 * Value of the stop's "html" property, written on the worker thread; stays null if absent.
	 */
	private String content = null;
	/**
	 * Raw "poi_bg_color" string; null or "0" selects the default color in loadWebView.
	 */
	private String bgColor = null;
	/**
	 * Taken from "url" or "url_android" in any case, the last non-null one winning; when set, it
	 * is loaded instead of html.
	 */
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.stop_news, container, false);

		mLayout = view.findViewById(R.id.stop_html_layout);
		mBackground = view.findViewById(R.id.stop_html_background_imageview);
		mWebview = view.findViewById(R.id.stop_html_webview);

		return view;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState); 
		// The logged time covers only this UI-thread setup, since the worker thread is started and
		// not awaited.
		long old = System.currentTimeMillis();

		mWebview.setWebViewClient(new BrowserWebViewClient());
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(false);
		mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Points the WebView's database storage at the app's private "databases" directory and
		// enables DOM storage for page scripts.
		String databasePath = getContext().getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
		mWebview.getSettings().setDatabasePath(databasePath);
		mWebview.getSettings().setDomStorageEnabled(true);

		new Thread(() -> {

			//set BG Image
			//if any imageBg source
			String imageBg = null;
			// The stop's own "background_image" source wins over the theme image; with neither, no
			// background is set.
			Source source = TourMLManager.getInstance().getSource(mTour, mStop, "background_image");
			if (source != null) imageBg = source.getUri();

			//else global imageBg
			if (imageBg == null) imageBg = ThemeManager.getInstance().getAssetUri("theme_html_bg_image");

			if (imageBg != null)
			{
				// The bitmap is decoded inside the callback and is set on the UI thread only while
				// an activity is still attached.
				dataPersistence.getSourceByUri(imageBg, new PersistenceHandler(){
					@Override
					public void onSuccessLoadSource(final SourceDB source)
					{
						if (source != null)
						{
							final Bitmap bg = ImageFactory.createBitmapFromFilePath(getContext(), source.getFilePath());
							if (bg != null && getActivity() != null)
							{
								getActivity().runOnUiThread(() -> mBackground.setImageBitmap(bg));
							}
						}
					}
				});
			}
			// The user may have left the stop meanwhile: the fragment is then detached.
			Activity activity = getActivity();
			if (activity != null) activity.runOnUiThread(this::updateActionBar);

			if (mStop.getPropertySet() != null && mStop.getPropertySet().getList() != null) {

				for (Property property : mStop.getPropertySet().getList()) {


					// Later properties with the same name overwrite earlier ones.
					if (property.getName().equals("html")) content = property.getProperty();

					//set BG color
					if (property.getName().equals("poi_bg_color")) bgColor = property.getProperty();

					//or set Url
					else if (property.getName().equalsIgnoreCase("url") || property.getName().equalsIgnoreCase("url_android")) if (property.getProperty() != null) url = property.getProperty();

				}
			}

			activity = getActivity();
			// isAdded is checked again when the task runs, since the fragment may detach between
			// posting and running.
			if (activity != null) activity.runOnUiThread(() -> { if (isAdded()) loadWebView(); });

		}).start();

		Log.d(getClass().getSimpleName(), "LOAD HTML TIME = " + (System.currentTimeMillis() - old) + " ms");

	}

	private void loadWebView()
	{
		// Built on every load from content with the body font size and the padding dimension; in
		// debug mode it is replaced by the text of FontSize.body1.
		html = StringFormat.embbedHTMLString(content, (int)FontSize.body1.getSize(), mWebview.getContext().getResources().getDimensionPixelSize(R.dimen.webviewPadding), getContext());
		if (BrateriaApplication.isDebugModeEnabled) html = FontSize.body1.toString();

		if (url != null)
		{
			mWebview.loadUrl(url);

		}
		else
		{
			// The external files directory serves as the base URL, so relative paths in the HTML
			// resolve against it.
			mWebview.loadDataWithBaseURL("file://" + getContext().getExternalFilesDir(null), html, "text/html", "utf-8", null);
		}

		//set background color (if any in the tml)
		if (bgColor == null || bgColor.equalsIgnoreCase("0")) mWebview.setBackgroundColor(getResources().getColor(R.color.html_bg)); //default
		else mWebview.setBackgroundColor(Integer.parseInt(bgColor));
	}

	/**
	 * Links keep loading inside the WebView through the default handling; after each page it
	 * clears history if flagged and refreshes the action bar so the back button follows canGoBack.
	 */
	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (clearHistory) {
				clearHistory = false;
				view.clearHistory();
			}

			updateActionBar();
		}
	}

	@Override
	public void resume()
	{

	}

	@Override
	public void pause()
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshing on every resume keeps the back button in step with the WebView history.
		refresh();

		// Analytics is logged only while the fragment is attached to an activity.
		if (getActivity() != null)
		{
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_news));
			params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
			FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
		}
	}

	@Override
	public void refresh()
	{
		updateActionBar();

		// Some menus need a forced layout refresh
		if (isAdded() && getResources().getBoolean(R.bool.menu_force_fragments_redraw_layout)) {

			// Force layout
			if (mLayout != null) mLayout.postDelayed(() -> mLayout.requestLayout(), 0);
		}

	}

	@Override
	public void clear()
	{

	}

	@Override
	public int preferredScreenOrientation()
	{
		// Lets the screen take any orientation the sensor gives, within the user's rotation
		// setting.
		return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
	}

	@Override
	public void updateActionBar()
	{
		super.updateActionBar();

		// Check if the fragment is on top
		if(getMenuActivityCallback() != null && this.getMenuActivityCallback().isCurrentFragment(this))
		{
			IBrateriaActionBar brateriaActionBar = this.getMenuActivityCallback().getBrateriaActionBar();

			// With web history, back reloads the first page and flags clearHistory instead of
			// stepping back one page.
			if (mWebview.canGoBack()) {
				brateriaActionBar.displayBack(true);

				brateriaActionBar.setOnClickBackListener(v -> {
						clearHistory = true;
						if (url != null) {
							mWebview.loadUrl(url);
						} else {
							mWebview.loadDataWithBaseURL("file://" + getContext().getExternalFilesDir(null), html, "text/html", "utf-8", null);
						}
				});

			} else if (getActivity() != null && !getActivity().isTaskRoot()) {

				// Activity is not the root of its task: back closes it
				brateriaActionBar.displayBack(true);
				brateriaActionBar.setOnClickBackListener (v -> getActivity().finish());
			} else {
				brateriaActionBar.displayBack(false);
			}
		}
	}
}
