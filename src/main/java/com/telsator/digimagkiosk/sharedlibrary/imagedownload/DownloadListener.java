/*
 * Callback that an ImageDownloader calls on its own thread after saving an image.
 */
package com.telsator.digimagkiosk.sharedlibrary.imagedownload;

public interface DownloadListener
{
    void onImageDownloaded(ImageDownloader downloader);
}
