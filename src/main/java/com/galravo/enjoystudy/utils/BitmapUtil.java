/*
 * Static bitmap helpers. They decode local images in two passes, reading the bounds first and then
 * the pixels at a power-of-two sample size. They download network images fully into memory before
 * decoding. They draw circle, rounded-corner, grey and tinted copies by painting through a mask or
 * colour filter, save to the cache folder as JPEG, and add width and height query parameters to
 * image URLs. No method keeps state between calls.
 */
package com.galravo.enjoystudy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.CacheUtil;

/**
 * 图片工具: 解码/缩放/圆角/圆形/灰度, 网络图片下载, 图片url加尺寸参数
 */
public class BitmapUtil {

	/** 圆角半径(px) */
	private static final float CORNER_RADIUS = 8f;

	/**
	 * 头像缩略图: 按比例缩放到最长边为 size
	 */
	public static Bitmap b(Bitmap src, int size) {
		// The longest side maps to size. Example: 400x200 with size 100 gives scale 0.25, so
		// 100x50. A source smaller than size is enlarged.
		float scale = (float) size / Math.max(src.getWidth(), src.getHeight());
		// The minimum of 1 keeps a very thin image from rounding to a zero side, which
		// createScaledBitmap rejects.
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/**
	 * 保存到缓存目录(jpg), 返回文件路径; 失败返回null
	 */
	public static String saveBitmap(Bitmap bitmap, String name) {
		File dir = new File(CacheUtil.CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A file with the same name is overwritten.
		File file = new File(dir, name + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// JPEG at quality 90 keeps no alpha, so transparent areas are not kept.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the success and failure paths, so the stream is always closed.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 按目标宽高采样解码本地图片. A file Uri keeps its path in info.path; any other Uri has no file
	 * path, so info.bNewSave asks the caller to save the decoded image.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight,
			AsyncImgLoadEngine.BitmapInfo info) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
		// The first pass used up the stream, so the Uri is opened again for the real decode.
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		is = context.getContentResolver().openInputStream(uri);
		try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
		if (info != null) {
			info.inSampleSize = options.inSampleSize;
			info.bmp = bitmap;
			// Only a file: Uri has a usable path. A content: Uri leaves path null and sets
			// bNewSave.
			boolean isFile = "file".equals(uri.getScheme());
			info.path = isFile ? uri.getPath() : null;
			info.bNewSave = !isFile;
		}
		return bitmap;
	}

	public static Bitmap decodeScaledBitmap(Context context, Uri uri, int reqWidth, int reqHeight,
			AsyncImgLoadEngine.BitmapInfo info) throws IOException {
		// Same as decodeSampledBitmap. It does no exact scaling after sampling.
		return decodeSampledBitmap(context, uri, reqWidth, reqHeight, info);
	}

	/**
	 * 按控件大小解码(控件未布局时按屏幕大小)
	 */
	public static Bitmap decodeBitmapForView(Context context, Uri uri, ImageView view,
			AsyncImgLoadEngine.BitmapInfo info) throws IOException {
		int w = view != null ? view.getWidth() : 0;
		int h = view != null ? view.getHeight() : 0;
		// A view that is not yet laid out reports 0, so the screen size is used as the target.
		if (w <= 0 || h <= 0) {
			w = context.getResources().getDisplayMetrics().widthPixels;
			h = context.getResources().getDisplayMetrics().heightPixels;
		}
		return decodeSampledBitmap(context, uri, w, h, info);
	}

	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A zero or negative target keeps the full size (1).
		if (reqWidth > 0 && reqHeight > 0) {
			// Keeps doubling while the next halving still leaves both sides at least the target.
			// Example: 4000x3000 with target 800x600 tries 2 (2000x1500), then 4 (1000x750), stops
			// at 8 (500<800) and returns 4. The result is never smaller than the target on either
			// side.
			while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 下载网络图片; 失败返回null
	 */
	public static Bitmap loadBitmap(String url) {
		byte[] data = download(url);
		// decodeByteArray returns null when the bytes are not a decodable image.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 下载网络图片, sampleToView 时按控件大小采样
	 */
	public static Bitmap loadBitmapForView(String url, ImageView view, boolean sampleToView) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sampling happens only when the view is measured. Otherwise the full image is decoded.
		if (sampleToView && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, view.getWidth(),
					view.getHeight());
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 20-second connect and read timeouts. A timeout is an IOException and so returns
			// null.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Any status other than 200, including redirects HttpURLConnection does not follow,
			// returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The whole body is buffered in memory before decoding.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Releases the connection on every path, including early returns.
				conn.disconnect();
			}
		}
	}

	/**
	 * 圆形图片(取中间正方形), 直径 diameter
	 */
	public static Bitmap toCircleBitmap(Bitmap src, int diameter) {
		// Crops the centred square. Example: 300x200 gives size 200 and source rect
		// (50,0,250,200).
		int size = Math.min(src.getWidth(), src.getHeight());
		Rect srcRect = new Rect((src.getWidth() - size) / 2, (src.getHeight() - size) / 2,
				(src.getWidth() + size) / 2, (src.getHeight() + size) / 2);
		// ARGB_8888 keeps the corners outside the circle transparent.
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle must be drawn first as the mask. SRC_IN then keeps the image pixels
		// only where the circle is.
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, srcRect, new Rect(0, 0, diameter, diameter), paint);
		return output;
	}

