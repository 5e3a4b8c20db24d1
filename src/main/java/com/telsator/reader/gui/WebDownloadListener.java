/*
 * Hands a download that a web view starts to another app, as a view intent carrying the url and
 * its MIME type.
 */
package com.telsator.reader.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.telsator.digimagsolution.R;
import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

/**
 * Hands a file that a web view would download to an app that can open its type.
 */
public final class WebDownloadListener implements DownloadListener {
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Log.debug("WebView", "onDownloadStart()#" + url + " [" + mimetype + "]");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type that the web view reports decides which installed app can take the url.
		intent.setDataAndType(Uri.parse(url), mimetype);
		try {
			ReaderActivity.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ReaderActivity.getInstance(), R.string.error_download_no_activity_for_mimetype, Toast.LENGTH_LONG).show();
		}
	}
}
