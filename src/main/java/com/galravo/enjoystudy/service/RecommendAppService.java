/*
 * Downloads an APK from the "url" extra, saved as the "name" extra plus ".apk", with resuming
 * enabled. When it completes it opens the system installer on the file. The service stops itself
 * on completion or error.
 */
package com.galravo.enjoystudy.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

import unnamed.FileDownloader;
import unnamed.SdcardUtil;

/**
 * Downloads an app update (extras "url", "id", "name") into the update folder that SplashActivity
 * clears, then hands the file to the installer.
 */
public class RecommendAppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// mkdirs makes any missing parent folders and does nothing if the folder exists.
		File dir = new File(SdcardUtil.getSdcardPath() + "/Download/.um/apk");
		dir.mkdirs();
		final File apk = new File(dir, intent.getStringExtra("name") + ".apk");
		FileDownloader downloader = new FileDownloader();
		// Resuming allows a partly downloaded file at the same path to be continued rather than
		// restarted.
		downloader.resumable = true;
		downloader.setFileUrl(intent.getStringExtra("url"));
		downloader.setSavePath(apk.getAbsolutePath());
		downloader.setProgressListener(new FileDownloader.ProgressListener() {
			// Progress is ignored, so no progress is shown while downloading.
			@Override
			public void onProgress(float progress) {
			}

			@Override
			public void onComplete() {
				Intent install = new Intent(Intent.ACTION_VIEW);
				// This MIME type makes ACTION_VIEW open the package installer.
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// Starting an activity from a Service context requires NEW_TASK, as there is no
				// activity task to join.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
			}

			@Override
			public void onError() {
				stopSelf();
			}
		});
		downloader.start();
		// START_NOT_STICKY means the system will not restart the service and its download after
		// killing it.
		return START_NOT_STICKY;
	}
}
