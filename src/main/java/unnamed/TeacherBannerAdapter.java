/*
 * Supplies the pages of a teacher detail header pager, one page per picture entry. Every page view
 * is inflated and filled once in the constructor; instantiateItem and destroyItem only attach and
 * detach those prebuilt views by position. Each page's image takes the screen width and a height
 * scaled by imageScale, shows a play icon that opens VideoViewActivity for video entries, and
 * falls back to a default drawable while the image is missing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.VideoViewActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.TeacherDetailVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师详情顶部
 */
public class TeacherBannerAdapter extends PagerAdapter {
	/**
	 * Height-to-width ratio of the banner image, read only when pages are built: a 1080px screen
	 * gives 540px height at 0.5.
	 */
	public static float imageScale = 0.5f;
	private ArrayList<TeacherDetailVO.PicVO> picVos = new ArrayList<TeacherDetailVO.PicVO>();
	private List<View> pageViews = new ArrayList<View>();
	private Context context;
	private AsyncImgLoadEngine imgLoadEngine;
	private float pageAlpha = 1;
	private int pageLimit = 100;
	private float minScrollSpeed = 0.0005f;
	private float maxScale = 8f;
	private Handler handler;

	public TeacherBannerAdapter(Context context, ArrayList<TeacherDetailVO.PicVO> list) {
		// The list is kept by reference; initPageViews runs last because it reads both the list
		// and the context.
		this.picVos = list;
		this.context = context;
		imgLoadEngine = AsyncImgLoadEngine.getInstance(this.context);
		handler = new Handler();
		initPageViews();
	}

	private void initPageViews() {

		for (int i = 0; i < picVos.size(); i++) {
			final TeacherDetailVO.PicVO vo = picVos.get(i);
			View view = LayoutInflater.from(context).inflate(R.layout.teacher_detatil_top_banner_item, null);
			final ImageView ivReal = (ImageView) view.findViewById(R.id.iv_real);
			final ImageView ivVideo = (ImageView) view.findViewById(R.id.iv_video);

			// 广告图片尺寸调整:宽度等同于屏宽,高度按固定比例设置
			int width = MyApplication.getInstance().getScreenWidth();
			// The int cast drops any fraction, so an odd width such as 1081 at 0.5 gives 540.
			int height = (int) (width * imageScale);
			ViewGroup.LayoutParams lp = ivReal.getLayoutParams();
			lp.width = width;
			lp.height = height;
			ivReal.setLayoutParams(lp);

			// 如果该资源是视频则显示视频图标
			if (vo.type == 1) {
				ivVideo.setVisibility(View.VISIBLE);
				ivVideo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, VideoViewActivity.class);
						intent.putExtra("url", vo.videoUrl);
						context.startActivity(intent);
					}
				});
			} else {
				ivVideo.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(vo.url)) {
				// A bitmap returned right away is shown at once; otherwise the default drawable is
				// shown and onLoaded replaces it later. onFailed leaves the default in place.
				Bitmap bitmap = imgLoadEngine.loadBitmap(vo.url, ivReal, new AsyncImgLoadEngine.LoadCallback() {

					@Override
					public void onLoaded(Bitmap bitmap, String imageUrl) {
						ivReal.setImageBitmap(bitmap);
					}

					@Override
					public void onFailed(Bitmap fBitmap, String imageUrl) {

					}
				}, 1.0f);
				if (bitmap != null) {
					ivReal.setImageBitmap(bitmap);
				} else {
					ivReal.setImageResource(R.drawable.default_teacher_detail);
				}
			} else {
				ivReal.setImageResource(R.drawable.default_teacher_detail);
			}

			pageViews.add(view);
		}
	}

	@Override
	public int getCount() {
		return picVos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A view may have only one parent, so destroyItem must remove the page before the pager
		// adds it again.
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}

}
