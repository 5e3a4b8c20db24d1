package com.telsator.digimagkiosk.content.download;

import android.app.Activity;

import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.GetDownloadInfoResponse;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.digimagkiosk.sharedlibrary.IssueDatabase;
import com.telsator.digimagsolution.R;
import com.telsator.settings.DigiMagKioskSettings;
import com.telsator.sharedlibrary.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Downloads an issue on a worker thread: asks CDS for its download information, fetches the package
 * into files/<id>/tmp/<downloadFileName>, unpacks it into files/<id>/ and marks the issue installed.
 * State and progress reach the DownloadManager on the UI thread.
 */
public final class IssueDownloader implements Runnable {

	/**
	 * Package-private so the UI-thread Runnables can reach the activity and the issue.
	 */
	final Activity activity;
	final Issue issue;
	private final IssueDatabase issueStore;
	private final CdsConnector client;

	/**
	 * Cleared by stop(); the worker then ends without touching the issue any further.
	 */
	private volatile boolean running = false;

	public IssueDownloader(Activity activity, Issue issue, IssueDatabase issueStore, CdsConnector client) {
		this.activity = activity;
		this.issue = issue;
		this.issueStore = issueStore;
		this.client = client;
	}

	public void start() {
		// Set before the thread starts, so the worker's first check already sees true.
		running = true;
		// download() dismisses this in a finally block, whatever getDownloadInfo does.
		LoadingDialog.getInstance().showDialog(R.string.loading_down_info);
		new Thread(this).start();
	}

	public void stop() {
		// Only clears the flag. fetch() sees it before its next read and returns false.
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * The worker: any failure is shown with its error string and restores the issue's earlier state.
	 */
	@Override
	public void run() {
		// 0 means installed or stopped; any other value is the string resource to show.
		int messageId;
		try {
			messageId = download();
		} catch (RPCException e) {
			Log.log("IssueDownloader", "CDS refused the download of issue " + issue.getId() + ": " + e.getMessage());
			messageId = R.string.error_file_not_available;
		} catch (FileNotFoundException e) {
			messageId = R.string.error_file_not_available;
		} catch (ZipException e) {
			messageId = R.string.error_zip_missing;
		} catch (IOException e) {
			Log.log("IssueDownloader", "Download of issue " + issue.getId() + " failed: " + e);
			messageId = R.string.error_while_downloading;
		}
		if (messageId != 0) {
			activity.runOnUiThread(new DownloadFailureHandler(this, messageId));
		}
	}

	/**
	 * @return 0 when the issue was installed or the download stopped, else the error string.
	 */
	private int download() throws RPCException, IOException {
		GetDownloadInfoResponse info;
		try {
			info = client.getDownloadInfo(issue.getId());
		} finally {
			// Dismissed before the response is checked, including when the call throws.
			LoadingDialog.getInstance().dismissDialog();
		}
		if (info.getIssues().isEmpty()) {
			return R.string.error_file_not_available;
		}
		Issue downloadInfo = info.getIssues().get(0);
		// The server's file name wins; the name already known for the issue is the fallback.
		String fileName = downloadInfo.getDownloadFileName() != null ? downloadInfo.getDownloadFileName() : issue.getDownloadFileName();
		if (downloadInfo.getMagazineUrl() == null || fileName == null) {
			return R.string.error_file_not_available;
		}
		// A size of 0 from the server keeps the size already known.
		if (downloadInfo.getTotalSize() > 0) {
			issue.setTotalSize(downloadInfo.getTotalSize());
		}
		issue.setMagazineUrl(downloadInfo.getMagazineUrl());
		// The URL is saved even if the download later fails.
		issueStore.updateMagazineUrl(downloadInfo.getMagazineUrl(), issue.getId());

		String url = downloadInfo.getMagazineUrl();
		if (info.getToken().length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + "token=" + URLEncoder.encode(info.getToken(), "UTF-8");
		}

		File issueDirectory = new File(CdsConnector.getIssueDirectory(issue.getId()));
		File tmpDirectory = new File(issueDirectory, "tmp");
		// An existing tmp directory is reused. Failing to create one counts as missing storage.
		if (!tmpDirectory.isDirectory() && !tmpDirectory.mkdirs()) {
			return R.string.error_no_sd_card;
		}
		File packageFile = new File(tmpDirectory, fileName);
		// Stopped: no error is shown, and the partial package stays in tmp.
		if (!fetch(url, packageFile)) {
			return 0;
		}

		issue.setIssueState("installing");
		activity.runOnUiThread(new DownloadStateUpdater(this));
		unzip(packageFile, issueDirectory);
		// tmp is removed only after a successful unzip; a broken package leaves it behind.
		CdsConnector.deleteRecursive(tmpDirectory.getPath());
		activity.runOnUiThread(new DownloadCompletion(this));
		return 0;
	}

	/**
	 * Fetches the package into the given file, updating the progress per whole percent.
	 * 
	 * @return false when the download was stopped before it was complete.
	 */
	private boolean fetch(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The setting is in seconds; the connection takes milliseconds.
		connection.setConnectTimeout(DigiMagKioskSettings.DigiMag_DefaultNetworkTimeout * 1000);
		connection.setReadTimeout(DigiMagKioskSettings.DigiMag_DefaultNetworkTimeout * 1000);
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Content-Length is -1 when unknown. Progress then stays unchanged, but the
				// download goes on.
				int totalSize = issue.getTotalSize() > 0 ? issue.getTotalSize() : connection.getContentLength();
				long done = 0;
				int shownPercent = -1;
				byte[] buffer = new byte[8192];
				int count;
				// running is checked before every read, so a stop ends the loop after at most one
				// more block.
				while (running && (count = in.read(buffer)) >= 0) {
					out.write(buffer, 0, count);
					done += count;
					if (totalSize > 0) {
						// For example, 4,300,000 of 8,600,000 bytes gives 50.0.
						issue.setProgress(done * 100F / totalSize);
						// Posts only when the whole percent changes, so at most about 101 updates
						// reach the UI thread.
						if ((int) issue.getProgress() != shownPercent) {
							shownPercent = (int) issue.getProgress();
							activity.runOnUiThread(new DownloadStateUpdater(this));
						}
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
			connection.disconnect();
		}
		// A stop that comes after the last byte still counts as stopped.
		return running;
	}

	/**
	 * Unpacks the package into the issue directory; a file that is no zip, or an entry that would
	 * land outside the directory, counts as a broken package (ZipException).
	 */
	private static void unzip(File packageFile, File directory) throws IOException {
		// The separator is appended so that a directory "files/12" does not accept a path like
		// "files/123/x".
		String root = directory.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(packageFile));
		try {
			ZipEntry entry = in.getNextEntry();
			// A file that is not a zip yields no entry either, so it fails here as well.
			if (entry == null) {
				throw new ZipException("Empty package " + packageFile);
			}
			byte[] buffer = new byte[8192];
			for (; entry != null; entry = in.getNextEntry()) {
				File target = new File(directory, entry.getName());
				// Canonical paths resolve ".." and links, so an entry such as "../x" is rejected.
				// The directory itself passes.
				if (!(target.getCanonicalPath() + File.separator).startsWith(root)) {
					throw new ZipException("Entry outside the issue directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Creates parent directories for entries whose directory entries are missing or
				// come later.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int count;
					// read() returns -1 at the end of the current entry, not the end of the file.
					while ((count = in.read(buffer)) >= 0) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
