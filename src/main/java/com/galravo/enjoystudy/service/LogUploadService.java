/*
 * Zips the app's log file on a worker thread and uploads the archive. start keeps its Intent in
 * the static serviceIntent; onStart creates a main-thread Handler and then launches the worker.
 * The worker zips under LogUtils.logLock and sends message 0 (stop the service) when the zip is
 * empty or fails, or 11 when it is ready. Message 11 runs putDeviceParams, which posts device
 * fields and the zip path to the ServerUrls address.
 */
package com.galravo.enjoystudy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravo.enjoystudy.base.MyApplication;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;

import unnamed.DeviceInfoBuilder;
import unnamed.FileDirs;
import unnamed.LogUtils;
import unnamed.NetworkRequest;
import unnamed.ServerUrls;
import unnamed.TemplateLogger;
import unnamed.ZipUtils;

public class LogUploadService extends Service {
	/**
	 * Static so that stop() and the handler's message 0 can stop the service started by start();
	 * it stays null until start() is called.
	 */
	private static Intent serviceIntent = null;// 上传服务的Intent

	private DeviceInfoBuilder paramsBuilder = new DeviceInfoBuilder(
			MyApplication.getInstance());// 公共参数
	private Handler handler;
	private Thread uploadThread;
	private MyApplication app;

	/**
	 * 启动日志上传服务
	 * @param context
	 */
	public static void start(Context context) {
		serviceIntent = new Intent(context, LogUploadService.class);
		context.startService(serviceIntent);
	}

	/**
	 * 关闭日志上传服务
	 * @param context
	 */
	public static void stop(Context context) {
		// Does nothing if start() was never called.
		if (serviceIntent != null) {
			context.stopService(serviceIntent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TemplateLogger.error("LogUploadService", "onCreate----");
		app = (MyApplication) getApplication();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		TemplateLogger.error("TAG", "onStartCommand---");

		// Built on the main thread in onStart, so handleMessage runs there; it must exist before
		// startUploadTask, whose worker sends messages to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 11 means the zip is ready to upload.
				case 11:
					try {
						putDeviceParams();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				case 0:// 移除上传服务
					// Stopped through the application object with the same static Intent that
					// start() used.
					if (serviceIntent != null) {
						app.stopService(serviceIntent);
					}
					break;

				default:
					break;
				}
			}
		};

		startUploadTask();
	}

	private void startUploadTask() {
		TemplateLogger.error("TAG", "startTask---");
		uploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Collection<String> file_list = new ArrayList<String>();
					file_list.add(LogUtils.logFilePath);
					// Holding LogUtils.logLock keeps other code that locks on it from running
					// between zipping and the size check.
					synchronized (LogUtils.logLock) {
						ZipUtils.zipFiles(file_list,
								LogUtils.zipFilePath);
						// An empty zip means there is nothing to upload, so the service is asked
						// to stop.
						if (LogUtils.getZipSize() <= 0) {
							handler.sendEmptyMessage(0);
							return;
						}
					}
					handler.sendEmptyMessage(11);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		});
		uploadThread.start();
	}

	public void putDeviceParams() throws IOException {
		Bundle bundle = paramsBuilder.getDeviceInfoBundle();
		bundle.putString("mobile_brand", Build.BRAND);
		// The model is URL-encoded as UTF-8; the brand is sent as is.
		bundle.putString("mobile_model", URLEncoder.encode(Build.MODEL, "UTF-8"));
		try {
			ServerUrls config = ServerUrls.getInstance(LogUploadService.this);
			config.getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// put data file
		bundle.putString(FileDirs.filePrefix + "data",
				LogUtils.zipFilePath);
		// Posted with flag 0 to the URL from ServerUrls, passing this service's handler.
		new NetworkRequest(this).post(ServerUrls.getInstance(this).getUrl(), 0, bundle, null, handler);

	}

	@Override
	public void onDestroy() {
		TemplateLogger.error("LogUploadService", "onDestroy----");

		super.onDestroy();
	}
}
