/*
 * Shows a list of image paths or URLs in a swipeable pager, starting at the index passed in the
 * intent and updating a "current/total" counter as pages change. The control button has two modes,
 * chosen by whether a "delete" extra is present: in delete mode it returns the shown path to the
 * caller and closes; otherwise it saves the shown image to storage and asks the media scanner to
 * index it. The nested adapter builds each page and loads its bitmap. It keeps each loaded bitmap
 * as the page layout's tag, and tapping any image closes the screen.
 */
package com.galravo.enjoystudy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.widget.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;

import unnamed.PhotoTouchAttacher;
import unnamed.TemplateLogger;

/**
 * 图片浏览页，点击图片关闭
 * 多张图可以用手指划动
 *
 */
public class PhotoViewActivity extends BaseActivity{

	/**
	 * Read in onBtnClick to find which image is currently shown.
	 */
	private ViewPager viewPager;
	/**
	 * Filled from the "imgUrlList" extra and read both here and by the adapter; it must be
	 * present, since the counter text and getCount call size() on it.
	 */
	private ArrayList<String> imgUrlList;
	/**
	 * When true, the control button and page counter are both hidden.
	 */
	private boolean simpleShow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imgUrlList = getIntent().getStringArrayListExtra("imgUrlList");
		
		// Zero-based start page, defaulting to the first image.
		int idx = getIntent().getIntExtra("selectIndex", 0);
		simpleShow = getIntent().getBooleanExtra("isSimpleShow", false);
		 
		setContentView(R.layout.activity_photo_view);
		
		Button btnCtrl = (Button)findViewById(R.id.ctrlBtn);
		if(simpleShow){
			btnCtrl.setVisibility(View.GONE);
		}else{
			// Only the presence of the "delete" extra matters, not its value; onBtnClick makes the
			// same check, so the icon always matches the action.
			if(getIntent().hasExtra("delete")){ //删除功能
				btnCtrl.setBackgroundResource(R.drawable.pic_delete);
			}else{ //保存功能
				btnCtrl.setBackgroundResource(R.drawable.pic_save);
			}
		}
		
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.setAdapter(new PhotoPagerAdapter(this, imgUrlList));
		viewPager.setCurrentItem(idx, true); //切换到选中的Item
		
