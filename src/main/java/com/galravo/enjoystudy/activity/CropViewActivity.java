/*
 * Shows the image named by the pathImg extra. On the right navigation button it crops the central
 * square, writes it as a JPEG at quality 90 to saveCropImgPath, and closes.
 */
package com.galravo.enjoystudy.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示 pathImg 的图片，"完成"时把图片中央的正方形写到 saveCropImgPath 并返回 RESULT_OK
 * （ImagePicker 的请求 258）。
 */
public class CropViewActivity extends BaseActivity {

	private Bitmap bitmap;
	private String saveCropImgPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_img);
		setNaviHeadTitle("裁剪图片");
		setNaviRightButton("完成");
		saveCropImgPath = getIntent().getStringExtra("saveCropImgPath");
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("pathImg"));
		((ImageView) findViewById(R.id.iv_crop_img)).setImageBitmap(bitmap);
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		// The square's side is the shorter edge, centred on the longer one: an 800x600 image gives
		// size 600 and offsets (100, 0).
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				size, size);
		try {
			FileOutputStream out = new FileOutputStream(saveCropImgPath);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// RESULT_OK is set only after the file is written; on an IOException the activity
			// still finishes, with the default result.
			setResult(RESULT_OK);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finish();
	}
}
