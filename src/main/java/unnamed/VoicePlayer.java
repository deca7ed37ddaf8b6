/*
 * Plays a voice file when its view is clicked, and static fields track the one player sounding at
 * a time. A click on another message stops the current player first and then starts its own. A
 * click on the message already playing only stops it.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

/**
 * 播放语音消息；同一时间只播放一条，再点正在播放的那条则停止
 */
public class VoicePlayer implements View.OnClickListener {
	public static boolean isPlaying = false;
	public static VoicePlayer currentPlayer;

	private String filePath;
	private MediaPlayer mediaPlayer;

	public VoicePlayer(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void onClick(View v) {
		// isPlaying and currentPlayer are set and cleared together, so currentPlayer is not null
		// here.
		if (isPlaying) {
			boolean same = filePath.equals(currentPlayer.filePath);
			currentPlayer.stopPlay();
			if (same) {
				return;
			}
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			mediaPlayer.start();
			isPlaying = true;
			currentPlayer = this;
		} catch (Exception e) {
			e.printStackTrace();
			// If setup fails after the player was created, it is released so its resources are not
			// held.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	public void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		currentPlayer = null;
	}
}