		final TextView tv = (TextView)findViewById(R.id.pageStateTxt);
		if(simpleShow ){
			tv.setVisibility(View.GONE);
		}else{
			// The counter is one-based, so idx 1 of 4 images shows "2/4".
			tv.setText(String.format("%d/%d", idx+1, imgUrlList.size()));
		}
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// 每当图片切换时，修改页码
				tv.setText(String.format("%d/%d", arg0+1, imgUrlList.size()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * Acts on the image currently shown. Delete mode returns its path and finishes. Save mode
	 * loads the bitmap and writes it under a name taken from the current time in milliseconds,
	 * then scans the file so other apps can find it.
	 */
	public void onBtnClick(View v){
		int n = viewPager.getCurrentItem(); //当前显示的Item
		if(getIntent().hasExtra("delete")){ //删除功能
			Intent intent = new Intent();
			intent.putExtra("path", imgUrlList.get(n)); //正在显示的图片的URL
			// The caller must read the "path" extra from the returned intent; the result code
			// passed is 0.
			setResult(0,intent);
			finish();
		}else{ //保存功能		
			AsyncImgLoadEngine loader = new AsyncImgLoadEngine(PhotoViewActivity.this);
			String imgpath = imgUrlList.get(n);
			Bitmap bitmap;
			if (imgpath.startsWith("http://")) {
				bitmap = loader.loadImage(imgpath, null, new AsyncImgLoadEngine.LoadCallback() {
					@Override
					public void onLoaded(Bitmap imageBitmap, String imageUrl) {	
						if (imageBitmap != null) {
							String path = BitmapUtil.saveBitmap(
									imageBitmap,
									"" + System.currentTimeMillis()); //以当前时间作为ID
							scanSavedImage(path);
							showToast("图片已经成功保存到:" + path);
						}
					}
					@Override
					public void onFailed(Bitmap imageBitmap, String imageUrl) {
					}
				}, 1.0f);
			}else{
				bitmap = loader.loadImage(imgpath, null, new AsyncImgLoadEngine.LoadCallback() {
					@Override
					public void onLoaded(Bitmap imageBitmap, String imageUrl) {	
						if (imageBitmap != null) {
							String path = BitmapUtil.saveBitmap(
									imageBitmap,
									"" + System.currentTimeMillis()); //以当前时间作为ID
							scanSavedImage(path);
							showToast("图片已经成功保存到:" + path);
						}
					}
					@Override
					public void onFailed(Bitmap imageBitmap, String imageUrl) {
					}
				}, 1.0f);
			}
			// A non-null return from loadImage is saved at once, without waiting for the callback.
			if (bitmap != null) {
				String path = BitmapUtil.saveBitmap(bitmap,
						"" + System.currentTimeMillis()); //以当前时间作为ID
				scanSavedImage(path);
				showToast("图片已经成功保存到:" + path);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Only delegates to the base class.
		super.onDestroy();
	}

	/*
	 * 让媒体扫描器扫描指定文件
	 */
	private void scanSavedImage(String filename) {
		// Passing null for the MIME types lets the scanner infer the type from the file extension;
		// the listener only logs the path and the resulting content URI.
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("MediaScannerConnection", "Scanned " + path + ":");
						Log.i("MediaScannerConnection", "-> uri=" + uri);
					}
				});
	}

	/**
	 * 多图ViewPager要用到的Adapter适配器
	 *
	 */
	static class PhotoPagerAdapter extends PagerAdapter {
		/**
		 * Must be the PhotoViewActivity itself, because createItemView casts it to read the intent
		 * and the URL list and to finish the screen.
		 */
		private Context context;
		ArrayList<String> imageUrls; // 图片的URL列表
		private AsyncImgLoadEngine imageLoader;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The returned layout is the page's key object, which is why isViewFromObject compares
			// by identity and destroyItem removes it directly.
			return createItemView(container, position);
		}
		
		public PhotoPagerAdapter(Context context, ArrayList<String> imageUrls) {
			this.context = context;
			this.imageUrls = imageUrls;
			// A single loader is shared by every page this adapter creates.
			imageLoader = new AsyncImgLoadEngine(this.context);
		}

		@Override
		public int getCount() {
			return this.imageUrls.size();
		}

		public View createItemView(ViewGroup container, final int position) {

			// Inflated without a parent; the layout parameters are supplied later by addView.
			final RelativeLayout layout = (RelativeLayout) ((Activity) context)
					.getLayoutInflater().inflate(R.layout.item_photo_view, null);

			final PhotoView photoView = (PhotoView) layout
					.findViewById(R.id.photoview);
			photoView.setBackgroundColor(0xFF000000);
			final ProgressBar prsbar = (ProgressBar) layout
					.findViewById(R.id.prsbar);

			String url = imageUrls.get(position);
			Bitmap bitmap = null;
			PhotoViewActivity act = (PhotoViewActivity)context;
			// A "bitmap" extra switches to loading the raw path. Otherwise the URL is rewritten to
			// a 640-wide size before loading.
			if(act.getIntent().hasExtra("bitmap")){
				String path = act.imgUrlList.get(position);
				if (path.startsWith("http://")) { //网络图片
					TemplateLogger.debug("setBitmap", "http path="+path);
					bitmap = imageLoader.loadImage(path, null,
							new AsyncImgLoadEngine.LoadCallback() {
								@Override
								public void onLoaded(Bitmap imageBitmap,
										String imageUrl) {
									if (imageBitmap != null) {		
										PhotoView.setPhotoViewScaleType(
												photoView, imageBitmap);
										photoView.setImageBitmap(imageBitmap);
										prsbar.setVisibility(View.GONE); // 隐藏提示
										layout.setTag(imageBitmap); // 保存Bitmap
									}
								}

								@Override
								public void onFailed(Bitmap imageBitmap,
										String imageUrl) {
								}
							}, 1.0f);
				} else { // 本地图片
					// Local files are loaded by file Uri. The return value is not kept, so bitmap
					// stays null and only the callback fills the view.
					imageLoader.loadImage(Uri.fromFile(new File(path)),
							photoView, new AsyncImgLoadEngine.UriLoadCallback() {
								@Override
								public void onLoaded(Bitmap imageBitmap,
										String imageUrl, Uri imageUri) {
									PhotoView.setPhotoViewScaleType(photoView,
											imageBitmap);
									photoView.setImageBitmap(imageBitmap);
									prsbar.setVisibility(View.GONE); // 隐藏提示
									layout.setTag(imageBitmap); // 保存Bitmap
								}

								@Override
								public void onFailed(Bitmap imageBitmap,
										String imageUrl, Uri imageUri) {
								}
							}, 1.0f, false, null);

				}
			}else{
				// A resize parameter is added only when the URL has no query string, but resizeUrl
				// is applied in both cases, with width 640 and height 0.
				if(!url.contains("?"))
					url = BitmapUtil.addResizeParam(url,640,0);
				url = BitmapUtil.resizeUrl(url, 640, 0);
				
				bitmap = imageLoader.loadImage(url, photoView,
						new AsyncImgLoadEngine.LoadCallback() {
							@Override
							public void onLoaded(Bitmap imageBitmap,
									String imageUrl) {
								PhotoView.setPhotoViewScaleType(photoView,
										imageBitmap);
								photoView.setImageBitmap(imageBitmap);
								prsbar.setVisibility(View.GONE); // 隐藏提示
								layout.setTag(imageBitmap); // 保存Bitmap
							}

							@Override
							public void onFailed(Bitmap imageBitmap,
									String imageUrl) {
								// Only this branch hides the spinner on failure.
								prsbar.setVisibility(View.GONE); // 隐藏提示
							}
						}, 1.0f);
			}
			
			// A bitmap returned directly is shown now, in the same way the callbacks show one.
			if (bitmap != null) {
				PhotoView.setPhotoViewScaleType(photoView, bitmap);
				photoView.setImageBitmap(bitmap);
				prsbar.setVisibility(View.GONE); // 隐藏提示
				layout.setTag(bitmap); // 保存Bitmap
			}
									
			// 点击图片关闭页面
			photoView.setOnViewTapListener(new PhotoTouchAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					Activity act = (Activity)context;
					act.finish();
				}
			});
			// Added with both dimensions set to FILL_PARENT so the page fills the pager.
			container.addView(layout, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the layout that instantiateItem added for this position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
