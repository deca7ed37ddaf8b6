/*
 * Plays the video whose address comes in the "url" extra, using a VideoView with a standard
 * MediaController. onCreate reads the address and, only if it is non-empty, shows a progress
 * indicator, sets the source and calls showVideo. showVideo hides the indicator and starts
 * playback; any message sent to the handler calls it again.
 */
package com.galravo.enjoystudy.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.StringUtil;

/**
 * VideoViewActivity显示视频，输入参数就一个，那就是视频的URL。
 */
public class VideoViewActivity extends BaseActivity {
    private VideoView videoView;
    private String videoUrl;
    
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showVideo();
		}
	};
    
	 @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initVideo();
    }

	 /**
	 * 初始化构建播放源
	 */
    public void initVideo() {
    	//构建播放器
		videoView = (VideoView) findViewById(R.id.video_player);
		videoUrl = getIntent().getStringExtra("url");
		//视频链接
		if(!StringUtil.isEmpty(videoUrl)){
			//开始播放视频
			startPlayback();
		}
    }
    /*
     * 开始播放
     */
    public void startPlayback(){
		 showProgressBar(); //显示加载框
	     Uri uri = Uri.parse(videoUrl);
	     videoView.setVideoURI(uri); //播放源地址
	     videoView.setMediaController(new MediaController(this));
	     videoView.requestFocus();
	     // start() is called right after the source is set; VideoView starts playing once the
	     // source is prepared, and the progress indicator is already hidden by then.
	     showVideo();
    }
    
    public void showVideo(){
    	
    	hideProgressBar(); //隐藏读取框
		videoView.start();
    }
}