	public static Bitmap toRoundBitmap(Bitmap src) {
		// The diameter is the shorter side, so the circle keeps the source's resolution.
		return toCircleBitmap(src, Math.min(src.getWidth(), src.getHeight()));
	}

	public static Bitmap transform(Bitmap src) {
		return toRoundBitmap(src);
	}

	/**
	 * 灰度图
	 */
	public static Bitmap toGrayBitmap(Bitmap src, boolean recycleSrc) {
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns each pixel into its grey brightness.
		matrix.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(src, 0, 0, paint);
		// src is recycled only after it has been drawn. A caller passing true must not use src
		// afterwards.
		if (recycleSrc) {
			src.recycle();
		}
		return output;
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap src) {
		if (src == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Same mask-then-SRC_IN method as the circle, with an 8px corner radius.
		canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), CORNER_RADIUS, CORNER_RADIUS, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return output;
	}

	/**
	 * 用颜色相乘着色(按下态图标)
	 */
	public static Bitmap tintBitmap(Bitmap src, int color) {
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		// MULTIPLY scales each channel by the colour: white pixels take the colour and black ones
		// stay black.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		canvas.drawBitmap(src, 0, 0, paint);
		return output;
	}

	/**
	 * 等比缩放到指定宽度
	 */
	public static Bitmap scaleBitmapToWidth(Activity activity, Bitmap src, int width) {
		// Keeps the aspect ratio. Example: 200x100 to width 300 gives height 150, with a minimum
		// of 1.
		int height = Math.max(1, Math.round((float) src.getHeight() * width / src.getWidth()));
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * 图片url加宽高参数(保留已有参数, 如 circle=1/gray=1)
	 */
	public static String getThumbnailUrl(String url, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		// Uses & when a query already exists. Example: "a.jpg?circle=1" with 100,80 gives
		// "a.jpg?circle=1&width=100&height=80". Null or empty input is returned unchanged.
		return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
	}

	/**
	 * This and each method below return getThumbnailUrl's result unchanged.
	 */
	public static String getThumbUrl(String url, int width, int height) {
		return getThumbnailUrl(url, width, height);
	}

	public static String getSizedImageUrl(String url, int width, int height) {
		return getThumbnailUrl(url, width, height);
	}

	public static String getResizedUrl(String url, int width, int height) {
		return getThumbnailUrl(url, width, height);
	}

	public static String getScaledImageUrl(String url, int width, int height) {
		return getThumbnailUrl(url, width, height);
	}

	public static String resizeUrl(String url, int width, int height) {
		return getThumbnailUrl(url, width, height);
	}

	public static String addResizeParam(String url, int width, int height) {
		return getThumbnailUrl(url, width, height);
	}

	public static String scaleBitmap(String url, int width, int height) {
		return getThumbnailUrl(url, width, height);
	}
}
