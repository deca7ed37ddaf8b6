/*
 * Shows a teacher's profile page, built from three chained GET requests plus one POST that follows
 * or unfollows the teacher. The teacher id comes from the launching intent. The first response
 * fills teacherDetail and shareInfo and triggers the second request, whose comment and course data
 * are merged into the same teacherDetail object before the third request fetches the latest post.
 * Each response is rendered by inflating ViewStubs, and each stub's inflate listener calls the
 * next show method, so sections appear in a fixed order: header with banner, recommendations,
 * group chats, flags and introduction, then comments and courses, then the post. A scroll listener
 * fades in the navigation bar using the header height measured when the header stub inflates, and
 * a Handler advances the photo banner every five seconds until the activity is destroyed.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.ViewStub.OnInflateListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO.CommentInfoVO.ScoreItemVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO.CommentInfoVO.TagVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO.GroupInfoVO.GroupVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO.PicVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO.RecommendInfoVO.RecommendStudentVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO.TeacherDynamicVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.CustomScrollView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.widget.RoundProgressBar;
import com.galravo.enjoystudy.widget.StarCommentView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogHelper;
import unnamed.DensityUtil;
import unnamed.DimenUtil;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.StringUtil;
import unnamed.TeacherBannerAdapter;

/**
 * 老师详情activity
 */
