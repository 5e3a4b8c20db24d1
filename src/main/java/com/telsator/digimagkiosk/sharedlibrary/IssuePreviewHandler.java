package com.telsator.digimagkiosk.sharedlibrary;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.sharedlibrary.imagedownload.DownloadListener;
import com.telsator.digimagkiosk.sharedlibrary.imagedownload.ImageDownloader;
import com.telsator.digimagsolution.R;

import java.io.File;

/**
 * Shows an issue's cover (R.id.issueImage) and content preview (R.id.contentImage) in a view,
 * from covers/ or, when not cached there yet, once downloaded into it.
 */
public final class IssuePreviewHandler
	implements DownloadListener
{
	final Activity activity;
	final View view;
	final Issue issue;

	public IssuePreviewHandler(Activity activity, View view, Issue issue)
	{
		this.activity = activity;
		this.view = view;
		this.issue = issue;
	}

	/**
	 * @param name "cover_" for the cover or "preview_content_" for the content preview of the
	 *            current orientation
	 */
	public final void showImage(final String name)
	{
		// The cover is always fetched from the small cover url and cached under its own name.
		String cacheName = name;
		String urlKey = "cover_small";
		if (name.equals("preview_content_")) {
			final boolean landscape = CdsConnector.getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
			// Content previews are cached per orientation, so after a rotation the other file is
			// loaded or downloaded.
			cacheName = landscape ? "preview_content_h_" : "preview_content_v_";
			urlKey = landscape ? "contents_image_horizontal" : "contents_image_vertical";
		}
		final File image = CdsConnector.getCoverFile(issue.getId(), cacheName);
		if (image.exists()) {
			final int id = name.equals("cover_") ? R.id.issueImage : R.id.contentImage;
			((ImageView) view.findViewById(id)).setImageBitmap(BitmapFactory.decodeFile(image.toString()));
		} else {
			// The downloader reports back through onImageDownloaded with this handler as listener.
			new ImageDownloader(issue.getImageUrl(urlKey), this, issue.getId(), cacheName);
		}
	}

	@Override
	public final void onImageDownloaded( final ImageDownloader imageDownloader )
	{
		// The image is set on the UI thread, since views may only be changed there.
		activity.runOnUiThread( new IssueImageLoader( this, imageDownloader ) );
	}
}
