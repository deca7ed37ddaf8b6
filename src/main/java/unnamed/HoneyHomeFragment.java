/*
 * Shows a paged, pull-to-refresh feed of posts for the current city and a chosen grade, under an
 * animated header that can show a featured item linking to a web page. Each load starts in
 * loadData, which does nothing without currentGrade. Results come back through onRequestResult
 * keyed by flag: 0 for the feed and 1 for a like toggle. The page counter, selected row, like flag
 * and grade-change flag are shared fields that are set before a request and read again when its
 * result arrives. City-change and new-post broadcasts reload page 1, and both receivers are
 * unregistered in onDestroyView.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.honey.NewHoneyInputActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.HoneyHomeItemVO;
import com.galravo.enjoystudy.vo.SpecialInfoVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoneyHomeFragment extends NaviBarFragment implements PullListView.PullListListener {

	private PullListView listView;
	private TextView gradeView;
	private TextView specialTitleView;
	private TextView specialDescView;
	private HoneyHomeAdapter honeyAdapter;

	private CityVO.Grade currentGrade;
	private SpecialInfoVO specialInfo;
	private TextView emptyView, cycleView;
	private ImageView cloudView1, cloudView2;
	private TranslateAnimation cloudAnim1, cloudAnim2;
	private RelativeLayout headerLayout;

	private int gradePosition;
	/**
	 * Copied from the response's isMore. A non-zero value means another page can be requested.
	 */
	private int hasMore;
	private int hasSpecial;
	private int selectedPosition;
	/**
	 * 1-based page number sent as p. It is reset to 1 for every full reload and is increased only
	 * by onLoadMore.
	 */
	private int page = 1;
	private BroadcastReceiver cityChangeReceiver;
	private ArrayList<HoneyHomeItemVO> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_honey, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerCityReceiver();
		// 接收NewHoneyInputActivity的广播后刷新列表
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
		activity.registerReceiver(refreshReceiver, refreshFilter);
		// initListView must run before bindEvents, because gradeView is created by initHeader
		// inside it.
		initListView();
		bindEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 修改Title城市
		if (MyApplication.getInstance().city != null)
			setLeftBtn(0, 0, MyApplication.getInstance().city.cityName);
	}

	private void bindEvents() {
		// 左按钮点击事件
		getView().findViewById(R.id.leftBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentNavigator.openGradeCitySelect(getActivity(), true,
								"checkCity");
					}
				});
		gradeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGradeDialog();// 选择年级
			}
		});
	}
	
	/**
	 * 选择年级
	 */
	public void showGradeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = View.inflate(activity, R.layout.dialog_selectgrade, null);
		GridView gv=(GridView) view.findViewById(R.id.gv);
		// Nothing is shown until a city is set.
		if (MyApplication.getInstance().city == null)
			return;
		// The grid lists the grades of the current city. Picking one runs the listener below.
		final GradeAdapter gradeAdapter=new GradeAdapter(activity,MyApplication.getInstance().city.grades);
		gv.setAdapter(gradeAdapter);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		gradeAdapter.setGradeClickListener(new GradeAdapter.GradeClickListener() {
			@Override
			public void onGradeClick(CityVO.Grade grade, int position) {
				// currentGrade changes at once, but the label and the saved position wait for a
				// successful page-1 response, which checks gradeChanged.
				currentGrade=grade;
				gradePosition = position;
				PrefsStore.putBoolean(activity, "isSelectGradeForHoney",true);// 存值
				dialog.dismiss();
				page=1;
				gradeChanged=true;
				activity.showProgressBar();
				loadData(0);
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/*
	 * 初始化listview
	 */
	private void initListView() {
		setNaviTitle("疯觅");
		setRightBtnText("发帖");
		emptyView = (TextView) getView().findViewById(R.id.tv_empty);
		listView = (PullListView) getView().findViewById(R.id.lv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);

		// The header is added before setAdapter, which older ListView versions require.
		initHeader();
		items = new ArrayList<HoneyHomeItemVO>();
		honeyAdapter = new HoneyHomeAdapter(activity, items, listView, this);
		honeyAdapter
				.setPraiseClickListener(new HoneyHomeAdapter.PraiseClickListener() {
					@Override
					public void onPraiseClick(int position) {
						// A user who is not logged in goes to login. Otherwise isUped 1 leads to a
						// request with upFlag 0 (remove the like), and isUped 0 leads to upFlag 1
						// (add a like).
						if (activity.isLogin()) {
							selectedPosition = position;
							if (items.get(selectedPosition).threadInfo.isUped == 1) {
								upFlag = 0;
							} else if (items.get(selectedPosition).threadInfo.isUped == 0) {
								upFlag = 1;
							}
							toggleUp();
						} else {
							activity.redirectToLoginInput();
						}
					}
				});
		listView.setAdapter(honeyAdapter);
		setListView(listView);

		// 加载数据
		selectSavedGrade();
		// gradeChanged is false, so this first load restores the saved grade without rewriting its
		// stored position.
		gradeChanged=false;
		loadData(0);
	}

	private void selectSavedGrade() {
		// The saved grade index is kept per city under honeyGradePosition plus the city ID. For
		// example, a city with ID 5 reads honeyGradePosition5.
		if (MyApplication.getInstance().city != null && MyApplication.getInstance().city.grades != null
				&& MyApplication.getInstance().city.grades.size() > 0)// 选中上次保存的年级
			currentGrade = MyApplication.getInstance().city.grades
					.get(PrefsStore.getInt(MyApplication.getInstance(),
							"honeyGradePosition" + MyApplication.getInstance().city.cityID));
		// gradeView is null until initHeader has run. initListView calls this only after
		// initHeader.
		if (gradeView != null && currentGrade != null)
			gradeView.setText(currentGrade.gradeName);
	}

	/**
	 * 添加头部控件,包含特别关注等
	 */
	private void initHeader() {
		Bitmap cloud1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.cloud_1);
		Bitmap cloud2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.cloud_2);
		View headerView = View.inflate(activity, R.layout.honey_header, null);
		cloudView1 = (ImageView) headerView.findViewById(R.id.iv_cloud1);
		cloudView2 = (ImageView) headerView.findViewById(R.id.iv_cloud2);
		cycleView = (TextView) headerView.findViewById(R.id.tv_topicCycle);
		gradeView = (TextView) headerView.findViewById(R.id.tv_topicGrade);
		headerLayout = (RelativeLayout) headerView
				.findViewById(R.id.rl_honey_header);
		// 云朵飘动动画
		cloudAnim1 = new TranslateAnimation(cloudView1.getPaddingLeft(),
				activity.mScreenWidth - cloud1.getWidth() * 2 + DensityUtil.dip2px(activity, 10.0),
				cloudView1.getPaddingTop(), cloudView1.getPaddingTop());
		cloudAnim1.setDuration(30000);
		cloudAnim1.setRepeatCount(Animation.INFINITE);
		cloudAnim1.setRepeatMode(Animation.REVERSE);
		// Same formula with 20 dp, negated, so cloud 2 drifts left instead.
		cloudAnim2 = new TranslateAnimation(cloudView2.getPaddingLeft(),
				-(activity.mScreenWidth - cloud2.getWidth() * 2 + DensityUtil.dip2px(activity, 20.0)),
				cloudView2.getPaddingTop(), cloudView2.getPaddingTop());
		cloudAnim2.setDuration(30000);
		cloudAnim2.setRepeatCount(Animation.INFINITE);
		cloudAnim2.setRepeatMode(Animation.REVERSE);

		specialTitleView = (TextView) headerView
				.findViewById(R.id.tv_honey_title);
		specialDescView = (TextView) headerView.findViewById(R.id.tv_honey_desc);
		listView.addHeaderView(headerView);
		cloudView1.startAnimation(cloudAnim1);
		cloudView2.startAnimation(cloudAnim2);
	}

	protected void loadData(int requestType) {
		if (activity == null) {
			return;
		}
		// No request is sent until a grade is known. That needs a current city with at least one
		// grade.
		if(currentGrade==null){
			return;}
		NetworkRequest request = new NetworkRequest(activity);
		Bundle bundle = getParamsBundle();
		Handler handler = getHandler();
		String url;
		switch (requestType) {
		case 0:
			url = activity.host + "/v3/find/home";
			if (currentGrade != null) {
				bundle.putString("gradeID",String.valueOf(currentGrade.gradeID));
				bundle.putString("p", String.valueOf(page));
				// gradeID and p go into the params bundle. The result returns with flag 0, and the
				// handler reads p back from the bundle to tell a first page from a later one.
				request.setShowDialog(false);
				request.get(url, 0, bundle,null, handler);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 1 adds a like and 0 removes it. The praise listener sets it before toggleUp, and it is read
	 * again when the flag-1 result arrives.
	 */
	int upFlag;
	/**
	 * 点击点赞
	 */
	public void toggleUp() {
		try {
			NetworkRequest request = new NetworkRequest(activity);
			Bundle bundleParams = getParamsBundle();
			// Sends the threadID of the row at selectedPosition. The result returns with flag 1.
			bundleParams.putLong("json_prefixthreadID",
					items.get(selectedPosition).threadInfo.threadID);
			bundleParams.putInt("json_prefixisUp", upFlag);
			String url = activity.host + "/v3/find/savethreadup";
			request.post(url, 1, bundleParams, null, getHandler());
		} catch (Exception e) {
			activity.hideProgressBar();
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestResult(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult, boolean fromCache) {
		super.onRequestResult(baseResult, flag, url, bundle, jsonResult,
				fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
			case 0:// 主页加载数据
				activity.hideProgressBar();
				if (json.optInt("status") == 200) {
					JSONObject dataJson = json.optJSONObject("data");
					hasMore = dataJson.optInt("isMore");
					// Only page 1 clears the list and refreshes the header. Later pages, such as
					// p=2 after onLoadMore, append to the existing items.
					if ("1".equals(bundle.getString("p"))) {
						items.clear();
						hasSpecial = dataJson.optInt("haveSpecial");
						cycleView.setText(dataJson.optString("weekText"));

						// When haveSpecial is 1, the header is shown and bound to the featured
						// item. Otherwise it is made INVISIBLE, so it still keeps its space.
						if (hasSpecial == 1) {// 有特别关注
							headerLayout.setVisibility(View.VISIBLE);
							specialInfo = SpecialInfoVO.buildFromJson(dataJson.optJSONObject("specialInfo"));
							headerLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The click opens WebViewActivity only when the featured item
									// has a non-empty link.
									if (specialInfo != null&& !StringUtil.isEmpty(specialInfo.linkUrl)) {
										Intent i = new Intent(activity,WebViewActivity.class);
										i.putExtra("title",specialInfo.specialTitle);
										i.putExtra("load_url", specialInfo.linkUrl);
										startActivity(i);
									}
								}
							});
							showSpecial();
						} else {
							headerLayout.setVisibility(View.INVISIBLE);
						}
					}
					JSONArray tagArray = dataJson.optJSONArray("tagList");
					for (int i = 0; i < tagArray.length(); i++) {
						items.add(HoneyHomeItemVO.buildFromJson(tagArray.optJSONObject(i)));
					}
					// The empty hint depends on the whole list after appending, not just this
					// page.
					if(items.size()==0){
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.INVISIBLE);
					}
					honeyAdapter.notifyDataSetChanged();
					// Only a grade picked in the dialog sets gradeChanged. So only then is the
					// position saved under the current city's key and the label updated.
					if(gradeChanged){
						PrefsStore.putInt(MyApplication.getInstance(),
								"honeyGradePosition" + MyApplication.getInstance().city.cityID, gradePosition);
						gradeView.setText(currentGrade.gradeName);
					}
				} else {
					showToast(json.optString("message"));
				}
				finishLoad();
				break;
			case 1:// 点赞
				if (json.optInt("status") == 200) {
					// Adjusts the count locally by one in the direction of upFlag, so 7 likes with
					// upFlag 1 become 8. It then stores upFlag as the new isUped.
					if(upFlag==1){
						items.get(selectedPosition).threadInfo.upCount++;
					}else if(upFlag==0){
						items.get(selectedPosition).threadInfo.upCount--;
					}
					items.get(selectedPosition).threadInfo.isUped=upFlag;
					honeyAdapter.notifyDataSetChanged();
				} else {
					showToast(json.optString("message"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// When a feed response fails to parse, the progress bar and pull indicators are still
			// closed. A like response needs no such cleanup.
			if (flag == 0) {
				activity.hideProgressBar();
				finishLoad();
			}
		}
	}

	/**
	 * Set true only by the grade dialog. Every other load path sets it false before calling
	 * loadData.
	 */
	boolean gradeChanged=false;
	private void registerCityReceiver() {
		cityChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A city change reloads page 1 with that city's saved grade, and leaves
				// gradeChanged false so the stored position is kept.
				page = 1;
				selectSavedGrade();
				gradeChanged=false;
				loadData(0);
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("updatae_data_by_city_change");
		activity.registerReceiver(cityChangeReceiver, mFilter);
	}

	/**
	 * 显示当前特别关注的内容
	 */
	private void showSpecial() {
		specialTitleView.setText(specialInfo.specialTitle);
		specialDescView.setText(specialInfo.description);
	}

	/**
	 * 完成listview的刷新加载更多过程
	 */
	private void finishLoad() {
		// Posted to the list view's queue, so the indicators stop on the UI thread after the
		// current work, including the adapter update.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				// Load-more stays enabled only while hasMore is non-zero.
				listView.notifyLoadMore(hasMore != 0);// 是否还有
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Animations restart each time the fragment starts, and onStop clears them.
		cloudView1.startAnimation(cloudAnim1);
		cloudView2.startAnimation(cloudAnim2);
	}

	@Override
	public void onStop() {
		super.onStop();
		cloudView1.clearAnimation();
		cloudView2.clearAnimation();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cloudView1.clearAnimation();
		cloudView2.clearAnimation();
		cloudAnim1=null;
		cloudAnim2=null;
		// Releases both receivers registered in onActivityCreated. A failure while unregistering
		// refreshReceiver is ignored.
		activity.unregisterReceiver(cityChangeReceiver);
		cityChangeReceiver=null;
		if (refreshReceiver != null) {
			try {
				activity.unregisterReceiver(refreshReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRefresh() {
		page=1;
		gradeChanged=false;
		loadData(0);
	}

	@Override
	public void onLoadMore(int type) {
		// With no more pages, no request is sent and only the loading indicator is closed.
		// Otherwise page advances, for example from 2 to 3, before loading.
		if (hasMore == 0) {
			finishLoad();
		} else {
			page++;
			gradeChanged=false;
			loadData(0);
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				page=1;
				gradeChanged=false;
				loadData(0);
			}
		}
	};

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		Intent i = new Intent();
		i.setClass(activity, NewHoneyInputActivity.class);
		startActivity(i);
	}

}
