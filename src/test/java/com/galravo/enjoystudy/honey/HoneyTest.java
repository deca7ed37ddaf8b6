/*
 * Covers the posts tab and what opens from it: the grade feed with paging and empty text, grade
 * choice kept per city, likes, topic and follow lists, post detail with comments, replies and
 * likes, and writing and editing posts with album and camera pictures. Two further tests check the
 * image loader's cache. Each test starts on a fresh stub server and checks both what screens show
 * and the rows the server stored, read through State. openFeed puts the app in a city the way the
 * city screen does. The Media provider is an in-memory media store that both the album and the
 * camera paths query.
 */
package com.galravo.enjoystudy.honey;

import static com.galravo.enjoystudy.Screens.row;
import static com.galravo.enjoystudy.Screens.rows;
import static com.galravo.enjoystudy.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.AlbumListActivity;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.SplashActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.honey.HoneyDetailActivity;
import com.galravo.enjoystudy.activity.honey.HoneyTopicActivity;
import com.galravo.enjoystudy.activity.honey.NewHoneyInputActivity;
import com.galravo.enjoystudy.activity.message.ContactsDetailActivity;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.CityVO;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import stubserver.State;
import unnamed.PrefsStore;

/** The posts tab, topics, post detail with comments, writing and editing posts with pictures. */
@RunWith(RobolectricTestRunner.class)
public class HoneyTest {
	/**
	 * The stub server's tables, read with find and where and filled with insert.
	 */
	private State st;

	@Before
	public void setUp() {
		st = Screens.freshServer().state();
	}

	// ---- the posts tab ----

