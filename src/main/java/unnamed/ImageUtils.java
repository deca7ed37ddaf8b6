/*
 * Builds a thumbnail path: for "/x/pic.jpg" it gives the image directory plus "/thpic.jpg".
 */
package unnamed;

import com.easemob.util.PathUtil;

public class ImageUtils {

	/**
	 * 聊天图片的缩略图路径: 图片目录下的 "th" + 原文件名
	 */
	public static String getThumbnailPath(String imagePath) {
		String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		return PathUtil.getInstance().getImagePath() + "/th" + fileName;
	}
}
