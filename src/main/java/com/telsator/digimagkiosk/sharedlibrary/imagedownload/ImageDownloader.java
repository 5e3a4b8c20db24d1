package com.telsator.digimagkiosk.sharedlibrary.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.sharedlibrary.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image on its own thread, caches it as PNG when external storage is mounted, then
 * notifies the listener.
 */
public final class ImageDownloader extends Thread
{	
	/**
	 * The DownloadListener for this ImageDownloader.
	 */
    private DownloadListener listener;
	
	/**
	 * The URL from where the preview image must be downloaded.
	 */
	private String url;
	
	/**
	 * The Issue Id for this ImageDownloader.
	 */
    private int issueId;

    private boolean saveToDisk;

    private String imageName;

	/**
	 * Constructor for ImageDownloader. 
	 * @param url The URL from where the preview image must be downloaded.
	 * @param listener Who has to be notified upon completion.
	 * @param issueId To which Issue does this image belong.
	 */
    public ImageDownloader(String url, DownloadListener listener, int issueId, String name)
    {
        this.url = url;
        this.listener = listener;
        this.issueId = issueId;
        saveToDisk = true;
        imageName = name;
        // The thread starts as soon as the object is built, so every field must be assigned before
        // this line.
        start();
    }
	
    public final String getImageName()
    {
    	return imageName;
    }
	
	/**
	 * Overriding of the Thread#run function. Starts downloading of the image.
	 */
    @Override
    public final void run()
    {
    	try {

			Log.log("Reader", "ALEX url: " + url);
    		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            connection.connect();
    		InputStream inputStream = new FullySkippingInputStream(connection.getInputStream());
    		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

    		// When external storage is not mounted, nothing is written.
    		if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

                if (saveToDisk)
                {
					try {
						File image = CdsConnector.getCoverFile(issueId, imageName);
						// Written beside the image and then renamed, so that a reader never finds
						// a half-written image under its name.
						File part = new File(image.getPath() + ".part");
                        FileOutputStream outStream = new FileOutputStream(part);
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);	
						outStream.close();
						part.renameTo(image);
					} catch (Exception e) {
						Log.log("ImageReciever", "Cannot save image.");
						e.printStackTrace();
					} finally {
				        // The stream and connection are closed only on the save path. When
				        // external storage is unmounted, they stay open.
				        inputStream.close();
				        connection.disconnect();
					}
                }
			}
    		// The listener shows the saved file, so it is called only when the file was written
    		// (it downloads a missing file again). A failed download never calls it.
    		if (CdsConnector.getCoverFile(issueId, imageName).exists())
    			listener.onImageDownloaded(this);
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
    }
}
