/*
 * Handles browser-chrome events for the reader's WebViews. JavaScript alerts are shown as a
 * non-cancelable native dialog titled with the page's origin, and database quota requests get a
 * fixed quota.
 */
package com.telsator.reader.dmobjects;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

import java.net.MalformedURLException;
import java.net.URL;

public final class JsAlertChromeClient extends WebChromeClient {
	private static String buildAlertTitle(String url) {
		String title = "";

		// Use the origin of the page (protocol and host) as the title.
		if (url.startsWith("file://")) {
			title = MainFrame.getInstance().getString(R.string.webview_alert_title_localhost);
		} else {
			try {
				URL u = new URL(url);
				String here = u.getProtocol() + "://" + u.getHost();
				title = MainFrame.getInstance().getString(R.string.webview_alert_title, here);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		return title;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grant a fixed quota of 100000 bytes.
		Log.debug("DMWebChromeClient", "We exceeded the quota");
		// Each request gets exactly this amount, whatever the estimated size.
		quotaUpdater.updateQuota(100000);
	}

	@Override
	public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
		String title = buildAlertTitle(url);
		AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
		// Because the dialog cannot be cancelled, OK is the path that confirms the JsResult.
		// Returning true below leaves confirming the result to this dialog.
		builder.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new JsResultConfirmListener(result))
		.setCancelable(false)
		.create()
		.show();

		// always stay in the WebView and handle the dialog ourselves
		return true;
	}
}
