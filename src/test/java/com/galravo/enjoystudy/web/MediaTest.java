/*
 * Exercises the media screens under Robolectric: the paged photo viewer (paging, pinch zoom, drag,
 * tap to close, save and delete mode), the video player, the crop screen and the first-run guide.
 * The helpers work as a pipeline: pictures() turns names into server image URLs, viewer() starts
 * the photo activity and waits for an image, photo() finds the page being shown, and touch() feeds
 * it synthetic gestures whose effect is read back through matrix(). The touch clock t0 is static,
 * so every event in the class takes its time from one ever-rising counter.
 */
package com.galravo.enjoystudy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.VideoView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.CropViewActivity;
import com.galravo.enjoystudy.activity.GuiderActivity;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.VideoViewActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.widget.photoview.PhotoView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Runs before every test, so the image URLs that pictures() reads come from the server state
	 * prepared for that test.
	 */
	@Before
	public void setUp() {
		Screens.freshServer();
	}

	static ArrayList<String> pictures(String... names) {
		// Keeps the order of names, so index i in the list is page i in the viewer; no names gives
		// an empty list.
		ArrayList<String> urls = new ArrayList<String>();
		for (String n : names) {
			urls.add(Screens.server().state().imageUrl(n));
		}
		return urls;
	}

	static PhotoViewActivity viewer(Intent extras) {
		PhotoViewActivity a = Screens.start(PhotoViewActivity.class, extras);
		// Returns only once the current page's PhotoView has a drawable, so callers never read the
		// matrix of an image that is still loading.
		Screens.waitUntil(() -> photo(a).getDrawable() != null);
		return a;
	}

	/** The picture shown on the current page. */
	static PhotoView photo(PhotoViewActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// ViewPager also keeps neighbouring pages as children, so a child's index is not its page
		// number; the shown page is the child whose left edge equals the scroll offset, e.g. with
		// 480-pixel pages and item 2 shown, scrollX is 960 and the child at left 960 wins.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (PhotoView) pager.getChildAt(i).findViewById(R.id.photoview);
			}
		}
		// Reached when no child lines up with the scroll offset, as can happen while the pager is
		// between pages.
		throw new AssertionError("no page");
	}

	static float[] matrix(ImageView v) {
		// Nine values in row-major order, read with Matrix constants such as MSCALE_X and
		// MTRANS_X.
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m;
	}

	/**
	 * Advanced by 20 on each touch() call, so event times only grow across the whole class, not
	 * just within one test.
	 */
	static long t0 = SystemClock.uptimeMillis();

	static void touch(ImageView v, int action, float[]... points) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids match argument order, so the second point is always pointer 1, the index
			// shifted into the ACTION_POINTER_DOWN and ACTION_POINTER_UP codes.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		t0 += 20;
		MotionEvent e = MotionEvent.obtain(t0 - 20 * 10, t0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// Dispatched straight to the image view, so the pager never gets to intercept the gesture
		// as a page swipe.
		v.dispatchTouchEvent(e);
	}

	static float[] p(float x, float y) {
		return new float[] { x, y };
	}

	/** Pages "n/N"; pinch zooms, drag moves the zoomed picture; a tap closes. */
	@Test
	public void photoViewer() {
		PhotoViewActivity a = viewer(new Intent().putStringArrayListExtra("imgUrlList", pictures("p1.png", "p2.png", "p3.png"))
				.putExtra("selectIndex", 1));
		// selectIndex is zero-based and the label is one-based: index 1 of three reads "2/3".
		assertEquals("2/3", Screens.text(a, R.id.pageStateTxt));
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		assertEquals("3/3", Screens.text(a, R.id.pageStateTxt));
		// The third page loads its own image, so the test waits again before reading that page's
		// matrix.
		Screens.waitUntil(() -> photo(a).getDrawable() != null);

		PhotoView v = photo(a);
		float fitted = matrix(v)[Matrix.MSCALE_X];
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		touch(v, MotionEvent.ACTION_DOWN, p(cx - 40, cy));
		// A second finger lands 80 pixels to the right of the first, starting the pinch.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p(cx - 40, cy), p(cx + 40, cy));
		for (int i = 1; i <= 10; i++) {
			// Each step moves both fingers 10 pixels outwards, so after ten steps the span has
			// gone from 80 to 280 pixels; the assertion below asks only for more than 1.5 times
			// the fitted scale.
			touch(v, MotionEvent.ACTION_MOVE, p(cx - 40 - 10 * i, cy), p(cx + 40 + 10 * i, cy));
		}
		// The second finger lifts first, then the first, both at their final positions.
		touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p(cx - 140, cy), p(cx + 140, cy));
		touch(v, MotionEvent.ACTION_UP, p(cx - 140, cy));
		float zoomed = matrix(v)[Matrix.MSCALE_X];
		assertTrue(zoomed > fitted * 1.5f);

		float x = matrix(v)[Matrix.MTRANS_X];
		touch(v, MotionEvent.ACTION_DOWN, p(cx, cy));
		for (int i = 1; i <= 5; i++) {
			touch(v, MotionEvent.ACTION_MOVE, p(cx + 10 * i, cy));
		}
		touch(v, MotionEvent.ACTION_UP, p(cx + 50, cy));
		// A 50-pixel one-finger drag of the zoomed picture must shift its x translation by more
		// than 1 pixel, the delta tolerance here.
		assertNotEquals(x, matrix(v)[Matrix.MTRANS_X], 1f);
		assertFalse(a.isFinishing());

		// Down and up at the same point with no move between them count as a tap, which finishes
		// the viewer.
		touch(v, MotionEvent.ACTION_DOWN, p(cx, cy));
		touch(v, MotionEvent.ACTION_UP, p(cx, cy));
		assertTrue(a.isFinishing());
	}

	/** Save the picture (toast, file); delete mode hands the shown path back. */
	@Test
	public void savePictureAndDeleteMode() {
		PhotoViewActivity a = viewer(new Intent().putStringArrayListExtra("imgUrlList", pictures("p1.png")));
		a.onBtnClick(a.findViewById(R.id.ctrlBtn));
		// The toast may show up later than the click, so the test waits for it.
		Screens.waitUntil(() -> Screens.toast() != null);
		// The saved file's path is whatever follows the toast's fixed prefix.
		String path = Screens.toast().substring("图片已经成功保存到:".length());
		assertTrue(Screens.toast().startsWith("图片已经成功保存到:"));
		assertTrue(new File(path).length() > 0);

		ArrayList<String> urls = pictures("p1.png", "p2.png");
		PhotoViewActivity d = viewer(new Intent().putStringArrayListExtra("imgUrlList", urls).putExtra("selectIndex", 1)
				.putExtra("delete", true));
		// In delete mode the same button ends the screen instead of saving; 0 is the value of
		// Activity.RESULT_CANCELED.
		d.onBtnClick(d.findViewById(R.id.ctrlBtn));
		assertTrue(d.isFinishing());
		assertEquals(0, shadowOf(d).getResultCode());
		// The path handed back is the URL of the picture on screen, the second one, since
		// selectIndex is 1.
		assertEquals(urls.get(1), shadowOf(d).getResultIntent().getStringExtra("path"));
	}

	/** The video plays the given URL; without one nothing is loaded. */
	@Test
	public void video() {
		String url = StubServer.HOST + "/img/intro.mp4";
		VideoViewActivity a = Screens.start(VideoViewActivity.class, new Intent().putExtra("url", url));
		ShadowVideoView v = shadowOf((VideoView) a.findViewById(R.id.video_player));
		assertEquals(url, v.getVideoURIString());
		// START means playback was requested, not only that a URI was set.
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());

		VideoViewActivity b = Screens.start(VideoViewActivity.class, new Intent().putExtra("url", ""));
		// An empty url leaves the player with no video URI at all.
		assertNull(shadowOf((VideoView) b.findViewById(R.id.video_player)).getVideoURIString());
	}

	/** The crop (the picture's middle square) is written where the picker asked, and the result is OK. */
	@Test
	public void cropAPicture() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File src = new File(dir, "phone.jpg");
		// A 300 by 200 solid-colour picture, so the crop's expected size follows only from the
		// shorter side.
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(src)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		File crop = new File(dir, "crop.jpg");
		CropViewActivity a = Screens.start(CropViewActivity.class,
				new Intent().putExtra("pathImg", src.getPath()).putExtra("saveCropImgPath", crop.getPath()));
		assertEquals("完成", Screens.text(a, R.id.rightBtnText));
		a.onRightNaviBtnClick(a.findViewById(R.id.rightBtn));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Bitmap written = BitmapFactory.decodeFile(crop.getPath());
		// The middle square of a 300 by 200 picture is 200 by 200; only the size is checked, not
		// the pixels.
		assertEquals(200, written.getWidth());
		assertEquals(200, written.getHeight());
	}

	static int colour(GuiderActivity a) {
		// Throws ClassCastException if the background is not a ColorDrawable.
		return ((ColorDrawable) a.findViewById(R.id.bg).getBackground()).getColor();
	}

	/** Three pages with their colours and images; OK without a city opens the city check and saves nothing. */
	@Test
	public void firstRunGuide() {
		GuiderActivity a = Screens.start(GuiderActivity.class, null);
		ViewPager pager = (ViewPager) a.findViewById(R.id.gurid__viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.beginFakeDrag(); // half way from page 1 to page 2: the colours blend
		// A negative drag of half the pager width moves halfway towards page 2, where the
		// background colour is blended.
		pager.fakeDragBy(-pager.getWidth() / 2f);
		assertEquals(0xFFF68846, colour(a));
		pager.endFakeDrag();
		pager.setCurrentItem(2, false);
		assertEquals(R.drawable.daohangthree, shadowOf(((ImageView) a.findViewById(R.id.pager)).getDrawable()).getCreatedFromResId());

		Screens.click(a, R.id.iv_guide2); // no city chosen yet
		// With no city chosen, the OK button on the last page opens the grade and city screen.
		assertEquals(SettingSelectGradeAndCityActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// The "guide" preference stays unset, so the guide would still show on the next start.
		assertNull(a.getSharedPreferences("guide", 0).getString("guide_flag", null));
		// with a city: the main frame and the saved flag (StartTest.theFirstStartShowsTheGuideOnce)
	}
}
