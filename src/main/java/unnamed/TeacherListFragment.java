/*
 * Shows a paged list of teachers under a filter header (subject, grade and a "more" menu of sex,
 * district, level and price order) and a dismissible ad header, and turns the chosen filters into
 * query parameters for the list request. Header clicks refill the shared filterItems list and call
 * showFilterPopup with a type code. The popup's item listener reads filterType to pick which id
 * field to set, resets page to 1 and calls setRequestType(0). Choices from the "more" menu also
 * add a removable tag that carries its type code, so removing it clears the matching id.
 * parseItems reads the first ad and the teacher array from each response.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.LevelVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.PullListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherListFragment extends BaseListFragment<TeacherVO> {
	private LinearLayout filterBar;
	private PopupWindow filterPopup;
	private ArrayList<String> filterItems;
	private FilterOptionAdapter filterAdapter;
	/**
	 * Popup type code, shared by the popup's click and dismiss listeners: 1 subject, 2 grade, 3
	 * the "more" menu, 4 sex, 5 district, 6 level, 7 price order.
	 */
	private int filterType = 0;
	private TextView subjectText;

	private TextView gradeText;
	/**
	 * -1 means no filter, and setRequestType leaves the parameter out while it holds -1.
	 */
	private int subjectId = -1;
	private int gradeId = -1;
	/**
	 * When non-empty, it is URL-encoded as UTF-8 and sent as "keyword".
	 */
	public String keyword;
	/**
	 * Set only through newInstance; in search mode nothing loads when the activity is created, and
	 * filter changes send a request only once keyword is non-empty.
	 */
	private boolean isSearch;
	private ImageView subjectArrow;
	private ImageView gradeArrow;
	private ImageView moreArrow;
	private View filterHeader;
	private View adLayout;
	private ImageView adImageView;
	private String adLink;
	private String adImageUrl;

	public static TeacherListFragment newInstance(boolean isSearch) {
		TeacherListFragment fragment = new TeacherListFragment();
		fragment.isSearch = isSearch;
		return fragment;
	}

	@Override
	protected boolean shouldLoadOnActivityCreated() {
		// Search mode waits for a keyword, so there is no automatic first load.
		return !isSearch;
	}

	@Override
	protected boolean hasMessageEmptyView() {
		return isSearch ? true : super.hasMessageEmptyView();
	}

	@Override
	protected String getActionFilter() {
		return "updatae_data_by_city_change";
	}

	@Override
	protected void initViews() {
		super.initViews();
		initHeader();
		filterItems = new ArrayList<String>();
		if (isSearch) {
			// In search mode, a view asking for a keyword is added to the content layout and used
			// as the list's empty view.
			listEmptyView = createMessageView("输入关键字搜索老师", R.color.color_89);
			contentLayout.addView(listEmptyView);
		}
		// Tag height and spacing are turned into pixels once here and reused for every tag that
		// addFilterTag builds.
		tagHeight = DimenUtil.dpToPx(activity, 27);
		tagSpacing = DimenUtil.dpToPx(activity, 6);
	}

	@Override
	protected void onDataItemClick(int position) {
		super.onDataItemClick(position);
		// position indexes dataList directly.
		IntentNavigator.openTeacherDetail(getActivity(), dataList.get(position).teacherID);
	}

	private void initHeader() {
		hideLeftBtn();
	}

	public void showFilterPopup(int SearchType) {
		filterType = SearchType;
		// The popup is built on the first call only. Its adapter wraps the same filterItems list,
		// so later calls just show it again and call notifyDataSetChanged after the caller has
		// refilled the list.
		if (filterPopup == null) {
			View view = View.inflate(activity, R.layout.list_filter_teacher, null);
			// Any touch on the popup's root view dismisses it; returning false lets the touch
			// still reach the list rows.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					filterPopup.dismiss();
					return false;
				}
			});
			filterPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			ListView listview = (ListView) view.findViewById(R.id.chooseteacher_select_listview);
			filterAdapter = new FilterOptionAdapter(filterItems, getActivity());
			listview.setAdapter(filterAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// type 3 is the "more" menu, which opens a second list of options
					if (filterType == 3) {
						onFilterTypeSelected(position);
					} else {
						if (filterType == 1) {
							// Row 0 is the "全部" entry that onClick adds first, so it clears the
							// filter. The other rows are offset by one into the source list:
							// position 3 maps to subjectList index 2.
							if (position == 0) {
								subjectText.setText("科目");
								subjectId = -1;
							} else {
								subjectText.setText(filterItems.get(position));
								subjectId = getFilterData().subjectList.get(position-1).subjectID;
							}
						} else if (filterType == 2) {
							if (position == 0) {
								gradeText.setText("年级");
								gradeId = -1;
							} else {
								gradeText.setText(filterItems.get(position));
								gradeId = getFilterData().detail.grades.get(position-1).gradeID;
							}
						} else if (filterType == 5) {
							// The district, level, sex and price lists have no "全部" row, so
							// position indexes the source lists directly.
							districtId = getFilterData().detail.districts.get(position).districtID;
							addFilterTag(getFilterData().detail.districts.get(position).districtName, 5);
						} else if (filterType == 6) {
							levelId = getFilterData().levelList.get(position).level;
							addFilterTag(getFilterData().levelList.get(position).levelName, 6);
						} else if (filterType == 7) {
							// priceOrder becomes 1 for low-to-high or 2 for high-to-low, matching
							// the two rows that onFilterTypeSelected adds for type 7.
							priceOrder = position + 1;
							String tagName = null;
							if (position == 0) {
								tagName = "价格（由低到高）";
							} else if (position == 1) {
								tagName = "价格（由高到低）";
							}
							addFilterTag(tagName, 7);
						} else if (filterType == 4) {
							sexId = position + 1;
							addFilterTag(filterItems.get(position), 4);
						}
						// Any filter change restarts paging from the first page.
						page = 1;
						filterPopup.dismiss();
						// In search mode with an empty keyword, the filter is stored but no
						// request is sent until a keyword exists.
						if (!isSearch || (isSearch && !TextUtils.isEmpty(keyword))) {
							activity.showProgressBar();
							setRequestType(0);
						}
					}
				}
			});
			// The arrow to reset is chosen by filterType when the popup closes.
			// onFilterTypeSelected dismisses while the type is still 3, so the "more" arrow turns
			// back down.
			filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (filterType == 1) {
						subjectArrow.setImageResource(R.drawable.i_down);
					} else if (filterType == 2) {
						gradeArrow.setImageResource(R.drawable.i_down);
					} else if (filterType == 3) {
						moreArrow.setImageResource(R.drawable.i_down);
					}
				}
			});
			// The popup is anchored to filterBar, which is the subject cell, and shifted up by
			// 3dp.
			filterPopup.showAsDropDown(filterBar, 0, -DimenUtil.dpToPx(activity, 3));
		} else {
			filterPopup.showAsDropDown(filterBar, 0, -DimenUtil.dpToPx(activity, 3));
			filterAdapter.notifyDataSetChanged();
		}
		// The arrow for the open menu points up until the dismiss listener resets it.
		if (filterType == 1) {
			subjectArrow.setImageResource(R.drawable.i_up);
		} else if (filterType == 2) {
			gradeArrow.setImageResource(R.drawable.i_up);
		} else if (filterType == 3) {
			moreArrow.setImageResource(R.drawable.i_up);
		}
	}

	@Override
	protected void onBeforeInitList() {
		// The ad header is added before the list is set up. Its ad area is shown only when
		// loadAdImage finds a URL.
		final View vHeader = View.inflate(getActivity(), R.layout.header_ad_teacher, null);
		adImageView = (ImageView) vHeader.findViewById(R.id.ivAd);
		adLayout = vHeader.findViewById(R.id.flHeaderAd);
		vHeader.findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing this header lowers the header count that parseItems checks, so ads stop
				// being read afterwards.
				pullListView.removeHeaderView(vHeader);
			}
		});
		vHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentNavigator.openWebView((Activity) getActivity(), adLink, null);
			}
		});
		pullListView.addHeaderView(vHeader);
	}

	private void loadAdImage() {
		// With an empty URL, the ad area keeps its inflated visibility and no image is requested.
		if (!TextUtils.isEmpty(adImageUrl)) {
			adLayout.setVisibility(View.VISIBLE);
			// displayBitmap may return a bitmap at once, handled below, or deliver it later
			// through onLoaded. Both paths scale the image to the screen width.
			Bitmap bitmap = AsyncImgLoadEngine.getInstance(getActivity()).displayBitmap(adImageUrl, adImageView, new AsyncImgLoadEngine.LoadCallback() {
				@Override
				public void onLoaded(Bitmap imageBitmap, String imageUrl) {
					if (imageBitmap != null) {
						adImageView.setImageBitmap(BitmapUtil.scaleBitmapToWidth(getActivity(), imageBitmap, DimenUtil.getScreenWidth(getActivity())));
					}

				}

				@Override
				public void onFailed(Bitmap imageBitmap, String imageUrl) {

				}
			}, 1.0f);
			if (bitmap != null) {
				adImageView.setImageBitmap(BitmapUtil.scaleBitmapToWidth(getActivity(), bitmap, DimenUtil.getScreenWidth(getActivity())));
			}
		}
	}

	@Override
	protected View getHeaderView() {
		// filterBar points at the subject cell so that every filter popup drops down from the same
		// anchor.
		filterHeader = View.inflate(getActivity(), R.layout.header_teacher_list, null);
		filterHeader.findViewById(R.id.llSubject).setOnClickListener(this);
		filterHeader.findViewById(R.id.llGrade).setOnClickListener(this);
		filterHeader.findViewById(R.id.ll_more).setOnClickListener(this);
		subjectArrow = (ImageView) filterHeader.findViewById(R.id.iv_subject_arrow);
		gradeArrow = (ImageView) filterHeader.findViewById(R.id.iv_grade_arrow);
		moreArrow = (ImageView) filterHeader.findViewById(R.id.iv_more_arrow);

		subjectText = (TextView) filterHeader.findViewById(R.id.tvSubject);
		gradeText = (TextView) filterHeader.findViewById(R.id.tvGrade);
		tagLayout = (AutoLineBreakLayout) filterHeader.findViewById(R.id.albMore);
		moreLayout = (LinearLayout) filterHeader.findViewById(R.id.llMore);
		filterBar = (LinearLayout) filterHeader.findViewById(R.id.llSubject);
		return filterHeader;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.llSubject:
				filterItems.clear();
				filterItems.add("全部");
				// Names are added in subjectList order, so popup position minus one maps back to
				// the same SubjectVO.
				for (int i = 0; i < MyApplication.getInstance().subjectList.size(); i++) {
					filterItems.add(MyApplication.getInstance().subjectList.get(i).subjectName);
				}
				showFilterPopup(1);
				break;
			case R.id.llGrade:
				filterItems.clear();
				filterItems.add("全部");
				// Without a current city, there are no grades and the popup is not opened.
				if (getFilterData().detail != null) {
					for (int i = 0; i < getFilterData().detail.grades.size(); i++) {
						filterItems.add(getFilterData().detail.grades.get(i).gradeName);
					}
					showFilterPopup(2);
				}
				break;
			case R.id.ll_more:
				filterItems.clear();
				// The positions 0–3 of these four labels are the cases that onFilterTypeSelected
				// switches on.
				filterItems.add("性别");
				filterItems.add("授课区域");
				filterItems.add("疯狂等级");
				filterItems.add("价格排序");
				showFilterPopup(3);
				break;
		}
	}

	/**
	 * Closes the "more" menu, refills filterItems for the chosen sub-filter and reopens the popup
	 * with type 4–7. Position 1 without a current city returns without reopening.
	 */
	public void onFilterTypeSelected(int position) {
		filterPopup.dismiss();
		filterItems.clear();
		int type = 0;
		switch (position) {
			case 0:
				filterItems.add("男");
				filterItems.add("女");
				type = 4;
				break;
			case 1:
				if (getFilterData().detail != null) {
					for (int i = 0; i < getFilterData().detail.districts.size(); i++) {
						filterItems.add(getFilterData().detail.districts.get(i).districtName);
					}
					type = 5;
				} else {
					return;
				}
				break;
			case 2:
				for (int i = 0; i < MyApplication.getInstance().levelList.size(); i++) {
					filterItems.add(MyApplication.getInstance().levelList.get(i).levelName);
				}
				type = 6;
				break;
			case 3:
				filterItems.add("从低到高");
				filterItems.add("从高到低");
				type = 7;
				break;
		}
		showFilterPopup(type);
	}

	private AutoLineBreakLayout tagLayout;
	private int tagHeight;
	private int tagSpacing;
	private LinearLayout moreLayout;

	private void addFilterTag(String text, final int typeFilter) {
		View v = View.inflate(activity, R.layout.tag_more_fiter, null);
		TextView tv = (TextView) v.findViewById(R.id.tvTag);
		int wid = (int) tv.getPaint().measureText(text) + tv.getPaddingLeft() + tv.getPaddingRight();
		// Tag width is the text width plus padding plus 34dp. For example, text measuring 60px
		// with 10px padding on each side gives 80px + 34dp.
		AutoLineBreakLayout.LabelLayoutParams lp = new AutoLineBreakLayout.LabelLayoutParams(DimenUtil.dpToPx(activity, 34) + wid, tagHeight, tagSpacing, tagSpacing);
		v.setLayoutParams(lp);
		tv.setText(text);
		// The type code is stored as the view tag, and both the click handler and insertFilterTag
		// read it back.
		v.setTag(typeFilter);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int typeFilter = (Integer) v.getTag();
				tagLayout.removeView(v);
				// When the last tag is removed, the tag row is hidden and the adapter's showImages
				// flag is cleared.
				if (tagLayout.getChildCount() == 0) {
					((TeacherListAdapter) adapter).showImages = false;
					moreLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				// Only the field matching the removed tag goes back to -1; subject and grade are
				// untouched.
				switch (typeFilter) {
					case 4:
						sexId = -1;
						break;
					case 5:
						districtId = -1;
						break;
					case 6:
						levelId = -1;
						break;
					case 7:
						priceOrder = -1;
						break;
				}
				page = 1;
				activity.showProgressBar();
				setRequestType(0);
			}
		});
		insertFilterTag(v, typeFilter);
		moreLayout.setVisibility(View.VISIBLE);
		((TeacherListAdapter) adapter).showImages = true;
		adapter.notifyDataSetChanged();
	}

	// Replaces an existing tag of the same filter type in place, otherwise appends
	private void insertFilterTag(View v, int typeFilter) {
		// Keeps at most one tag per type. Every child carries an Integer tag from addFilterTag.
		// The new view goes in at the old one's index before the old one is removed, so the tag
		// keeps its place.
		for (int i = 0; i < tagLayout.getChildCount(); i++) {
			View temp = tagLayout.getChildAt(i);
			int type = (Integer) temp.getTag();
			if (typeFilter == type) {
				tagLayout.addView(v, i);
				tagLayout.removeView(temp);
				return;
			}
		}
		tagLayout.addView(v);
	}

	/**
	 * 筛选项：科目、等级取自基础信息，年级、授课区域取自当前城市
	 */
	private FilterData getFilterData() {
		// Each call builds a fresh FilterData, so lookups see the application's current subject,
		// level and city fields, including after a city change.
		return new FilterData();
	}

	/**
	 * The fields are read once, when the object is constructed.
	 */
	private static class FilterData {
		ArrayList<SubjectVO> subjectList = MyApplication.getInstance().subjectList;
		ArrayList<LevelVO> levelList = MyApplication.getInstance().levelList;
		CityVO detail = MyApplication.getInstance().city;
	}

	/**
	 * These use -1 for unset, the same as subjectId and gradeId.
	 */
	private int districtId = -1;
	private int levelId = -1;
	private int priceOrder = -1;
	private int sexId = -1;

	@Override
	protected void setRequestType(int requestType) {
		// fromBroadcast forces a reload from page 1; getActionFilter names the city-change action.
		if (fromBroadcast) {
			page = 1;
		}
		NetworkRequest request = new NetworkRequest(getActivity());
		Bundle bundle = getParamsBundle();
		Handler handler = getHandler();

		switch (requestType) {
			case 0:
				// Only filters that are set are sent; unset ones are left out of the bundle.
				if (subjectId != -1) {
					bundle.putString("subjectID", "" + subjectId);
				}
				if (gradeId != -1) {
					bundle.putString("gradeID", "" + gradeId);
				}
				if (districtId != -1) {
					bundle.putString("districtID", "" + districtId);
				}
				if (levelId != -1) {
					bundle.putString("level", "" + levelId);
				}
				if (priceOrder != -1) {
					bundle.putString("priceOrder", "" + priceOrder);
				}
				if (sexId != -1) {
					bundle.putString("sex", "" + sexId);
				}
				// The page number is sent as "p".
				bundle.putString("p", "" + page);
				if (!TextUtils.isEmpty(keyword)) {
					try {
						bundle.putString("keyword", URLEncoder.encode(keyword, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String url = activity.host + "/v3/student/teacher/list";
				// The request shows no progress of its own; the callers call showProgressBar
				// first.
				request.setShowProgress(false);
				request.requestData(url, 0, bundle, null, handler);
				break;
		}
	}

	@Override
	protected ArrayList<TeacherVO> parseItems(JSONObject json) {
		// Ads are read only while more than one header view is attached, which stops once the ad
		// header's delete button removes it.
		if (pullListView.getHeaderViewsCount() > 1) {
			JSONArray adList = json.optJSONArray("adList");
			if (adList != null && adList.length() > 0) {
				// Only the first entry of adList is used.
				adLink = adList.optJSONObject(0).optString("adLinkUrl");
				adImageUrl = adList.optJSONObject(0).optString("adPicUrl");
				loadAdImage();
			}
		}
		ArrayList<TeacherVO> temps = null;
		JSONArray datas = json.optJSONArray("teacherList");
		// A missing or empty "teacherList" returns null rather than an empty list.
		if (datas != null && datas.length() > 0) {
			temps = new ArrayList<>();
			for (int i = 0; i < datas.length(); i++) {
				JSONObject jobjTemp = datas.optJSONObject(i);
				TeacherVO temp = TeacherVO.buildFromJson(jobjTemp);
				temps.add(temp);
			}
		}
		return temps;
	}

	@Override
	protected ViewHolderAdapter<TeacherVO, ?> createAdapter(Context context, ArrayList<TeacherVO> baseVOs, PullListView listview) {
		return new TeacherListAdapter(context, baseVOs, listview);
	}
}