public class TeacherDetailActivity extends BaseActivity implements OnClickListener{
	/**
	 * Overwritten in initViews by the intent extra "teacherId", which falls back to 0 when the
	 * extra is absent; every request and every navigation below reads this field.
	 */
	private long teacherId = 10012;
	private CustomScrollView scrollView;
	private View naviBar;
	/**
	 * Both the follow count label and the follow button are looked up only when the header stub
	 * inflates, so the follow result branch in updateUi relies on showTopDetail having already
	 * run.
	 */
	private TextView attentionNumView;
	private TextView attentionButton;
	/**
	 * Created by the first successful response and then extended in place by the second and third;
	 * the show methods, dialogs and click handlers all read it, so none of them may run before the
	 * first response is parsed.
	 */
	private TeacherDetailVO teacherDetail;
	private AsyncImgLoadEngine imageLoader;
	/**
	 * Comma-joined subject names, built during header inflation and reused by showDynamic, which
	 * can only run later in the request chain.
	 */
	private StringBuilder subjectNames;
	/**
	 * Parsed from the "shareNode" string of the first response and read by the share button's
	 * click handler.
	 */
	private ShareVO shareInfo;
	/**
	 * Ten level badges; showLevelDialog indexes them by star level minus one.
	 */
	private int circleDrawables[]=new  int[]{R.drawable.circle1,R.drawable.circle2,R.drawable.circle3,R.drawable.circle4,R.drawable.circle5,
			R.drawable.circle6,R.drawable.circle7,R.drawable.circle8,R.drawable.circle9,R.drawable.circle10};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		initViews();
		// The loading fragment stays up until a response reaches updateUi, which removes it for
		// every flag, including failures.
		showLoadingFragment();
	}

	@Override
	public void onDestroy() {
		// Drops pending auto-scroll messages, so the banner handler stops rescheduling itself and
		// no longer touches the pager after the activity is gone.
		bannerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		// Read here, before requestData(0) below, because the first request sends this id as
		// "teacherID".
		teacherId = getIntent().getLongExtra("teacherId", 0);
		naviBar =  findViewById(R.id.naviBar);
		scrollView =  (CustomScrollView) findViewById(R.id.scrollView);
		scrollView.setOnScrollListener(new CustomScrollView.ScrollListener() {
			@Override
			public void onScroll(float scrollY) {
				// Before showTopDetail has measured the header, headerHeight is 0, so any positive
				// scroll gives an infinite fraction, which the clamp below turns into 1.
				float fraction = (float)scrollY / headerHeight;
				// Scrolls shorter than 5% of the header keep the bar fully transparent instead of
				// faintly tinted.
				if (fraction < 0.05) {
					fraction = 0f;
				}
				fraction = fraction > 1 ? 1 : fraction;
				// Start and end share the colour 1c9dfb and differ only in alpha, so the bar goes
				// from transparent to opaque; for example, fraction 0.5 gives alpha 127, that is
				// 0x7f1c9dfb.
				int newColor = interpolateColor(fraction, 0x1c9dfb, 0xff1c9dfb);
				naviBar.setBackgroundColor(newColor);
			}
		});

		imageLoader = AsyncImgLoadEngine.getInstance(this);
		// Type 0 starts the chain 0 → 1 → 2; each later request is sent from updateUi only after
		// the previous one returns status 200.
		requestData(0);
		initData();
	}
	
	private void initData() {
	}

	@Override
	public void onClick(View v) {
		// This activity registers itself as the listener only inside the show methods, which run
		// after teacherDetail (and, for the post rows, teacherDynamic) has been parsed, so the
		// fields read below are set by the time a click arrives.
		switch(v.getId()){
		case R.id.rl_dynamic:		//我发表的动态
			IntentNavigator.openTeacherDynamic(TeacherDetailActivity.this,teacherId,teacherDetail.teacherName,2);
			break;
		case R.id.rl_comment:		//评论
			IntentNavigator.openStudentComment(this, teacherId);
			break;
		case R.id.iv_share:		//分享
			// Uses the share data from the first response and the screen width held by the base
			// activity to size the dialog.
			DialogHelper.createShareDialog(this, mScreenWidth, shareInfo.title, shareInfo.desc, shareInfo.imgUrl, shareInfo.link);
			break;
		case R.id.tv_attention:		//+关注
			if(isLogin()){
				// Type 3 posts the current follow state; updateUi flips the local state and count
				// only when the server answers 200.
				requestData(3);
			}else{
				redirectToLoginInput();
			}
			break;
		case R.id.ll_dynamic:		//老师精华帖
			// The tag id comes from the post loaded by the third request, the same response that
			// attaches this row's listener.
			IntentNavigator.openHoneyTopic(this, teacherDetail.teacherDynamic.tagID, 0);
			break;
		case R.id.rl_recommend:		//推荐or实名推荐
			IntentNavigator.openTeacherRecommend(this, teacherId);
			break;
		case R.id.tv_emptyRecommend:	//推荐我
			IntentNavigator.openMyTeacherRecommend(this, teacherId);
			break;
		case R.id.rl_flag:		//旗
			IntentNavigator.openSilkFlag(this, teacherId);
			break;
		case R.id.rl_presentation:		//介绍
			Intent intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("load_url", teacherDetail.introLinkUrl);
			intent.putExtra("title", "教师介绍");
			startActivity(intent);
			break;
		case R.id.tv_rank:		//星级
			showLevelDialog();
			break;
		case R.id.tv_teaching:		//教龄
			showAgeDialog();
			break;
		case R.id.tv_courseTimeCount:		//累计课时
			showCourseTimeDialog();
			break;
		case R.id.tv_contact:		//聊天
			if(isLogin()){
				// The chat target is the teacher id as a string, paired with the teacher's display
				// name.
				IntentNavigator.openChat(this, teacherId+"", teacherDetail.teacherName, 1);
			}else{
				redirectToLoginInput();
			}
			break;
		default:
			break;
		}
	}

	// 按比例在起止颜色的 ARGB 各通道之间线性插值
	public int interpolateColor(float fraction, long startValue, long endValue) {
		// The long arguments are cut down to 32 bits, so 0xff1c9dfb keeps its ff alpha byte and
		// each channel is taken from its own byte.
		int startInt = (int) startValue;
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endInt = (int) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;

		// Each channel becomes start + (int)(fraction × (end − start)), truncated toward zero;
		// fraction must stay within 0 to 1, or a channel can leave its byte and spill into its
		// neighbour.
		return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
				| (int) ((startR + (int) (fraction * (endR - startR))) << 16)
				| (int) ((startG + (int) (fraction * (endG - startG))) << 8)
				| (int) ((startB + (int) (fraction * (endB - startB))));
	}
	
	/**
	 * Builds the star level popup from teacherDetail.levelWindowInfo plus the avatar and name; its
	 * four description lines cover the low, middle, high and top levels.
	 */
	private void showLevelDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View teacherLevelView = View.inflate(this, R.layout.dialog_teacherlevel, null);
		TextView tv_teacherLevelDesc=(TextView) teacherLevelView.findViewById(R.id.tv_teacherLevelDesc);
		ImageView iv_level=(ImageView) teacherLevelView.findViewById(R.id.iv_level);
		RoundAngleImageView iv_teacher_icon=(RoundAngleImageView) teacherLevelView.findViewById(R.id.iv_teacher_icon);
		TextView tv_teacherName=(TextView) teacherLevelView.findViewById(R.id.tv_teacherName);
		TextView tv_teacherLevel=(TextView) teacherLevelView.findViewById(R.id.tv_teacherLevel);
		tv_teacherLevelDesc.setText(teacherDetail.levelWindowInfo.levelSlogan);
		TextView tv_starMsg1=(TextView) teacherLevelView.findViewById(R.id.tv_starMsg1);
		TextView tv_starMsg2=(TextView) teacherLevelView.findViewById(R.id.tv_starMsg2);
		TextView tv_starMsg3=(TextView) teacherLevelView.findViewById(R.id.tv_starMsg3);
		TextView tv_starMsg4=(TextView) teacherLevelView.findViewById(R.id.tv_starMsg4);
		tv_starMsg1.setText(teacherDetail.levelWindowInfo.lowLevelDesc);
		tv_starMsg2.setText(teacherDetail.levelWindowInfo.middleLevelDesc);
		tv_starMsg3.setText(teacherDetail.levelWindowInfo.highLevelDesc);
		tv_starMsg4.setText(teacherDetail.levelWindowInfo.topLevelDesc);
		// Level n selects drawable n − 1, so levels 1 to 10 map onto the ten badges; level 0 also
		// takes the first badge.
		iv_level.setImageResource(circleDrawables[teacherDetail.level>0?(teacherDetail.level-1):teacherDetail.level]);
		imageLoader.displayImage(teacherDetail.headPic, iv_teacher_icon, R.drawable.default_avatar, null);
		tv_teacherName.setText(teacherDetail.teacherName);
		tv_teacherLevel.setText(teacherDetail.level+"星");
		final AlertDialog dialog = builder. create();  
		dialog.setCancelable(true);
		// The custom view is attached to the created dialog before show; the close icon is wired
		// afterwards and dismisses this one dialog instance.
		dialog.setView(teacherLevelView);
		dialog. show(); 
		teacherLevelView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Same pattern as the level popup, but filled from schoolAgeWindowInfo: a slogan plus the
	 * teaching-age description.
	 */
	private void showAgeDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View teacherAgeView = View.inflate(this, R.layout.dialog_teacherage, null);
		TextView tv_teacherAgeDesc=(TextView) teacherAgeView.findViewById(R.id.tv_teacherAgeDesc);
		RoundAngleImageView iv_teacher_icon=(RoundAngleImageView) teacherAgeView.findViewById(R.id.iv_teacher_icon);
		TextView tv_teacherName=(TextView) teacherAgeView.findViewById(R.id.tv_teacherName);
		TextView tv_teacherAge=(TextView) teacherAgeView.findViewById(R.id.tv_teacherAge);
		tv_teacherAgeDesc.setText(teacherDetail.schoolAgeWindowInfo.schoolAgeSlogan);
		imageLoader.displayImage(teacherDetail.headPic, iv_teacher_icon, R.drawable.default_avatar, null);
		tv_teacherName.setText(teacherDetail.teacherName);
		tv_teacherAge.setText(teacherDetail.schoolAgeWindowInfo.schoolAgeDesc);
		final AlertDialog dialog = builder. create();  
		dialog.setCancelable(true);
		dialog.setView(teacherAgeView);
		dialog. show(); 
		teacherAgeView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Same pattern again, filled from courseCountWindowInfo: a slogan plus the accumulated
	 * course-hours description.
	 */
	private void showCourseTimeDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View teacherCourseCountView = View.inflate(this, R.layout.dialog_teachercoursetimecount, null);
		TextView tv_teacherCourseCountCountDesc=(TextView) teacherCourseCountView.findViewById(R.id.tv_teacherCourseCountCountDesc);
		RoundAngleImageView iv_teacher_icon=(RoundAngleImageView) teacherCourseCountView.findViewById(R.id.iv_teacher_icon);
		TextView tv_teacherName=(TextView) teacherCourseCountView.findViewById(R.id.tv_teacherName);
		TextView tv_teacherCourseTimeDesc=(TextView) teacherCourseCountView.findViewById(R.id.tv_teacherCourseTimeDesc);
		tv_teacherCourseCountCountDesc.setText(teacherDetail.courseCountWindowInfo.courseCountSlogan);
		imageLoader.displayImage(teacherDetail.headPic, iv_teacher_icon, R.drawable.default_avatar, null);
		tv_teacherName.setText(teacherDetail.teacherName);
		tv_teacherCourseTimeDesc.setText(teacherDetail.courseCountWindowInfo.courseCountDesc);
		final AlertDialog dialog = builder. create();  
		dialog.setCancelable(true);
		dialog.setView(teacherCourseCountView);
		dialog. show(); 
		teacherCourseCountView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	
	private ViewPager topViewPager;
	private TeacherBannerAdapter bannerAdapter;
	/**
	 * Sets the pager height to screen width × TeacherBannerAdapter.imageScale, so the banner keeps
	 * that ratio on any screen width, then hands over to setupBanner for the dots, adapter and
	 * timer.
	 */
	private void setupTopBanner() {
		topViewPager = (ViewPager) findViewById(R.id.top_viewpager);
		int screenWidth = MyApplication.getInstance().getScreenWidth();
		int imageHeight = (int) (screenWidth * TeacherBannerAdapter.imageScale);
		topViewPager.getLayoutParams().height = imageHeight;
		bannerAdapter = new TeacherBannerAdapter(this,teacherDetail.pics);
		topViewPager.setAdapter(bannerAdapter);
		setupBanner();
	}
	
	/**
	 * Each message advances the banner by one page, wrapping from the last page to the first, and
	 * queues the next message five seconds later, so a single message keeps the loop alive. With
	 * one page or none, it returns without rescheduling, which ends the loop.
	 */
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null == topViewPager || null == bannerAdapter || bannerAdapter.getCount() <= 1) {
				return;
			}
			int position = topViewPager.getCurrentItem();
			// With three pages the order runs 0, 1, 2, 0, 1, and so on.
			if (position == bannerAdapter.getCount() - 1) {
				topViewPager.setCurrentItem(0);
			} else {
				topViewPager.setCurrentItem(position + 1);
			}
			sendEmptyMessageDelayed(0, 5000);
		}
	};
	
	
	/**
	 * 初始化广告条目数据
	 */
	private void setupBanner() {
		// The dots are rebuilt before the adapter is set, so updateIndicator finds one child per
		// picture when pages change.
		buildIndicators(teacherDetail.pics);
		bannerAdapter = new TeacherBannerAdapter(this,teacherDetail.pics);
		topViewPager.setAdapter(bannerAdapter);
		startBannerAutoScroll();
		topViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the dot row in step with swipes as well as with the timer's page changes.
				updateIndicator(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private void startBannerAutoScroll() {
		// Removing any pending message first keeps a single timer chain, even if setup runs more
		// than once.
		bannerHandler.removeMessages(0);
		bannerHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Clears the dot panel and adds one 8 dp dot per picture, 10 dp apart, with the first dot
	 * selected to match page 0; one picture or none leaves the panel empty.
	 */
	private void buildIndicators(ArrayList<PicVO> list) {
		LinearLayout indictorPanel = (LinearLayout) findViewById(R.id.indicPanel);
		indictorPanel.removeAllViews();

		if (list.size() <= 1) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			View v = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenUtil.dpToPx(this, 8), DimenUtil.dpToPx(this, 8));
			lp.setMargins(0, 0, DimenUtil.dpToPx(this, 10), 0);
			v.setBackgroundResource(R.drawable.state_ball_selector);
			v.setLayoutParams(lp);
			if (i == 0) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
			indictorPanel.addView(v);
		}
	}

	/**
	 * Selects only the dot whose index equals the page and deselects the rest; with an empty panel
	 * it does nothing.
	 */
	public void updateIndicator(int seleted) {
		LinearLayout indictorPanel = (LinearLayout) findViewById(R.id.indicPanel);
		for (int i = 0; i < indictorPanel.getChildCount(); i++) {
			View v = indictorPanel.getChildAt(i);
			if (i == seleted) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}
	/**
	 * Header height less 48 dp, set in showTopDetail; it is the scroll distance over which the
	 * navigation bar fades in.
	 */
	private int headerHeight = 0;

	/**
	 * Each type adds its own parameters to the base bundle and passes its type number as the
	 * request flag, which comes back as flag in updateUi; caching is turned off for all four
	 * types.
	 */
	protected void requestData(int requestType) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
		case 0:
			bundle.putString("teacherID", ""+teacherId);
			String actionUrl = host + "/v3/student/teacher/detail";
			request.setCacheEnabled(false);
			request.get(actionUrl, 0, bundle, null, handler);
			break;
		case 1:
			bundle.putString("teacherID", ""+teacherId);
			String url1 = host + "/v3/student/teacher/detailpart2";
			request.setCacheEnabled(false);
			request.get(url1, 1, bundle, null, handler);
			break;
		case 2:
			bundle.putString("teacherID", ""+teacherId);
			String url2 = host + "/v3/student/teacher/detailfeed";
			request.setCacheEnabled(false);
			request.get(url2, 2, bundle, null, handler);
			break;
		case 3:
			// The follow call sends the contact id and the current state under keys with the
			// json_prefix prefix; the state is read from teacherDetail, so it needs the first
			// response.
			bundle.putLong("json_prefixcontactID", teacherId);
			bundle.putInt("json_prefixsaveType", teacherDetail.isMyContacts);
			String url3 = host + "/v3/message/savecontactsfollow";
			request.setCacheEnabled(false);
			request.post(url3, 3, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String callingUrl, Bundle bundle,
			String jsonResult, boolean isFromCache) {
		super.updateUi(baseResult, flag, callingUrl, bundle, jsonResult, isFromCache);
		// Responses can arrive after the user has left; a finishing activity skips all UI work.
		if (TeacherDetailActivity.this == null || TeacherDetailActivity.this.isFinishing()) {
			return;
		}

		// Every response, including failures, removes the loading view.
		removeLoadingFragment();
		try {
			// A body that is not JSON throws here; the exception is only printed, and no later
			// request in the chain is sent.
			JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
			case 0:
				if (json.optInt("status") == 200) {
					JSONObject jsonData = json.optJSONObject("data");
					shareInfo = ShareVO.buildFromJson(jsonData.optString("shareNode"));
					teacherDetail = TeacherDetailVO.buildFromJson(jsonData);
					// The header is built before request 1 is sent, so it exists before the
					// comment section is inserted below it.
					showTopDetail();
					requestData(1);
				} else {
					showToast(json.optString("message"));
				}
				break;
			case 1:
				if (json.optInt("status") == 200) {
					JSONObject jsonData = json.optJSONObject("data");
					// Merges comments and class courses into the existing teacherDetail, so flag 0
					// must have succeeded first.
					TeacherDetailVO.buildFromJsonCommentAndClassCourse(jsonData, teacherDetail);
					showComment();
					requestData(2);
				} else {
					showToast(json.optString("message"));
				}
				break;
			case 2:
				if (json.optInt("status") == 200) {
					// A 200 reply whose message equals 暂无动态 means there is no post; only in that
					// case is the empty placeholder shown instead of parsing data.
					if(json.optString("message").equals("暂无动态")){
						showEmptyDynamic();
					}else{
						JSONObject jsonData = json.optJSONObject("data");
						teacherDetail.teacherDynamic = TeacherDynamicVO.buildFromJson(jsonData);
						showDynamic();
					}
				} else {
					showToast(json.optString("message"));
				}
				break;
			case 3:
				if (json.optInt("status") == 200) {
					// Toggles against the state that was sent: for example, isMyContacts 1 with
					// followCount 10 becomes 0 and 9, and the button reads +关注 again.
					if(teacherDetail.isMyContacts == 1){
						teacherDetail.isMyContacts = 0;
						teacherDetail.followCount -= 1;
						attentionButton.setText("+关注");
					}else{
						teacherDetail.isMyContacts = 1;
						teacherDetail.followCount += 1;
						attentionButton.setText("已关注");
					}
					attentionNumView.setText("( "+teacherDetail.followCount+" )");
				} else {
					showToast(json.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据数据展示老师头像、名称、科目以及关注人数
	 */
	private void showTopDetail(){
		ViewStub vs_topteacherDetail = (ViewStub) findViewById(R.id.vs_topteacherDetail);
		// The listener must be set before inflate() below, which calls onInflate synchronously;
		// the views it looks up exist only after that.
		vs_topteacherDetail.setOnInflateListener(new OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				ImageView iv_share=(ImageView) findViewById(R.id.iv_share);
				iv_share.setVisibility(View.VISIBLE);
				iv_share.setOnClickListener(TeacherDetailActivity.this);
				attentionButton=(TextView) findViewById(R.id.tv_attention);
				attentionButton.setVisibility(View.VISIBLE);
				findViewById(R.id.line).setVisibility(View.VISIBLE);
				attentionNumView=(TextView) findViewById(R.id.tv_attentionNum);
				RoundAngleImageView iv_teacherIcon=(RoundAngleImageView) findViewById(R.id.iv_teacherIcon);
				TextView tv_name=(TextView) findViewById(R.id.tv_name);
				TextView tv_contact = (TextView) findViewById(R.id.tv_contact);
				TextView tv_SubjectWithSex=(TextView) findViewById(R.id.tv_SubjectWithSex);
				// The banner is set up inside the header callback because the pager lives in the
				// inflated header layout.
				setupTopBanner();
				imageLoader.displayImage(teacherDetail.headPic, iv_teacherIcon, R.drawable.teacherdetail_default, null);
				tv_name.setText(teacherDetail.teacherName);
				tv_contact.setOnClickListener(TeacherDetailActivity.this);
				subjectNames=new StringBuilder();
				// Joins subject names with commas; for example, two subjects A and B give "A,B",
				// and the break skips the trailing comma.
				for(int i=0;i<teacherDetail.subjects.size();i++){
					subjectNames.append(teacherDetail.subjects.get(i).subjectName);
					if(i==teacherDetail.subjects.size()-1){
						break;
					}
					subjectNames.append(",");
				}
				tv_SubjectWithSex.setText(subjectNames.toString()+"  "+teacherDetail.sex);
				attentionNumView.setText("( "+teacherDetail.followCount+" )");
				attentionButton.setOnClickListener(TeacherDetailActivity.this);
				if(teacherDetail.isMyContacts == 1){
					attentionButton.setText("已关注");
				}else{
					attentionButton.setText("+关注");
				}
				// Starts the section chain: recommendations → group chats → flags → introduction.
				showRecommend();
			}
		});
		View topTeacherDetailView=vs_topteacherDetail.inflate();
		// Measured right after inflation, before any layout pass, so the height is known at once
		// for the scroll listener.
		measureChild(topTeacherDetailView);
		headerHeight = topTeacherDetailView.getMeasuredHeight() - DensityUtil.dpToPxDouble(this, 48);
	}
	
	/**
	 * Measures a view that has no parent layout pass yet: width follows the view's own width
	 * parameter against an unspecified parent, and a positive fixed height is enforced exactly;
	 * otherwise height is unconstrained, so the view reports its natural content height.
	 */
	private void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * 展示推荐模块
	 */
	public void showRecommend(){
		// With no recommendations the "recommend me" block is shown and the chain moves on to
		// group chat.
		if(teacherDetail.recommendInfo.recommendCount == 0){
			((ViewStub) findViewById(R.id.vs_emptyRecommend)).inflate();
			// The "recommend me" block opens the user's own recommendation screen through onClick.
			findViewById(R.id.tv_emptyRecommend).setOnClickListener(this);
			showGroupChat();
		}else{
			// The listener is set before inflating, so rows are filled and the chain continues
			// during inflate().
			ViewStub vs_recommend =(ViewStub) findViewById(R.id.vs_recommend);
			vs_recommend.setOnInflateListener(new OnInflateListener() {
				@Override
				public void onInflate(ViewStub stub, View inflated) {
					RelativeLayout rl_recommend = (RelativeLayout) findViewById(R.id.rl_recommend);
					TextView tv_recommendTitle=(TextView) findViewById(R.id.tv_recommendTitle);
					ImageView view = (ImageView) findViewById(R.id.iv_arrowPariarchRecommend);
					LinearLayout ll_recommendContainer=(LinearLayout) findViewById(R.id.ll_recommendContainer);
					rl_recommend.setOnClickListener(TeacherDetailActivity.this);
					// The title shows recommendCount, while the rows come from recommendStudents,
					// one row per entry.
					tv_recommendTitle.setText(teacherDetail.recommendInfo.recommendCount+"名家长实名推荐");
					for(int i=0;i<teacherDetail.recommendInfo.recommendStudents.size();i++){
						RecommendStudentVO recommendStudentVO = teacherDetail.recommendInfo.recommendStudents.get(i);
						View view1 = View.inflate(TeacherDetailActivity.this, R.layout.item_teacherdetail_recommend, null);
						RoundAngleImageView iv_recommendIcon=(RoundAngleImageView) view1.findViewById(R.id.iv_recommendIcon);
						TextView tv_name=(TextView) view1.findViewById(R.id.tv_name);
						TextView tv_teacherGrade=(TextView) view1.findViewById(R.id.tv_teacherGrade);
						TextView tv_school=(TextView) view1.findViewById(R.id.tv_school);
						TextView tv_commentContent=(TextView) view1.findViewById(R.id.tv_commentContent);
						imageLoader.displayImage(recommendStudentVO.studentHeadPic, iv_recommendIcon, R.drawable.default_avatar, null);
						tv_name.setText(recommendStudentVO.studentName);
						tv_teacherGrade.setText(recommendStudentVO.gradeName);
						tv_school.setText(recommendStudentVO.school);
						tv_commentContent.setText(recommendStudentVO.recommendContent);
						ll_recommendContainer.addView(view1);
					}
					showGroupChat();
				}
			});
			vs_recommend.inflate();
		}
	}
	
	/**
	 * 展示群聊模块
	 */
	private void showGroupChat(){
		// With no groups the section is skipped, but showBanners is still called, so the chain
		// still reaches the introduction.
		if(teacherDetail.groupInfo.groupCount == 0){
			showBanners();
		}else{
			ViewStub vs_groupChat = (ViewStub) findViewById(R.id.vs_groupChat);
			vs_groupChat.setOnInflateListener(new OnInflateListener() {
				@Override
				public void onInflate(ViewStub stub, View inflated) {
					RelativeLayout rl_groupchat=(RelativeLayout) findViewById(R.id.rl_groupchat);
					ImageView iv_arrowGroupChat=(ImageView) findViewById(R.id.iv_arrowGroupChat);
					TextView tv_groupChatTitle=(TextView) findViewById(R.id.tv_groupchatTitle);
					LinearLayout ll_groupchatContainer=(LinearLayout) findViewById(R.id.ll_groupchatContainer);
					// The section header is not clickable and its arrow is hidden; only individual
					// group rows respond to clicks.
					rl_groupchat.setClickable(false);
					iv_arrowGroupChat.setVisibility(View.INVISIBLE);
					tv_groupChatTitle.setText("他的群聊("+teacherDetail.groupInfo.groupCount+")");
					for(int i=0;i<teacherDetail.groupInfo.groups.size();i++){
						// Held final so each row's click handler keeps its own group.
						final GroupVO groupVO = teacherDetail.groupInfo.groups.get(i);
						View view = View.inflate(TeacherDetailActivity.this, R.layout.item_teacherdetail_groupchat, null);
						RoundAngleImageView iv_groupIcon=(RoundAngleImageView) view.findViewById(R.id.iv_groupIcon);
						TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
						TextView tv_message=(TextView) view.findViewById(R.id.tv_message);
						TextView tv_member=(TextView) view.findViewById(R.id.tv_member);
						imageLoader.displayImage(groupVO.groupHeadPic, iv_groupIcon, R.drawable.default_avatar, null);
						tv_title.setText(groupVO.groupName);
						tv_message.setText("消息：今日"+groupVO.messageCount+"条");
						tv_member.setText("成员："+groupVO.userCount+"人");
						ll_groupchatContainer.addView(view);
						view.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(isLogin()){
									// Opens the group only when it has a non-empty HxGroupid;
									// otherwise the click does nothing for a logged-in user.
									if(null != groupVO && !StringUtil.isEmpty(groupVO.HxGroupid)){
										IntentNavigator.openGroupDetail(TeacherDetailActivity.this, groupVO.HxGroupid);
									}
								}else{
									redirectToLoginInput();
								}
							}
						});
					}
					showBanners();
				}
			});
			vs_groupChat.inflate();
		}
	}
	
	/**
	 * 展示旗条模块
	 */
	private void showBanners(){
		// With no flags the section is skipped and the chain goes straight to the introduction.
		if(teacherDetail.bannerInfo.bannerCount == 0){
			showPresentation();
		}else{
			ViewStub vs_flag = (ViewStub) findViewById(R.id.vs_flag);
			vs_flag.setOnInflateListener(new OnInflateListener() {
				@Override
				public void onInflate(ViewStub stub, View inflated) {
					RelativeLayout rl_flag=(RelativeLayout) findViewById(R.id.rl_flag);
					TextView tv_flagtitle=(TextView) findViewById(R.id.tv_flagtitle);
					ImageView view = (ImageView) findViewById(R.id.iv_arrowflag);
					AutoLineBreakLayout flag_icons = (AutoLineBreakLayout) findViewById(R.id.flag_icons);
					tv_flagtitle.setText(teacherDetail.bannerInfo.bannerText);
					int px_28=DimenUtil.dpToPx(TeacherDetailActivity.this, 28);
					for(int i=0;i<teacherDetail.bannerInfo.banners.size();i++){
						// Avatar URLs are requested at the 28 dp display size converted to pixels,
						// so no larger image is loaded for these icons.
						String studentHeadImgUrl = BitmapUtil.getSizedImageUrl(teacherDetail.bannerInfo.banners.get(i).studentHeadPic, px_28, px_28);
						ImageView iv = new ImageView(TeacherDetailActivity.this);
						AsyncImgLoadEngine.getInstance(TeacherDetailActivity.this).displayImage(studentHeadImgUrl, iv, R.drawable.default_avatar, null);
						iv.setLayoutParams(new AutoLineBreakLayout.LabelLayoutParams(px_28, px_28, DimenUtil.dpToPx(TeacherDetailActivity.this, 5), 0));
						flag_icons.addView(iv);
					}
					rl_flag.setOnClickListener(TeacherDetailActivity.this);
					showPresentation();
				}
			});
			vs_flag.inflate();
		}
	}
	
	/**
	 * 展示介绍部分
	 */
	private void showPresentation(){
		// Always inflated, with no empty check; it ends the header chain started in showTopDetail.
		ViewStub vs_presentation =(ViewStub) findViewById(R.id.vs_presentation);
		vs_presentation.setOnInflateListener(new OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				RelativeLayout rl_presentation=(RelativeLayout) findViewById(R.id.rl_presentation);
				ImageView view = (ImageView) findViewById(R.id.iv_arrowPresentation);
				TextView tv_teacherPresentation=(TextView) findViewById(R.id.tv_teacherPresentation);
				TextView tv_rank=(TextView) findViewById(R.id.tv_rank);
				TextView tv_teaching=(TextView) findViewById(R.id.tv_teaching);
				TextView tv_courseTimeCount=(TextView) findViewById(R.id.tv_courseTimeCount);
				tv_teacherPresentation.setText(teacherDetail.briefIntro);
				// These three labels open the level, teaching-age and course-hours popups through
				// onClick.
				tv_rank.setText("疯狂"+teacherDetail.level+"星");
				tv_teaching.setText(teacherDetail.schoolAge+"年教龄");
				tv_courseTimeCount.setText("累计课时"+teacherDetail.courseCount);
				rl_presentation.setOnClickListener(TeacherDetailActivity.this);
				tv_rank.setOnClickListener(TeacherDetailActivity.this);
				tv_teaching.setOnClickListener(TeacherDetailActivity.this);
				tv_courseTimeCount.setOnClickListener(TeacherDetailActivity.this);
			}
		});
		vs_presentation.inflate();
	}

	/**
	 * 展示评论部分
	 */
	private void showComment(){
		ViewStub vs_comment = (ViewStub) findViewById(R.id.vs_comment);
		vs_comment.setOnInflateListener(new OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				// The comment section is the first content from request 1, so the progress bar is
				// hidden here.
				hideProgressBar();
				RelativeLayout rl_comment=(RelativeLayout) findViewById(R.id.rl_comment);
				ImageView view = (ImageView) findViewById(R.id.iv_arrowComment);
				TextView tv_studentcount=(TextView) findViewById(R.id.tv_studentcount);
				TextView tv_commentcount=(TextView) findViewById(R.id.tv_commentcount);
				RoundProgressBar rpb = (RoundProgressBar) findViewById(R.id.rpbScoreComprehensive);
				tv_studentcount.setText(teacherDetail.commentInfo.commentStudentNum+"位家长");
				tv_commentcount.setText(teacherDetail.commentInfo.commentTotal+"次评价");
				rpb.setProgress((float) teacherDetail.commentInfo.averageScore);
				LinearLayout ll_starCommentContainer = (LinearLayout) findViewById(R.id.ll_starCommentContainer);
				for(int i=0;i<teacherDetail.commentInfo.scoreItems.size();i++){
					ScoreItemVO scoreItemVO = teacherDetail.commentInfo.scoreItems.get(i);
					View view1=View.inflate(TeacherDetailActivity.this, R.layout.item_teacherdetail_starcomment, null);
					TextView tv_commentTitle=(TextView) view1.findViewById(R.id.tv_commentTitle);
					StarCommentView star=(StarCommentView) view1.findViewById(R.id.star);
					TextView tv_star=(TextView) view1.findViewById(R.id.tv_star);
					ImageView iv_starIcon=(ImageView) view1.findViewById(R.id.iv_starIcon);
					tv_commentTitle.setText(scoreItemVO.itemName);
					// Stars come from the score minus 0.5, truncated: 4.5 checks 4, 4.0 gives 3,
					// and 0.4 gives 0.
					star.setCheck((int) (scoreItemVO.score-0.5));
					tv_star.setText(scoreItemVO.score+"分");
					// Only the exact descriptions 高, 中 and 低 set an icon; any other value leaves
					// the layout's own image.
					if(scoreItemVO.scoreDesc.equals("高")){
						iv_starIcon.setImageResource(R.drawable.h);
					}else if(scoreItemVO.scoreDesc.equals("中")){
						iv_starIcon.setImageResource(R.drawable.m);
					}else if(scoreItemVO.scoreDesc.equals("低")){
						iv_starIcon.setImageResource(R.drawable.d);
					}
					ll_starCommentContainer.addView(view1,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(TeacherDetailActivity.this, 30)));
				}
				rl_comment.setOnClickListener(TeacherDetailActivity.this);
				AutoLineBreakLayout AutoLineBreakLayout1 = (AutoLineBreakLayout) findViewById(R.id.commentTag);
				for(int i=0;i<teacherDetail.commentInfo.tags.size();i++){
					TagVO tagVO = teacherDetail.commentInfo.tags.get(i);
					AutoLineBreakLayout.LabelLayoutParams lp = new AutoLineBreakLayout.LabelLayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							DimenUtil.dpToPx(TeacherDetailActivity.this, 4), DimenUtil.dpToPx(TeacherDetailActivity.this, 6));
					TextView textview = createTagTextView();
					textview.setText(tagVO.tagName);
					AutoLineBreakLayout1.addView(textview, lp);
				}
				// Courses are shown last in this callback, since they come from the same response
				// as the comments.
				showCourse();
			}
		});
		vs_comment.inflate();
	}
	
	/**
	 * Builds one yellow 14 sp tag label with 10 × 5 dp padding; in showComment its LinearLayout
	 * parameters are replaced by the LabelLayoutParams passed to addView.
	 */
	@SuppressLint("NewApi")
	public TextView createTagTextView() {
	  TextView textview = new TextView(this);
	  textview.setTextColor(getResources().getColor(R.color.yellow));
	  textview.setTextSize(14);
	  textview.setGravity(Gravity.CENTER);
	  textview.setBackgroundResource(R.drawable.bg_label);
	  textview.setPadding(DimenUtil.dpToPx(this, 10), DimenUtil.dpToPx(this, 5), DimenUtil.dpToPx(this, 10), DimenUtil.dpToPx(this, 5));
	  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			  DimenUtil.dpToPx(this, 35));
	  textview.setLayoutParams(layoutParams);
	  return textview;
	}
	
	/**
	 * 展示课程部分
	 */
	private void showCourse(){
		// The section is skipped when none of the three offerings is open, or when neither
		// one-to-one nor trial is open and the class course list is empty; for example,
		// isOpenClass 1 with the other two flags 0 and no class courses still hides it.
		if(teacherDetail.isOpenClass == 0 && teacherDetail.isOpenOne == 0 && teacherDetail.isOpenExp == 0 ||
			(teacherDetail.isOpenOne == 0 && teacherDetail.isOpenExp == 0 && teacherDetail.classCourses.size() == 0)){
			return;
		}else{
			ViewStub vs_course = (ViewStub) findViewById(R.id.vs_course);
			vs_course.setOnInflateListener(new OnInflateListener() {
				@Override
				public void onInflate(ViewStub stub, View inflated) {
					RelativeLayout rl_fellCourse=(RelativeLayout) findViewById(R.id.rl_fellCourse);
					// The trial row appears only when isOpenExp is 1; otherwise the row is removed
					// from the layout.
					if(teacherDetail.isOpenExp==1){		//体验课
						TextView tv_fellCoursePrice=(TextView) findViewById(R.id.tv_fellCoursePrice);
						TextView tv_fellCourseApply=(TextView) findViewById(R.id.tv_fellCourseApply);
						tv_fellCourseApply.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(isLogin()){
									Intent i03 = new Intent();
									i03.setClass(TeacherDetailActivity.this, CourseReportActivity.class);
									// typeCourse 0, 1 and 2 tell CourseReportActivity whether the
									// order is a trial lesson, a one-to-one lesson or a class
									// course.
									i03.putExtra("typeCourse", 0);		//体验课
									i03.putExtra("expPrice", teacherDetail.expPrice);	//价格
									i03.putExtra("teacherID", teacherId);
									startActivity(i03);
								}else{
									redirectToLoginInput();
								}
							}
						});
						tv_fellCoursePrice.setText(teacherDetail.expPrice+"元/小时");
					}else{
						rl_fellCourse.setVisibility(View.GONE);
					}
					LinearLayout ll_courseContainer=(LinearLayout) findViewById(R.id.ll_courseContainer);
					// Clears the container so it holds only the rows added here.
					ll_courseContainer.removeAllViews();
					// One one-to-one row per subject, all at the same onePrice, each carrying its
					// own subjectID.
					if(teacherDetail.isOpenOne == 1 && teacherDetail.subjects.size() > 0){		//一对一
						for(int i=0;i<teacherDetail.subjects.size();i++){
							final SubjectVO subjectVO = teacherDetail.subjects.get(i);
							View _121CourseView = View.inflate(TeacherDetailActivity.this, R.layout.item_teacher_121course, null);
							TextView tv_121CourseTitle=(TextView) _121CourseView.findViewById(R.id.tv_121CourseTitle);
							TextView tv_121CoursePrice=(TextView) _121CourseView.findViewById(R.id.tv_121CoursePrice);
							TextView tv_121CourseApply=(TextView) _121CourseView.findViewById(R.id.tv_121CourseApply);
							tv_121CourseTitle.setText("1对1课程("+subjectVO.subjectName+")");
							tv_121CoursePrice.setText(teacherDetail.onePrice+"元/小时");
							tv_121CourseApply.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(isLogin()){
										Intent i01 = new Intent();
										i01.setClass(TeacherDetailActivity.this, CourseReportActivity.class);
										i01.putExtra("typeCourse", 1);				//一对一课程
										i01.putExtra("onePrice", teacherDetail.onePrice);	//一对一课程的价格
										i01.putExtra("teacherID", teacherId);
										i01.putExtra("subjectID", subjectVO.subjectID);
										startActivity(i01);
									}else{
										redirectToLoginInput();
									}
								}
							});	
							ll_courseContainer.addView(_121CourseView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(TeacherDetailActivity.this, 56)));
						}
					}
					if(teacherDetail.classCourses.size() != 0){		//班级课程
						for(int i=0;i<teacherDetail.classCourses.size();i++){
							final ClassCourseVO classCourseVO = teacherDetail.classCourses.get(i);
							View view = View.inflate(TeacherDetailActivity.this, R.layout.item_teacherdetail_classcourse, null);
							TextView tv_classcourseTitle=(TextView) view.findViewById(R.id.tv_classcourseTitle);
							TextView tv_unitPrice=(TextView) view.findViewById(R.id.tv_unitPrice);
							TextView tv_classCourseTimeCount=(TextView) view.findViewById(R.id.tv_classCourseTimeCount);
							TextView tv_apply=(TextView) view.findViewById(R.id.tv_apply);
							tv_classcourseTitle.setText(classCourseVO.courseTitle);
							tv_unitPrice.setText(classCourseVO.price+"元/小时");
							tv_classCourseTimeCount.setText(classCourseVO.remainHour+"课时");
							// The teacher id is copied into the course object, because the whole
							// object is passed on as the "cvo" extra.
							classCourseVO.teacherID = teacherId;
							tv_apply.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(isLogin()){
										Intent i02 = new Intent();
										i02.setClass(TeacherDetailActivity.this, CourseReportActivity.class);
										i02.putExtra("typeCourse", 2);
										i02.putExtra("cvo", classCourseVO);
										startActivity(i02);
									}else{
										redirectToLoginInput();
									}
								}
							});	
							ll_courseContainer.addView(view);
						}
					}
				}
			});
			vs_course.inflate();
		}
	}
	
	/**
	 * 展示老师的动态内容
	 */
	public void showDynamic(){
		// Fills the post card from teacherDynamic, which is set just before this call in updateUi
		// flag 2.
		ViewStub vs_dynamic = (ViewStub) findViewById(R.id.vs_teacherDynamic);
		vs_dynamic.setOnInflateListener(new OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				RelativeLayout rl_dynamic=(RelativeLayout) findViewById(R.id.rl_dynamic);
				findViewById(R.id.ll_dynamic).setOnClickListener(TeacherDetailActivity.this);
				rl_dynamic.setOnClickListener(TeacherDetailActivity.this);
				ImageView view = (ImageView) findViewById(R.id.iv_arrowDynamic);
				RoundAngleImageView iv_dynamicIcon = (RoundAngleImageView) findViewById(R.id.iv_dynamicIcon);
				TextView tv_teacherName=(TextView) findViewById(R.id.tv_teacherName);
				TextView tv_type=(TextView) findViewById(R.id.tv_type);
				TextView tv_time=(TextView) findViewById(R.id.tv_time);
				TextView tv_desc=(TextView) findViewById(R.id.tv_desc);
				TextView tv_upCount=(TextView) findViewById(R.id.tv_upCount);
				TextView tv_messageCount=(TextView) findViewById(R.id.tv_messageCount);
				imageLoader.displayImage(teacherDetail.headPic, iv_dynamicIcon, R.drawable.default_avatar, null);
				tv_teacherName.setText(teacherDetail.teacherName);
				// Reuses the subject list joined in the header step.
				tv_type.setText("老师  "+subjectNames.toString());
				tv_time.setText(teacherDetail.teacherDynamic.threadDate+"  "+teacherDetail.teacherDynamic.threadTime);
				tv_desc.setText(teacherDetail.teacherDynamic.content);
				tv_upCount.setText(String.valueOf(teacherDetail.teacherDynamic.upCount));
				tv_messageCount.setText(String.valueOf(teacherDetail.teacherDynamic.commentCount));
				AutoLineBreakLayout dynamicImg=(AutoLineBreakLayout) findViewById(R.id.dynamicImg);
				for(int i=0;i<teacherDetail.teacherDynamic.pics.size();i++){
					// Copied into a final variable so each image's handler opens the viewer at its
					// own position.
					final int selectIndex = i;
					View view2 = View.inflate(TeacherDetailActivity.this, R.layout.item_imageview_honey, null);
					ImageView iv=(ImageView) view2.findViewById(R.id.iv_icon);
					iv.setScaleType(ScaleType.CENTER_CROP);
					// Thumbnails are requested at 160 × 160 and shown in 79 dp squares with 5 dp
					// gaps, cropped to fill.
					String imgUrl  = BitmapUtil.getSizedImageUrl(teacherDetail.teacherDynamic.pics.get(i), 160, 160);  //处理图片尺寸
					imageLoader.displayImage(imgUrl, iv, R.drawable.default_avatar, null);
					dynamicImg.addView(view2,new AutoLineBreakLayout.LabelLayoutParams(DensityUtil.dpToPxDouble(TeacherDetailActivity.this, 79), DensityUtil.dpToPxDouble(TeacherDetailActivity.this, 79), DensityUtil.dpToPxDouble(TeacherDetailActivity.this, 5), DensityUtil.dpToPxDouble(TeacherDetailActivity.this, 5)));
					view2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(TeacherDetailActivity.this, PhotoViewActivity.class);
							// The viewer receives the full picture list, so the user can page
							// through every image from any thumbnail.
							i.putExtra("imgUrlList", teacherDetail.teacherDynamic.pics);
							i.putExtra("selectIndex", selectIndex);
							startActivity(i);
						}
					});
				}
			}
		});
		vs_dynamic.inflate();
	}
	
	public void showEmptyDynamic(){
		// Used when the post request returns the "no post" message; it reserves a fixed 200 dp
		// area for the placeholder.
		ViewStub vs_emptyDynamic = (ViewStub) findViewById(R.id.vs_emptyDynamic);
		View emptyDynamic = vs_emptyDynamic.inflate();
		emptyDynamic.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(this, 200)));
	}
}
