/*
 * Downloads a file from fileUrl to savePath on a background thread and reports progress to a
 * ProgressListener on the main thread. start runs a worker that, in resumable mode, asks the
 * server for the content length and restores the saved downloaded and total lengths from the
 * ".tmp" file, resetting both when the total changed; otherwise it deletes earlier files. It then
 * runs a DownloadTask on its own thread and polls it, sending empty messages to DownloadHandler.
 * The handler reads the task's lengths and finished flag to call onProgress, onComplete or
 * onError. setFileUrl and setSavePath must be called before start.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;


public final class FileDownloader
{
	private DownloadTask downloadTask;
	private String fileUrl;
	private String savePath;
	private String tempPath;

	private ProgressListener progressListener;
	/**
	 * When true, start checks the server length and restores state from the temp file; when false,
	 * the handler reports 50 until the task finishes, then 100.
	 */
	public boolean resumable = false;
	
	public FileDownloader()
	{
		super();
	}
	
	public final void setFileUrl(String url)
	{
		fileUrl = url;
	}
	
	protected final boolean isResumable()
	{
		return resumable;
	}
	
	/**
	 * Must be called before start. For example, "/sdcard/a.apk" gives the temp path
	 * "/sdcard/a.apk.tmp".
	 */
	public final void setSavePath(String save)
	{
		savePath = save;
		tempPath=savePath+".tmp";
	}

	public final void setProgressListener(ProgressListener output)
	{
		// A null listener is ignored, so an earlier one stays in place; with none set,
		// handleMessage returns at once.
		if(output!=null)
			progressListener=output;
	}

	public void start()
	{
		// Bound to the main looper so listener callbacks run on the UI thread while polling runs
		// on the worker thread.
		final DownloadHandler output = new DownloadHandler(Looper.getMainLooper(),this);
		new Thread(new Runnable(){
			@Override
			public void run() {
				downloadTask = new DownloadTask(fileUrl, savePath, FileDownloader.this);
				long contentLength=-1;
				if(resumable)
				{
					contentLength=fetchContentLength();
					// On a failed request, a non-200 status or an unknown size, one update is sent
					// and no task thread is started.
					if(contentLength<=0)
					{
						output.sendEmptyMessage(0);
						return;
					}
				}
				else
					deleteFiles();
				if(resumable)
				{
					restoreState();
					// If the stored total differs from the server's, e.g. 1000 stored versus 2048
					// reported, both files are removed and the task restarts from 0 with 2048.
					if(downloadTask.getFileLength()!=contentLength)
					{
						deleteFiles();
						downloadTask.setDownloadedLength(0);
						downloadTask.setFileLength(contentLength);
					}
				}
				new Thread(downloadTask).start();
				output.notified = false;
				while(!downloadTask.isFinished())
				{
					try {
						// Polls every 1.5 seconds until the task reports finished; an interrupt is
						// only printed and polling goes on.
						Thread.sleep(1500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					output.sendEmptyMessage(0);
				}
				// Last message after the loop, so the handler sees the finished state and reports
				// completion or an error.
				output.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Returns -1 when the request fails or the status is not 200. It returns a
	 * negative value when the server omits the length.
	 */
	private long fetchContentLength()
	{
		long contentLength=-1;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(new HttpGet(fileUrl));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				contentLength=entity.getContentLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return contentLength;
	}
	private void deleteFiles()
	{
		File file=new File(savePath);
		if(file.exists())
			file.delete();
		File file_tmp=new File(tempPath);
		if(file_tmp.exists())
			file_tmp.delete();
	}
	// Stores downloaded and total length in the temp file so the download can resume
	protected void saveState()
	{
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(tempPath);
			oos = new ObjectOutputStream(fos);
			// Downloaded length first, then total; restoreState reads them back in this same
			// order.
			oos.writeLong((downloadTask.getDownloadedLength()));
			oos.writeLong(downloadTask.getFileLength());
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception ex) {
			}
			try {
				oos.close();
			} catch (Exception e) {
			}
		}
	}
	private void restoreState()
	{
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(tempPath);
			ois = new ObjectInputStream(fis);
			// If the temp file is missing or unreadable, the task's lengths are left unchanged.
			downloadTask.setDownloadedLength(ois.readLong());
			downloadTask.setFileLength(ois.readLong());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception ex) {
			}
			try {
				ois.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * A non-200 status throws inside the try, and the method's own catch takes it, so callers get
	 * null rather than an exception. The gzip flag only adds the request header.
	 */
	public static HttpEntity fetchEntity(String netAddress,boolean isZip) throws Exception {
		HttpEntity entity = null;
		try {
			HttpGet httpRequest = new HttpGet(netAddress);
			HttpClient client = new DefaultHttpClient();
			if (isZip) {
				httpRequest.addHeader("Accept-Encoding", "gzip");
			}
			final HttpResponse httpResponse = client.execute(httpRequest);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				entity = httpResponse.getEntity();
			}else{
				throw new Exception("net work exception,ErrorCode :"+responseCode);
			}
		} catch (SSLException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	static class DownloadHandler extends Handler{
		WeakReference<FileDownloader> downloaderRef;
		private boolean notified = false;
		private DownloadHandler(Looper looper,FileDownloader downloader) {
			super(looper);
			downloaderRef = new WeakReference<FileDownloader>(downloader);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if(downloaderRef.get().progressListener==null)
				return;
			try {
				float progress = 50.0F;
				if(downloaderRef.get().resumable)
					progress = 100L * downloaderRef.get().downloadTask.getDownloadedLength() / downloaderRef.get().downloadTask.getFileLength();
				else
				{
					if(downloaderRef.get().downloadTask.isFinished())
						progress = 100;
				}
				// Exactly 100 reports completion once; above 100 means more bytes than the stated
				// total, so the files are removed.
				if(downloaderRef.get().downloadTask.isFinished()){
					if(progress == 100 && !notified){
						downloaderRef.get().progressListener.onComplete();
						notified = true;
					}else if(progress > 100){
						downloaderRef.get().deleteFiles();
						downloaderRef.get().progressListener.onError();
					}else if(!notified){
						downloaderRef.get().progressListener.onError();
					}
				}else{
					downloaderRef.get().progressListener.onProgress(progress);
				}
			} catch (Exception e) {
				// Any exception here, such as division by a zero total, is reported to the
				// listener as an error.
				downloaderRef.get().progressListener.onError();
			}
		}

	}

	/**
	 * Called on the main thread by DownloadHandler: onProgress with a 0–100 value while running,
	 * then onComplete or onError.
	 */
	public interface ProgressListener {
		public void onProgress(float progress);
		public void onComplete();
		public void onError();
	}
}
