package com.telsator.digimagkiosk;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test helper: the store page's script, which calls the app through the store's WebViewClient
 * and reads the answers that DMHTMLStore.sendResult hands to the page.
 */
final class StorePage {

	final DMHTMLStore store;
	final WebView web;
	/**
	 * Counts calls so every call gets its own callback id and a wait never matches an earlier
	 * answer.
	 */
	private int calls;

	StorePage(DigiMag digiMag) {
		store = (DMHTMLStore) digiMag.getActivityManager().getActivity("3");
		web = store.webView;
	}

	/** Makes the call ww://path?callb=ID as the page does, and returns ID. */
	String send(String path) {
		// Ids run c1, c2, c3, ...
		String id = "c" + (++calls);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ww://" + path + "?callb=" + id);
		return id;
	}

	/** Makes the call and returns its answer (null for an empty one). */
	JSONObject call(String path) throws JSONException {
		return answer(send(path));
	}

	/** Waits for the answer under the callback id. */
	JSONObject answer(String id) throws JSONException {
		String prefix = "javascript:storeCallback(\"" + id + "\", ";
		AppHost.idleUntil("the answer to " + id, () -> url().startsWith(prefix));
		// Drops the prefix and the closing ")": javascript:storeCallback("c1", {"result":1}) gives
		// {"result":1}.
		String json = url().substring(prefix.length(), url().length() - 1);
		return json.equals("null") ? null : new JSONObject(json);
	}

	String url() {
		// valueOf turns "no URL loaded yet" into "null", so startsWith in answer() does not throw.
		return String.valueOf(shadowOf(web).getLastLoadedUrl());
	}

	/** The ids of the issues, e.g. [3,1]. */
	static String ids(JSONArray issues) throws JSONException {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < issues.length(); i++) {
			ids.append(i == 0 ? "" : ",").append(issues.getJSONObject(i).getInt("id"));
		}
		return "[" + ids + "]";
	}
}
