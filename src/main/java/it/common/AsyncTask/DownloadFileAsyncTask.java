/*
 * Downloads one magazine file from its URL into the magazine's assets directory: the PDF, or only
 * the cover image when downloadOnlyCover is set. The background thread streams the response to
 * disk. For the PDF it also updates the Magazine's progress and posts UpdateMagazineEvent for each
 * chunk read. onPostExecute, on the UI thread, then either marks the magazine downloaded or
 * deletes the partial file, choosing by the failed flag set in doInBackground.
 */
package it.common.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.common.Events.UpdateDownloadCoverEvent;
import it.common.Events.UpdateMagazineEvent;
import it.common.Models.Magazine;
import it.zaldezo.FSA.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadFileAsyncTask extends AsyncTask<Void, Integer, Void> {
	Magazine magazine = null;
	Context context = null;
	int numPages;
	int currentPage;
	int position;
	Intent intentBroadCast;
	Boolean downloadOnlyCover;
	/**
	 * Set only in doInBackground's catch block; onPostExecute reads it to choose between cleanup
	 * and success.
	 */
	boolean failed;
	
	/**
	 * Reads the page count at once, so magazine must be non-null; this form always downloads the
	 * PDF, never the cover.
	 */
	public DownloadFileAsyncTask(Magazine magazine, int position, Context context) {
		this.magazine = magazine;
		this.numPages = magazine.getPages();
		this.position = position;
		this.context = context;
		this.downloadOnlyCover = false;
	}
	
	public DownloadFileAsyncTask(Magazine magazine, int position, Context context, Boolean downloadOnlyCover) {
		this.magazine = magazine;
		this.numPages = magazine.getPages();
		this.position = position;
		this.context = context;
		this.downloadOnlyCover = downloadOnlyCover;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only a magazine flagged for download is marked as downloading, and never for a
		// cover-only run.
		if(magazine.getIsToDownload() && (!downloadOnlyCover)) magazine.setIsDownloading(true);
	}
	
	@Override
	protected Void doInBackground(Void... voids) {
		InputStream input = null;
		OutputStream output = null;
		try {
			if(!downloadOnlyCover){
				URL url = new URL(magazine.getUrlPdf());
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
	
				// Both paths pass through fileInsideAssets, so a rejected path throws here, lands
				// in the catch and marks the run failed before anything is written.
				File fileTemp = fileInsideAssets(magazine.getAssetsDir(), magazine.getRevisionPath());
				File outputFile = fileInsideAssets(magazine.getAssetsDir(), magazine.getRevisionPath() + magazine.getFileName());
				input = new BufferedInputStream(url.openStream(), 8192);
				fileTemp.mkdirs();
				output = new FileOutputStream(outputFile);
	
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// Cancelling stops the reading but still falls through to flush and close, so
					// the bytes already written stay on disk.
					if (isCancelled()) {
						break;
					}
					// Progress multiplies total by 100 before dividing, so 500 of 2000 bytes gives
					// 25 instead of 0 from integer division.
					total += count;
					// A server that sends no length leaves the progress at 0.
					int progress = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;
					magazine.setDownloadProgress(progress);
					
					EventBus.getDefault().post(new UpdateMagazineEvent(magazine, position));
					output.write(data, 0, count);
				}
	
				output.flush();
				output.close();
				input.close();
				
			} else {
				URL url = new URL(magazine.getUrlImage());
				URLConnection conection = url.openConnection();
				conection.connect();
				conection.getContentLength();
	
				File fileTemp = fileInsideAssets(magazine.getAssetsDir(), magazine.getRevisionPath());
				File outputFile = fileInsideAssets(magazine.getAssetsDir(), magazine.getRevisionPath() + magazine.getCoverName());
				input = new BufferedInputStream(url.openStream(), 8192);
				fileTemp.mkdirs();
				output = new FileOutputStream(outputFile);
	
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						break;
					}
					output.write(data, 0, count);
				}
				// Posted from the background thread once the copy ends, and posted again by
				// onPostExecute.
				EventBus.getDefault().post(new UpdateDownloadCoverEvent(magazine.getUniversalName()));
	
				output.flush();
				output.close();
				input.close();
			}
		} catch (Exception e) {
			failed = true;
			e.printStackTrace();
		} finally {
			// Matters on the exception path, where the streams may still be open; on success they
			// were already closed.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
		return null;
	}

	/**
	 * Joins baseDir and relativePath by plain concatenation, resolves the result to a canonical
	 * file and throws unless it is the base itself or lies under it. The separator appended to the
	 * base matters: with base /data/assets, a target /data/assets2/x would pass a bare prefix test
	 * but fails against /data/assets/.
	 */
	private static File fileInsideAssets(String baseDir, String relativePath) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(baseDir + relativePath).getCanonicalFile();
		String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Path outside assets directory: " + relativePath);
		}
		return target;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground; AsyncTask calls onCancelled instead when the
		// task was cancelled.
		if(!downloadOnlyCover){
			// A failed download deletes what was written, so the partial file is not taken as a
			// downloaded copy.
			if(failed){
				new File(magazine.getAssetsDir() + magazine.getRevisionPath() + magazine.getFileName()).delete();
				magazine.setIsDownloading(false);
				Toast.makeText(context, R.string.error_download_pdf, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, String.format(context.getResources().getString(R.string.download_complete_message), magazine.getName()), Toast.LENGTH_LONG).show();
				magazine.setIsDownloaded(true);
			}
			// Posted on both success and failure so listeners refresh the item at position.
			EventBus.getDefault().post(new UpdateMagazineEvent(magazine, position));
		} else {
			EventBus.getDefault().post(new UpdateDownloadCoverEvent(magazine.getUniversalName()));
		}
	}
}
