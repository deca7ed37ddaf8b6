/*
 * Shows the details of one class course: a header with title, grades, lesson count, address,
 * capacity, price, intro and status, and below it the students who have applied. initViews builds
 * the list, takes the classCourseID from the "cvo" extra and requests the detail. updateUi parses
 * the classCourseInfo object into detailVO, and fillDetail writes it into the header and the
 * shared users list. Tapping the lesson-time row or the intro row opens another screen and passes
 * detailVO as its "cvo" extra.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseStudentDetailVO;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import unnamed.NetworkRequest;

/**
 * 班课 详情页面
 */
public class ClassCourseDetailActivity extends BaseActivity {
    private TextView courseTitleText;// 班课标题
    private TextView gradeText;// 适合人群
    private TextView courseTimeText;// 班课时间
    private TextView locationText;// 上课地点
    private TextView studentCountText;// 服务人数
    private TextView priceText;// 每次价格
    private TextView introText;// 班课介绍
    private RelativeLayout introLayout;
    /**
     * The backing list, shared by reference with UserListAdapter; fillDetail appends to it and
     * then notifies the adapter.
     */
    private List<UserInfoVO> users = new ArrayList<UserInfoVO>();
    private TextView appliedCountText;// 已报名学生
    private TextView shareText;//分享
    private TextView statusText;
    /**
     * Null until the detail reply has been parsed; the click handlers pass whatever value it holds
     * at the moment of the tap.
     */
    private ClassCourseStudentDetailVO detailVO;
    private PullListView listView;
    private UserListAdapter adapter;
    /**
     * Set only when the "cvo" extra is present; otherwise it stays 0 and no request is sent.
     */
    private long classCourseId;
    private View headView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_course_detail);
        initViews();
    }

    private void initViews() {
        setNaviHeadTitle("班课详情");
        listView = (PullListView) findViewById(R.id.lv);
        initHeadView();
        // The header is added before setAdapter, the order older ListView versions need for
        // headers to show.
        listView.addHeaderView(headView);
        adapter = new UserListAdapter(this, users, listView);
        listView.setAdapter(adapter);
        // Pull refresh, load-more and auto-load are all off, so the list shows the one unpaged
        // reply.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.supportAutoLoad(false);
        ClassCourseVO cvo = (ClassCourseVO) getIntent().getSerializableExtra(
                "cvo");
        // Without the extra nothing is requested, and the header keeps its layout defaults.
        if (cvo != null) {
            classCourseId = cvo.classCourseID;
            requestDetail();
        }
    }

    private void initHeadView() {
        headView = View.inflate(this,
                R.layout.layout_class_course_detail, null);
        courseTitleText = (TextView) headView
                .findViewById(R.id.tv_course_title);
        courseTimeText = (TextView) headView
                .findViewById(R.id.tv_coursetime_msg);
        locationText = (TextView) headView.findViewById(R.id.tv_location);
        studentCountText = (TextView) headView
                .findViewById(R.id.tv_student_count);
        priceText = (TextView) headView.findViewById(R.id.tv_course_price);
        introText = (TextView) headView
                .findViewById(R.id.tv_look_introduction);
        appliedCountText = (TextView) headView
                .findViewById(R.id.tv_have_apply_student);
        shareText = (TextView) headView.findViewById(R.id.tv_share);
        gradeText = (TextView) headView
                .findViewById(R.id.layout_createclasscourse_gradeTxt2);
        statusText = (TextView) headView.findViewById(R.id.tv_status);
        introLayout = (RelativeLayout) headView.findViewById(R.id.rl_look_introduction);
        headView.setTag("classCourseDetail");
        setListeners();
    }

    private void setListeners() {
        // A tap before the detail has loaded passes a null detailVO; the time list screen returns
        // early in that case.
        headView.findViewById(R.id.rl_courseTime).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ClassCourseDetailActivity.this, ClassCourseTimeListedActivity.class);
                        intent.putExtra("cvo", detailVO);
                        startActivity(intent);
                    }
                });
        introLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
                intent.setClass(ClassCourseDetailActivity.this, ClassCourseSimpleDescActivity.class);
                intent.putExtra("cvo", detailVO);
                startActivity(intent);
            }
        });
    }

    public void requestDetail() {
        try {
            NetworkRequest request = new NetworkRequest(this);
            showProgressBar();
            Bundle bundleParams = getParamsBundle();
            bundleParams
                    .putString("classCourseID", "" + classCourseId);
            String url = host
                    + "/v3/student/course/classcourseinfo";
            Handler handler = getDefaultNetworkHandler();
            // Request code 1 is the case updateUi handles; setUseCache is not called here, unlike
            // the comment list.
            request.send(url, 1, bundleParams, null, handler);
        } catch (Exception ex) {
            hideProgressBar();
            ex.printStackTrace();
        }
    }

    @Override
    protected void updateUi(BaseResult resultVo, int what, String url,
                            Bundle params, String jsonStr, boolean is_memory) {
        super.updateUi(resultVo, what, url, params, jsonStr, is_memory);
        hideProgressBar();
        switch (what) {
            case 1:
                try {
                    JSONObject root = new JSONObject(jsonStr);
                    int status = root.optInt("status");
                    if (status == 200) {
                        // The detail sits under data.classCourseInfo; if "data" itself is absent,
                        // the chained call throws, the catch only prints the trace, and the header
                        // stays unfilled.
                        JSONObject data = root.optJSONObject("data").optJSONObject(
                                "classCourseInfo");
                        if (data != null) {
                            detailVO = ClassCourseStudentDetailVO.buildBeanFromJson(data);
                            fillDetail();
                        }
                    } else {
                        // Any non-200 status only shows the server message, and detailVO keeps its
                        // earlier value.
                        showToast(root.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
	/**
	 * Each text falls back to an empty string when its source is empty, so no layout placeholder
	 * text stays visible. users is appended to without being cleared, so each further call would
	 * list the students again.
	 */
	public void fillDetail() {
		if (detailVO != null) {
			if (!StringUtils.isEmpty(detailVO.courseTitle)) {
				courseTitleText.setText(detailVO.courseTitle);
			} else {
				courseTitleText.setText("");
			}
			if (!StringUtils.isEmpty(detailVO.gradeNames)) {
				gradeText.setText(detailVO.gradeNames);
			} else {
				gradeText.setText("");
			}
			if (detailVO.courseTimeList != null) {
				// Shows the number of lessons: a courseTimeList of 6 entries gives "共6次课", an
				// empty list gives "共0次课", and only a null list leaves the text blank.
				courseTimeText.setText("共" + detailVO.courseTimeList.size() + "次课");
			} else {
				courseTimeText.setText("");
			}
			if (!StringUtils.isEmpty(detailVO.address)) {
				locationText.setText(detailVO.address);
			} else {
				locationText.setText("");
			}
			// maxCount and price are joined to their labels unformatted; for example, maxCount 20
			// shows "20人".
			studentCountText.setText(detailVO.maxCount + "人");

			priceText.setText("每课时" + detailVO.price + "元");
			if (!StringUtils.isEmpty(detailVO.intro)) {
				introText.setText(detailVO.intro);
			} else {
				introText.setText("");
			}
			if (!StringUtils.isEmpty(detailVO.classCourseStatusText)) {
				statusText.setText(detailVO.classCourseStatusText);
			} else {
				statusText.setText("");
			}
			// orderCount is read separately from uservos, so the shown count and the list below
			// are not checked against each other.
			appliedCountText.setText("已报名学生(" + detailVO.orderCount + ")");
            if(detailVO.uservos!=null){
                users.addAll(detailVO.uservos);
            }
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * A non-static inner adapter over the list it is given, which here is the activity's own users
     * list; the ListView is kept only to pass to the image loader.
     */
    public class UserListAdapter extends BaseAdapter {
        private BaseActivity context;
        private List<UserInfoVO> users;
        private ListView listView;

        public UserListAdapter(BaseActivity context, List<UserInfoVO> list,
                               ListView listView) {
            this.context = context;
            this.users = list;
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // views are cached in a ViewHolder stored as the row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.item_list_classcourse_apply_student, null);
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_student_name);
                viewHolder.dateText = (TextView) convertView
                        .findViewById(R.id.tv_date);
                viewHolder.timeText = (TextView) convertView
                        .findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each bind writes every text field, including empty ones, and either loads or resets
            // the icon, so a recycled row does not keep the previous student's text.
            if (users != null && users.size() > 0) {
                if (!StringUtils.isEmpty(users.get(position).headPic)) {
                    // Avatars are requested at 120 by 120; the loader gets MyApplication's default
                    // avatar, while a missing headPic uses a separate drawable.
                    AsyncImgLoadEngine.getInstance(context).displayBitmap(
                            BitmapUtil.resizeUrl(users.get(position).headPic, 120, 120),
                            viewHolder.icon, listView, context.bLoadingLvImage,
                            true, MyApplication.getInstance().getDefaultAvatar());
                } else {
                    viewHolder.icon.setImageResource(R.drawable.icon_user_head_icon_default);
                }
                if (!StringUtils.isEmpty(users.get(position).studentName)) {
                    viewHolder.nameText.setText(users.get(position).studentName);
                } else {
                    viewHolder.nameText.setText("");
                }
                if (!StringUtils.isEmpty(users.get(position).orderCreateDate)) {
                    viewHolder.dateText
                            .setText(users.get(position).orderCreateDate);
                } else {
                    viewHolder.dateText.setText("");
                }
                if (!StringUtils.isEmpty(users.get(position).orderCreateTime)) {
                    viewHolder.timeText
                            .setText(users.get(position).orderCreateTime);
                } else {
                    viewHolder.timeText.setText("");
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView nameText;
            TextView dateText;
            TextView timeText;
        }
    }
}
