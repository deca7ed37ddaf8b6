// Stand-in for the chat SDK's VideoMessageBody: a video message's local file, thumbnail, length and size.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
	private final String localThumb;
	private final int length;
	private final long videoFileLength;

	public VideoMessageBody(File videoFile, String thumbPath, int length, long fileLength) {
		super(videoFile);
		this.localThumb = thumbPath;
		this.length = length;
		this.videoFileLength = fileLength;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	public int getLength() {
		return length;
	}

	public long getVideoFileLength() {
		return videoFileLength;
	}
}
