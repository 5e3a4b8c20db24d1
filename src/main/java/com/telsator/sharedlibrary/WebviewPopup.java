package com.telsator.sharedlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telsator.digimagsolution.R;

/**
 * Shows a web page in a popup dialog over the activity.
 */
public final class WebviewPopup {

	private WebviewPopup() {
	}

	/**
	 * @param external
	 *            true for a page on the network: the spinner shows until it has loaded.
	 */
	public static Dialog show(Activity activity, String url, boolean external) {
		final Dialog dialog = new Dialog(activity, R.style.Theme_Translucent);
		dialog.setContentView(R.layout.webviewurl);
		((TextView) dialog.findViewById(R.id.title_text)).setText(url);
		final View spinner = dialog.findViewById(R.id.webviewpgbr);
		// For a local page the spinner is hidden from the start, because onPageFinished is the
		// only other place that hides it.
		spinner.setVisibility(external ? View.VISIBLE : View.GONE);
		WebView webView = (WebView) dialog.findViewById(R.id.adwebview);
		// JavaScript is enabled for every page this popup loads, whether local or external.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loaded) {
				spinner.setVisibility(View.GONE);
			}
		});
		// Back only dismisses the dialog; the web view's own history is not used.
		dialog.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Log.debug("WebviewPopup", "Show " + url);
		webView.loadUrl(url);
		dialog.show();
		// The dialog is returned so the caller can dismiss it as well.
		return dialog;
	}
}
