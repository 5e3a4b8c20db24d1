package com.telsator.reader.dmobjects;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * The back key steps back in the web view's history while it has one.
 */
final class WebViewKeyListener implements View.OnKeyListener {
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only for WebViews; any other view fails this cast.
		WebView webView = (WebView) v;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// Only the key press goes back; its release is consumed as well.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				webView.goBack();
			}
			return true;
		}
		// Other keys, and back with no history left, go on to the activity.
		return false;
	}
}
