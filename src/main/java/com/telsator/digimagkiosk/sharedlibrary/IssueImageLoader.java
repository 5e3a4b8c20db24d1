/*
 * Shows an issue's cover or content preview image in the handler's view. It reads the cached file
 * when one exists. Otherwise it starts an ImageDownloader, with the handler as the listener told
 * once the file is saved.
 */
package com.telsator.digimagkiosk.sharedlibrary;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.sharedlibrary.imagedownload.ImageDownloader;
import com.telsator.digimagsolution.R;

import java.io.File;

final class IssueImageLoader implements Runnable
{
	private IssuePreviewHandler m_listener;
	private ImageDownloader m_downloader;
	
	IssueImageLoader(IssuePreviewHandler listener, ImageDownloader downloader)
	{
		m_listener = listener;
		m_downloader = downloader;
	}
	
	@Override
	public final void run()
	{
		// Names starting with cover_ go to the issue image view. Any other name, including
		// preview_content_, goes to the content image view.
		int id = m_downloader.getImageName().startsWith("cover_") ? R.id.issueImage
				: R.id.contentImage;
        ImageView imageView = null;
		File image = null;

		imageView = (ImageView) m_listener.view.findViewById(id);

        String cacheName = m_downloader.getImageName();
        // The generic preview name becomes one name per orientation, so landscape and portrait
        // previews are cached as separate files; for example, landscape gives preview_content_h_.
        if (cacheName.equals("preview_content_")) {
            if (CdsConnector.getOrientation(m_listener.activity) == Configuration.ORIENTATION_LANDSCAPE)
                cacheName = "preview_content_h_";
            else
                cacheName = "preview_content_v_";
        }

        int issueId = m_listener.issue.getId();
		
		image = CdsConnector.getCoverFile(issueId, cacheName);
		if (image.exists()) {
            // Setting the bitmap touches the view, so run must execute on the thread that owns it.
            imageView.setImageBitmap(BitmapFactory.decodeFile(image.toString()));
        } else {
            // Not cached yet: download it in the background
            String imageUrl = null;
            if (cacheName.equals("cover_"))
                imageUrl = m_listener.issue.getImageUrl("cover_small");
            if (cacheName.equals("preview_content_h_"))
                imageUrl = m_listener.issue.getImageUrl("contents_image_horizontal");
            if (cacheName.equals("preview_content_v_"))
                imageUrl = m_listener.issue.getImageUrl("contents_image_vertical");
            // The constructor starts the download thread itself. The handler is passed as its
            // DownloadListener.
            new ImageDownloader(imageUrl, m_listener,
                    issueId, cacheName);
        }
	}
}
