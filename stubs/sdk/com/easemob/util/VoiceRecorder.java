// Stand-in for the chat SDK's VoiceRecorder: records a voice message into a file through Android's MediaRecorder.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	/** stopRecoding's answer when the microphone gave nothing: no permission to record. */
	private static final int NO_PERMISSION = -1011;
	/** The mic level posted to the handler goes from 0 to this. */
	private static final int MAX_LEVEL = 13;

	private final Handler handler;
	private MediaRecorder recorder;
	private volatile boolean recording;
	private long startTime;
	private File file;

	/** handler gets the mic level (0..13) as Message.what while recording. */
	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/** Starts recording a voice message to chatUser; returns the file's path. */
	public String startRecording(String appKey, String chatUser, Context context) throws IOException {
		discardRecording();
		File dir = PathUtil.getInstance().getVoicePath();
		dir.mkdirs();
		startTime = SystemClock.elapsedRealtime();
		file = new File(dir, getVoiceFileName(chatUser));
		final MediaRecorder mediaRecorder = new MediaRecorder();
		recorder = mediaRecorder;
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(file.getAbsolutePath());
		mediaRecorder.prepare();
		mediaRecorder.start();
		recording = true;
		new Thread(new Runnable() {
			public void run() {
				while (recording) {
					try {
						int level = mediaRecorder.getMaxAmplitude() * MAX_LEVEL / 0x7FFF;
						handler.sendEmptyMessage(level);
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
			}
		}).start();
		return file.getAbsolutePath();
	}

	public boolean isRecording() {
		return recording;
	}

	/** Stops recording and deletes the file. */
	public void discardRecording() {
		if (recorder != null) {
			release();
			file.delete();
		}
	}

	/**
	 * Stops recording; returns the length in seconds (0 when shorter than a second), or -1011
	 * when nothing was recorded (no permission to use the microphone).
	 */
	public int stopRecoding() {
		if (recorder == null) {
			return 0;
		}
		release();
		if (!file.exists() || file.length() == 0) {
			return NO_PERMISSION;
		}
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	private void release() {
		recording = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before anything was recorded
		}
		recorder.release();
		recorder = null;
	}

	public String getVoiceFilePath() {
		return file.getAbsolutePath();
	}

	public String getVoiceFileName(String chatUser) {
		return chatUser + startTime + ".amr";
	}
}