	@Test
	public void feedOfTheGradePageByPageAndEmptyText() throws Exception {
		View feed = openFeed("北京");
		// 小学四年级 (the first grade) has no posts and no special
		waitUntilShown(feed, R.id.tv_empty);
		assertEquals(View.INVISIBLE, feed.findViewById(R.id.rl_honey_header).getVisibility());
		// Eleven topics for grade ID 4, each with one post, make the reopened feed show ten rows
		// and leave one for the next page. i % 9 + 1 keeps the day between 1 and 9, so i = 10
		// gives day 2.
		for (int i = 0; i < 11; i++) {
			st.insert("tags", new JSONObject().put("tagID", 100 + i).put("tagName", "话题" + i).put("gradeIDs", new JSONArray("[4]"))
					.put("isAllowPost", 1));
			st.insert("threads", new JSONObject().put("threadID", 200 + i).put("tagID", 100 + i).put("contactID", 10002)
					.put("content", "帖子" + i).put("threadDate", "2016-03-0" + (i % 9 + 1)).put("threadTime", "10:00"));
		}
		// The feed is reopened so that it loads again with the inserted rows.
		View again = openFeed("北京");
		ListView lv = (ListView) again.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 10);
		assertEquals(View.INVISIBLE, again.findViewById(R.id.tv_empty).getVisibility());
		// the list's footer asks for the next page
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
		Screens.waitUntil(() -> rows(lv) == 11);
	}

	@Test
	public void chosenGradeShowsItsTopicsAndSpecialAndIsKeptPerCity() throws Exception {
		View feed = openFeed("北京");
		waitUntilShown(feed, R.id.tv_empty);
		// 初一 of 北京 has two rows and a special, whose header tap opens a web view at the special's
		// path.
		chooseGrade(feed, "初一");
		ListView lv = (ListView) feed.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 2);
		assertEquals("数学解题", text(row(lv, 0), R.id.tv_labelTitle));
		assertEquals("初一", ((TextView) feed.findViewById(R.id.tv_topicGrade)).getText().toString());
		assertEquals("本周话题：期中复习", ((TextView) feed.findViewById(R.id.tv_topicCycle)).getText().toString());
		assertEquals("期中复习专题", ((TextView) feed.findViewById(R.id.tv_honey_title)).getText().toString());
		feed.findViewById(R.id.rl_honey_header).performClick();
		Intent web = Screens.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("/m/app/special", web.getStringExtra("load_url"));
		// the last grade of 北京 (高三) is kept for 北京 only: 上海 has fewer grades and starts at its first
		chooseGrade(feed, "高三");
		// The grade change loads asynchronously, so the test waits for the header label.
		Screens.waitUntil(() -> "高三".equals(((TextView) feed.findViewById(R.id.tv_topicGrade)).getText().toString()));
		View again = openFeed("北京");
		assertEquals("高三", ((TextView) again.findViewById(R.id.tv_topicGrade)).getText().toString());
		View shanghai = openFeed("上海");
		assertEquals("初一", ((TextView) shanghai.findViewById(R.id.tv_topicGrade)).getText().toString());
	}

	@Test
	public void likeAndUnlikeInTheFeed() throws Exception {
		View feed = openFeed("北京");
		chooseGrade(feed, "初一");
		ListView lv = (ListView) feed.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 2);
		// Liking while logged out opens the login screen instead.
		row(lv, 0).findViewById(R.id.tv_upCount).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		Screens.login("13800000001", "123456");
		feed = openFeed("北京");
		ListView lv2 = (ListView) feed.findViewById(R.id.lv);
		// 我的关注 first, then 数学解题 with post 9001 (3 likes)
		Screens.waitUntil(() -> rows(lv2) == 3);
		// Row 1 is post 9001. A like raises 3 to 4 and stores a threadUps row for user 10001, and
		// a second tap takes both back.
		row(lv2, 1).findViewById(R.id.tv_upCount).performClick();
		Screens.waitUntil(() -> "4".equals(text(row(lv2, 1), R.id.tv_upCount)));
		assertNotNull(up(9001, 10001));
		row(lv2, 1).findViewById(R.id.tv_upCount).performClick();
		Screens.waitUntil(() -> "3".equals(text(row(lv2, 1), R.id.tv_upCount)));
		assertNull(up(9001, 10001));
	}

	@Test
	public void posterContactPageAndTopicFromTheFeed() throws Exception {
		View feed = openFeed("北京");
		chooseGrade(feed, "初一");
		ListView lv = (ListView) feed.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 2);
		// Each area of a row opens its own screen: the poster area opens contact 1, the tag opens
		// topic 2, and the text opens the detail of post 9003.
		row(lv, 0).findViewById(R.id.rl_people).performClick();
		Intent contact = Screens.nextStarted();
		assertEquals(ContactsDetailActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals(1L, contact.getLongExtra("contactId", 0));
		row(lv, 1).findViewById(R.id.tagEntryView).performClick();
		Intent topic = Screens.nextStarted();
		assertEquals(HoneyTopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(2L, topic.getLongExtra("tagID", 0));
		row(lv, 1).findViewById(R.id.tv_content).performClick();
		Intent detail = Screens.nextStarted();
		assertEquals(HoneyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(9003L, detail.getLongExtra("threadID", 0));
	}

	// ---- topics ----

	@Test
	public void topicThreadsMyFollowsAndPostingFromATopic() throws Exception {
		// topicExtras(1, 0) opens topic 1 as a plain topic, not the follow list.
		HoneyTopicActivity topic = Screens.start(HoneyTopicActivity.class, topicExtras(1, 0));
		ListView lv = (ListView) topic.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv) == 2);
		assertEquals("话题", Screens.text(topic, R.id.naviTitle));
		// The title view is asked from the adapter at position 1, so it need not be laid out.
		assertEquals("#数学解题#", text(lv.getAdapter().getView(1, null, lv), R.id.tv_topic_title));
		assertEquals("今天给同学们整理了二次函数的解题套路，欢迎大家来讨论！", text(row(lv, 0), R.id.tv_desc));
		assertEquals("发帖", Screens.text(topic, R.id.rightBtnText));
		// The post button sends a logged-out user to login, and a logged-in user to the input
		// screen with the topic's tagID.
		topic.onRightNaviBtnClick(null);
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		Screens.login("13800000001", "123456");
		topic.onRightNaviBtnClick(null);
		Intent input = Screens.nextStarted();
		assertEquals(NewHoneyInputActivity.class.getName(), input.getComponent().getClassName());
		assertEquals(1L, input.getLongExtra("tagID", 0));
		// liking from the topic list
		row(lv, 1).findViewById(R.id.tv_upCount).performClick();
		Screens.waitUntil(() -> "2".equals(text(row(lv, 1), R.id.tv_upCount)));
		assertNotNull(up(9002, 10001));

		// isMyFollow 1 lists posts of followed topics: three rows, titled 我的关注, with no post
		// button.
		HoneyTopicActivity follows = Screens.start(HoneyTopicActivity.class, topicExtras(0, 1));
		ListView lv2 = (ListView) follows.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(lv2) == 3);
		assertEquals("我的关注", Screens.text(follows, R.id.naviTitle));
		assertEquals("", Screens.text(follows, R.id.rightBtnText));
	}

	// ---- post detail ----

	@Test
	public void detailShowsPicturesAndCommentsTakesARepliesAndLikeAndPatchesTheTopic() throws Exception {
		Screens.login("13800000001", "123456");
		HoneyTopicActivity topic = Screens.start(HoneyTopicActivity.class, topicExtras(1, 0));
		ListView topicList = (ListView) topic.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(topicList) == 2);

		// Post 9001 opens with two comments and two pictures. The second picture opens the viewer
		// at index 1, and the second comment shows a quoted text.
		HoneyDetailActivity d = openDetail(1, 9001);
		ListView lv = (ListView) d.findViewById(R.id.activity_honeydetail_listview);
		assertEquals(2, rows(lv));
		assertEquals("今天给同学们整理了二次函数的解题套路，欢迎大家来讨论！", Screens.text(d, R.id.tv_desc));
		ViewGroup pics = (ViewGroup) d.findViewById(R.id.dynamicImg);
		assertEquals(2, pics.getChildCount());
		pics.getChildAt(1).performClick();
		Intent photo = Screens.nextStarted();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getIntExtra("selectIndex", 0));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.item_list_blogdetail_comment_yinyongll).getVisibility());
		assertEquals("谢谢老师！", text(row(lv, 1), R.id.yinyongTxt2));

		// An empty comment is refused with a toast and nothing is sent.
		d.findViewById(R.id.send).performClick();
		assertEquals("评论内容不能为空", Screens.toast());
		// Tapping reply on comment 2 makes the next comment quote it: the server stores
		// quoteCommentID 2 and the new row shows the quoted text.
		row(lv, 1).findViewById(R.id.item_list_blogdetail_comment_replyTxt).performClick();
		Screens.type(d, R.id.activity_honeydetail_inputcomment, "配方就行");
		d.findViewById(R.id.send).performClick();
		Screens.waitUntil(() -> rows(lv) == 3);
		JSONObject reply = st.find("threadComments", "commentText", "配方就行");
		assertEquals(2, reply.optLong("quoteCommentID"));
		assertEquals("同问，顶点式怎么用？", text(row(lv, 2), R.id.yinyongTxt2));

		// Liking from the detail raises 3 to 4 and stores the like row.
		d.findViewById(R.id.activity_honeydetail_praiseTxt).performClick();
		Screens.waitUntil(() -> "4".equals(Screens.text(d, R.id.activity_honeydetail_praiseTxt)));
		assertNotNull(up(9001, 10001));
		// the topic list behind got the post's new counts by the "datachange" broadcast
		Screens.waitUntil(() -> "4".equals(text(row(topicList, 0), R.id.tv_upCount)));
		// A count of 3 is the two comments plus the new reply.
		assertEquals("3", text(row(topicList, 0), R.id.tv_messageCount));
	}

	// ---- writing and editing ----

	@Test
	public void writePostWithAlbumAndCameraPicturesUploadsAndPosts() throws Exception {
		Screens.login("13800000001", "123456");
		HoneyTopicActivity topic = Screens.start(HoneyTopicActivity.class, topicExtras(2, 0));
		ListView topicList = (ListView) topic.findViewById(R.id.lv);
		Screens.waitUntil(() -> rows(topicList) == 1);
		// External storage is mounted and Media is registered under the media store authority, so
		// album queries and the camera's output uri reach it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		NewHoneyInputActivity a = Screens.start(NewHoneyInputActivity.class, inputExtras(2));
		// Posting with no text is refused with a toast.
		a.onRightNaviBtnClick(null);
		assertEquals("内容不能为空", Screens.toast());
		Screens.type(a, R.id.editInput, "预习先看例题");
		// The counter in leftText shows 1994 after the six characters typed.
		assertEquals("1994", Screens.text(a, R.id.leftText));

		// the album: two folders of the device's pictures, more than nine refused
		List<String> camera = new ArrayList<String>();
		// Ten pictures in Camera and one in Screenshots give two folders, with Camera first
		// holding 10.
		for (int i = 0; i < 10; i++) {
			camera.add(addToMediaStore(picture("cam" + i), "Camera"));
		}
		addToMediaStore(picture("shot"), "Screenshots");
		pickOption(a, 1);
		Intent albumIntent = Screens.nextStarted();
		// The album is opened with a limit of 9 pictures.
		assertEquals(9, albumIntent.getIntExtra("select_max_count", 0));
		AlbumListActivity album = Robolectric.buildActivity(AlbumListActivity.class, albumIntent).setup().get();
		ListView folders = (ListView) album.findViewById(R.id.listView);
		assertEquals("Camera (10)", text(folders.getAdapter().getView(0, null, folders), R.id.folderName));
		clickItem(folders, 0);
		GridView grid = (GridView) album.findViewById(R.id.gridView);
		// The tenth tap is refused with a toast. Taps 2 to 8 then unselect, leaving pictures 0 and
		// 1.
		for (int i = 0; i < 10; i++) {
			clickItem(grid, i);
		}
		assertEquals("最多只能选择9张图片", Screens.toast());
		for (int i = 2; i < 9; i++) {
			clickItem(grid, i); // unselected: two stay
		}
		album.findViewById(R.id.finishBtn).performClick();
		// Three children are the two chosen pictures plus one more. The first child's tag is the
		// first camera picture's path.
		Screens.waitUntil(() -> a.findViewById(R.id.imgContainer) != null && ((ViewGroup) a.findViewById(R.id.imgContainer)).getChildCount() == 3);
		assertEquals(camera.get(0), ((ViewGroup) a.findViewById(R.id.imgContainer)).getChildAt(0).getTag());

		// the camera
		pickOption(a, 0);
		// The camera is started for a result. The toast is still the old one, so no
		// camera-unavailable toast appeared.
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("最多只能选择9张图片", Screens.toast()); // no "无法使用相机拍张功能"
		// the camera app writes the photo where it is told (the media store's uri of the picker's file)
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(out, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		writePicture(new File(c.getString(0)));
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.imgContainer)).getChildCount());

		// Posting uploads three pictures, and each stored URL is under the server host with the
		// user's find_10001_ prefix.
		a.onRightNaviBtnClick(null);
		Screens.waitUntil(a::isFinishing);
		JSONObject post = st.find("threads", "content", "预习先看例题");
		assertEquals(2, post.optLong("tagID"));
		assertEquals(10001, post.optLong("contactID"));
		JSONArray pics = post.getJSONArray("picList");
		assertEquals(3, pics.length());
		assertTrue(pics.getString(0).startsWith(st.host() + "/img/find_10001_"));
		// the topic shows it
		Screens.waitUntil(() -> rows(topicList) == 2);
		assertEquals("预习先看例题", text(row(topicList, 0), R.id.tv_desc));
	}

	/** A picture first shown as a post's thumbnail is still shown whole, as the album shows it. */
	@Test
	public void aThumbnailIsNotTakenForTheWholePicture() throws Exception {
		// The thumbnail load (last argument true) gives width 100. The later whole load must
		// decode again to 400, so the cache must keep the two apart.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AsyncImgLoadEngine engine = AsyncImgLoadEngine.getInstance(RuntimeEnvironment.getApplication());
		ImageView thumbnail = new ImageView(RuntimeEnvironment.getApplication());
		ImageView whole = new ImageView(RuntimeEnvironment.getApplication());
		engine.loadLocalImage(Uri.fromFile(f), thumbnail, R.drawable.defaulthead, null, true);
		Screens.waitUntil(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 100);
		engine.loadImage(Uri.fromFile(f), whole, R.drawable.default_image, null, false);
		Screens.waitUntil(() -> whole.getDrawable() != null);
		assertEquals(400, ((BitmapDrawable) whole.getDrawable()).getBitmap().getWidth());
	}

	/** A row given a cached picture while its earlier picture still decodes keeps the cached one. */
	@Test
	public void aRowReboundToACachedPictureKeepsIt() throws Exception {
		// Loading cached into another view first puts it in the cache.
		AsyncImgLoadEngine engine = AsyncImgLoadEngine.getInstance(RuntimeEnvironment.getApplication());
		Uri earlier = Uri.fromFile(new File(picture("earlier")));
		Uri cached = Uri.fromFile(new File(picture("cached")));
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		engine.loadLocalImage(cached, other, R.drawable.defaulthead, null, false);
		Screens.waitUntil(() -> other.getDrawable() instanceof BitmapDrawable);
		// Row starts decoding earlier, then is rebound to cached, which is read back at once
		// without waiting.
		engine.loadLocalImage(earlier, row, R.drawable.defaulthead, null, false);
		engine.loadLocalImage(cached, row, R.drawable.defaulthead, null, false);
		Bitmap shown = ((BitmapDrawable) row.getDrawable()).getBitmap();
		Screens.settle(); // the earlier picture's answer comes
		// The late answer for the earlier picture must not replace the cached bitmap.
		assertSame(shown, ((BitmapDrawable) row.getDrawable()).getBitmap());
	}

	@Test
	public void moreThanNinePicturesAreRefusedAndPicturesThatCannotBeReadPostNothing() throws Exception {
		Screens.login("13800000001", "123456");
		NewHoneyInputActivity a = Screens.start(NewHoneyInputActivity.class, inputExtras(2));
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			paths.add(picture("p" + i));
		}
		// Nine paths arrive as an album result broadcast on the input screen.
		a.sendBroadcast(new Intent("com.galravo.enjoystudy.base.activity.AlbumBroadcastReceiver").putStringArrayListExtra("select_paths", paths));
		ViewGroup container = (ViewGroup) a.findViewById(R.id.imgContainer);
		// Ten children are the nine pictures plus the view that opens the picker, which is hidden
		// once nine are present. Clicking it anyway gives the limit toast.
		Screens.waitUntil(() -> container.getChildCount() == 10);
		assertEquals(View.GONE, container.findViewById(0x123456).getVisibility());
		container.findViewById(0x123456).performClick();
		assertEquals("最多只能上传9张照片", Screens.toast());

		// the pictures are gone from the device before posting: nothing is uploaded, nothing posted, the progress ends
		for (String p : paths) {
			new File(p).delete();
		}
		Screens.type(a, R.id.editInput, "九张图");
		a.onRightNaviBtnClick(null);
		// The dialog is captured right after the tap, before any later dialog replaces the latest
		// one.
		Dialog progress = ShadowDialog.getLatestDialog();
		// An upload token is still fetched, yet the progress closes and no thread is stored.
		Screens.waitUntil(() -> st.find("uploadTokens", "userID", 10001) != null);
		Screens.waitUntil(() -> !progress.isShowing());
		assertNull(st.find("threads", "content", "九张图"));
	}

	@Test
	public void postFromTheFeedButtonGoesToTheDefaultTopic() throws Exception {
		Screens.login("13800000001", "123456");
		View feed = openFeed("北京");
		View right = feed.findViewById(R.id.rightBtn);
		assertEquals("发帖", ((TextView) right.findViewById(R.id.rightBtnText)).getText().toString());
		// The feed's post button opens the input screen without a topic, and the saved post gets
		// tag 4.
		right.performClick();
		Intent input = Screens.nextStarted();
		assertEquals(NewHoneyInputActivity.class.getName(), input.getComponent().getClassName());
		NewHoneyInputActivity a = Robolectric.buildActivity(NewHoneyInputActivity.class, input).setup().get();
		Screens.type(a, R.id.editInput, "随便说说");
		a.onRightNaviBtnClick(null);
		Screens.waitUntil(a::isFinishing);
		assertEquals(4, st.find("threads", "content", "随便说说").optLong("tagID"));
	}

	@Test
	public void editOwnPostFromItsDetail() throws Exception {
		Screens.login("13800000001", "123456");
		HoneyDetailActivity other = openDetail(1, 9001);
		// Another user's post shows no edit button, while the user's own post 9003 shows 编辑.
		assertEquals("", Screens.text(other, R.id.rightBtnText));

		HoneyDetailActivity d = openDetail(2, 9003);
		assertEquals("编辑", Screens.text(d, R.id.rightBtnText));
		d.onRightNaviBtnClick(null);
		Intent edit = Screens.nextStarted();
		NewHoneyInputActivity a = Robolectric.buildActivity(NewHoneyInputActivity.class, edit).setup().get();
		assertEquals("刚上初一，数学有点跟不上，大家怎么预习？", Screens.text(a, R.id.editInput));
		ViewGroup container = (ViewGroup) a.findViewById(R.id.imgContainer);
		// After the first child is deleted the stored picList is empty, so that child was the only
		// picture.
		assertEquals(2, container.getChildCount());
		container.getChildAt(0).findViewById(R.id.btn_del).performClick();
		Screens.type(a, R.id.editInput, "已经跟上了");
		a.onRightNaviBtnClick(null);
		Screens.waitUntil(a::isFinishing);
		JSONObject th = st.find("threads", "threadID", 9003);
		assertEquals("已经跟上了", th.optString("content"));
		assertEquals(0, th.getJSONArray("picList").length());
		// the detail behind reloads the edited post
		Screens.waitUntil(() -> "已经跟上了".equals(Screens.text(d, R.id.tv_desc)));
	}

	// ---- helpers ----

	/** The posts tab of the main frame in a city, as the city screen leaves the app (base data from the splash). */
	private static View openFeed(String cityName) {
		// Base data comes from the splash. It runs only when the city is not yet known, polling
		// every 500 ms until it is.
		MyApplication app = MyApplication.getInstance();
		if (app.findCityByName(cityName) == null) {
			Screens.start(SplashActivity.class, null);
			Screens.waitUntil(() -> {
				Screens.passTime(500);
				return app.findCityByName(cityName) != null;
			});
		}
		CityVO city = app.findCityByName(cityName);
		// Stores the city in both the preference and app.city before the frame starts, as the city
		// screen leaves them.
		PrefsStore.setCircleValue(app, "city_check_cache", city.toJson());
		app.city = city;
		MainFrameTabActivity frame = Screens.start(MainFrameTabActivity.class, null);
		Screens.click(frame, R.id.tabitem3);
		// Index 2 of flContent is the posts tab's screen.
		return ((ViewGroup) frame.findViewById(R.id.flContent)).getChildAt(2);
	}

	private static void chooseGrade(View feed, String gradeName) {
		Screens.settle(); // the feed's first answer must not come after the grade's
		feed.findViewById(R.id.tv_topicGrade).performClick();
		// The grade grid lives in the latest dialog. A missing name fails with an AssertionError
		// carrying that name.
		GridView gv = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv);
		View cell = null;
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			cell = gv.getAdapter().getView(i, cell, gv); // the grid recycles its cells
			if (gradeName.equals(text(cell, R.id.tv_grade))) {
				cell.findViewById(R.id.tv_grade).performClick();
				return;
			}
		}
		throw new AssertionError(gradeName);
	}

	/**
	 * The wait ends once the description is non-empty, which means the post has loaded.
	 */
	private static HoneyDetailActivity openDetail(long honeyID, long threadID) {
		Intent i = new Intent();
		i.putExtra("honeyID", honeyID);
		i.putExtra("threadID", threadID);
		HoneyDetailActivity d = Screens.start(HoneyDetailActivity.class, i);
		Screens.waitUntil(() -> Screens.text(d, R.id.tv_desc).length() > 0);
		return d;
	}

	/**
	 * isMyFollow is an int extra: 1 asks for the follow list.
	 */
	private static Intent topicExtras(long tagID, int isMyFollow) {
		return new Intent().putExtra("tagID", tagID).putExtra("isMyFollow", isMyFollow);
	}

	private static Intent inputExtras(long tagID) {
		return new Intent().putExtra("tagID", tagID);
	}

	/** Taps an option of the picker's list dialog: 0 camera, 1 album. */
	private static void pickOption(Activity a, int index) {
		// That view opens the picker dialog, whose option rows are the children of
		// dialog_item_layout in order.
		a.findViewById(0x123456).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.dialog_item_layout)).getChildAt(index).performClick();
	}

	private static void waitUntilShown(View root, int id) {
		Screens.waitUntil(() -> root.findViewById(id).getVisibility() == View.VISIBLE);
	}

	private static void clickItem(AdapterView<?> v, int i) {
		// A fresh view is asked from the adapter, and i serves as both position and id.
		v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
	}

	/**
	 * Scans the post's threadUps rows and returns null when that user has no like.
	 */
	private JSONObject up(long threadID, long userID) {
		for (JSONObject u : st.where("threadUps", "threadID", threadID)) {
			if (u.optLong("userID") == userID) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Adds a row with path, folder and time added. The path is returned so callers can keep it.
	 */
	private static String addToMediaStore(String path, String folder) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, path);
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return path;
	}

	/** The device's media store here: it keeps the rows put in, oldest first, with the columns asked for. */
	public static class Media extends ContentProvider {
		/**
		 * Rows kept in insertion order. The row numbered n in a uri is rows.get(n - 1).
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Selection and sort order are not applied. A numeric last segment picks one row, so
			// ".../3" reads rows.subList(2, 3), while any other uri reads all rows.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues row : uri.getLastPathSegment().matches("\\d+") ? rows.subList(Integer.parseInt(uri.getLastPathSegment()) - 1,
					Integer.parseInt(uri.getLastPathSegment())) : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Columns follow the projection, and a column the row lacks reads null.
					values[i] = row.get(projection[i]);
				}
				c.addRow(values);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The returned uri ends with the new size, so the first insert gets ".../1".
			rows.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		/** The camera's output file is put in the store first ("scan_file"). */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// The folder is the name of the file's parent directory, and the new row's uri is
			// returned under EXTRA_STREAM.
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, path);
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(path).getParentFile().getName());
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a 40×30 PNG named name.png in the cache directory, overwriting any file already
	 * there, and returns its absolute path.
	 */
	private static String picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		writePicture(f);
		return f.getAbsolutePath();
	}

	/**
	 * Also used to fill the camera's output file.
	 */
	private static void writePicture(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
