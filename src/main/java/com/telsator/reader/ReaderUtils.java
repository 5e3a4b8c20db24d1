/*
 * Static helpers for the reader. Most of them resolve issue-relative paths against the current
 * ReaderActivity's issue path to open streams, file descriptors, file URLs and scaled bitmaps.
 * Others check network connectivity, classify URLs as local and divert mobile YouTube links to a
 * separate activity. The path helpers read ReaderActivity.getInstance().getIssuePath(), so a
 * reader must exist and hold an issue path; openStream and getFileDescriptor catch the resulting
 * NullPointerException and return null.
 */
package com.telsator.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ReaderUtils {

	TextView textView;

	public ReaderUtils() {
	}

	ReaderUtils(final byte flag) {
	}

	/**
	 * Scales only when a factor differs from 1, truncating the sizes, e.g. a 300x200 bitmap with
	 * scales 0.5 and 1.5 becomes 150x300.
	 */
	public static Bitmap loadScaledBitmap(final String path, final float xScale, final float yScale) {

		Bitmap bitmap = null;
		Log.debug("getBitmapFromFile", "trying to get bitmap: " + path + " scale: " + xScale + "x" + yScale);
		try {
			bitmap = decodeBitmap(path);
			if ((xScale != 1.0f || yScale != 1.0f) && bitmap != null) {
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * xScale), (int) (bitmap.getHeight() * yScale), true);
			}
		} catch (final OutOfMemoryError e) {
			// After an OutOfMemoryError it requests garbage collection and retries once; an error
			// on the retry is not caught here.
			Log.debug("getBitmapFromFile", "***** OutOfMemoryError for image: [" + path + "] -> run garbage collector *****");
			System.gc();
			Log.debug("getBitmapFromFile", "load bitmap again...");
			bitmap = decodeBitmap(path);
			if ((xScale != 1.0f || yScale != 1.0f) && bitmap != null) {
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * xScale), (int) (bitmap.getHeight() * yScale), true);
			}
			Log.debug("getBitmapFromFile", "... result is success");
		}
		return bitmap;
	}

	private static Bitmap decodeBitmap(final String path) {
		FileInputStream fileInputStream = null;
		try {
			final String issuePath = ReaderActivity.getInstance().getIssuePath();
			// Issue path and relative path are joined without a separator, relying on the trailing
			// slash loadIssue adds.
			final String filePath = issuePath + path;
			fileInputStream = new FileInputStream(filePath);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		}
		final Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
		if (fileInputStream != null) {
			try {
				fileInputStream.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static InputStream openStream(final String path) {
		String fileName = path;
		try {

			// Returns null when the file cannot be opened or no reader instance exists; loadIssue
			// treats null as a failed load.
			fileName = ReaderActivity.getInstance().getIssuePath() + path;
			return new FileInputStream(fileName);
		} catch (final IOException e) {
			Log.debug("Reader", "File: " + fileName);
			e.printStackTrace();
		} catch (final NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Checks whether a network connection is available.
	 * 
	 * @return true if the active network is connected.
	 */
	public static boolean isNetworkAvailable() {
		final ConnectivityManager connMgr = (ConnectivityManager) MainFrame.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// A device with no active network counts as unavailable.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * If the url is a mobile Youtube link with a docid, opens that video in a
	 * separate activity and reloads the webview.
	 * 
	 * @return true if the url was handled.
	 */
	public static boolean handleYoutubeUrl(final Context context, final WebView view, final String urlString) {

		// All three substrings must be present; the docid query value becomes the v parameter of a
		// watch URL opened with ACTION_VIEW, and the webview then reloads its current page.
		if (urlString.contains("s.youtube.") && urlString.contains("app=youtube_mobile") && urlString.contains("docid=")) {
			final String parameter = "docid";
			final Uri uri = Uri.parse(urlString);
			final String docid = uri.getQueryParameter(parameter);

			final Intent ytIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + docid));
			context.startActivity(ytIntent);
			view.reload();
			return true;
		}
		return false;
	}

	public static FileDescriptor getFileDescriptor(final String path) {
		FileInputStream fileInputStream = null;

		// Returns null on an I/O failure or when no reader instance exists.
		try {
			final String issuePath = ReaderActivity.getInstance().getIssuePath();
			final String filePath = issuePath + path;
			fileInputStream = new FileInputStream(filePath);
			return fileInputStream.getFD();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final NullPointerException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String toFileUrl(final String path) {
		final String issueUrl = "file://" + ReaderActivity.getInstance().getIssuePath();
		return issueUrl + path;
	}

	public static boolean isLocalUrl(final String url) {
		boolean local = false;

		if (url.startsWith("file://")) {
			local = true;
		} else {
			local = !(url.startsWith("http://") || url.startsWith("https://"));
		}

		return local;
	}
}
