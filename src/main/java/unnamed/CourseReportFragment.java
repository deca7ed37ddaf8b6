/*
 * Shows one class course's figures and lets the user either open the course detail screen or start
 * a purchase check. The public field classCourse is filled by the caller after newInstance and
 * before the view is built. Pressing next sends a check request with flag 2. The reply arrives in
 * onRequestResult, which either shows a refusal message or opens the confirm screen with the same
 * course figures.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.teacher.ClassCourseDetailActivity;
import com.galravo.enjoystudy.activity.teacher.CourseReportConfirmActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.TuiJianCodeANDClassCourseCheckVO;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseReportFragment extends NaviBarFragment implements View.OnClickListener {

    /**
     * Never assigned in this class. If it is null, the labels keep their layout defaults, and
     * pressing next fails in requestBuyCheck because teacherID is read from it.
     */
    public ClassCourseVO classCourse;

    public static CourseReportFragment newInstance() {
        CourseReportFragment fragment = new CourseReportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_report_class_course, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        setNaviTitle("课程报名");
        view.findViewById(R.id.btnNext).setOnClickListener(this);
        view.findViewById(R.id.llCourseName).setOnClickListener(this);

        if (classCourse != null) {
            TextView tv;
            tv = (TextView) view.findViewById(R.id.tvCourseName);
            tv.setText(classCourse.courseTitle);
            tv = (TextView) view.findViewById(R.id.tvCourseAddress);
            tv.setText(classCourse.address);
            tv = (TextView) view.findViewById(R.id.tvLeaveNum);
            // Seats left are maxCount minus orderCount, so 30 and 12 show "18人".
            tv.setText((classCourse.maxCount - classCourse.orderCount) + "人");

            tv = (TextView) view.findViewById(R.id.tvCourseHour);
            tv.setText(classCourse.remainHour + "小时");

            tv = (TextView) view.findViewById(R.id.tvAllHour);

            // Hours already taught are hourCount minus remainHour. For example, 20 and 7.5 give
            // "20.00小时（已授课12.50小时，剩余7.50小时）". String.format uses the default locale, so the
            // decimal separator can vary.
            String result = String.format("%.2f小时（已授课%.2f小时，剩余%.2f小时）", classCourse.hourCount, classCourse.hourCount
                    - classCourse.remainHour, classCourse.remainHour);
            tv.setText(result);

            tv = (TextView) view.findViewById(R.id.tvSimplePrice);
            result = String.format("%.2f", classCourse.price);
            tv.setText(result + "元/小时");
            tv = (TextView) view.findViewById(R.id.tvCostEachCourse);
            result = String.format("%.2f", classCourse.remainPrice);
            tv.setText(result + "元");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCourseName:
                Intent intent = new Intent(activity, ClassCourseDetailActivity.class);
                // The course travels under the key "cvo", the same key the confirm screen receives
                // in onRequestResult.
                intent.putExtra("cvo", classCourse);
                startActivity(intent);// 课程详情
                break;
            case R.id.btnNext:// 下一步
                // Code 2 selects the class-course branch when building the request, and the same
                // value comes back as the flag in onRequestResult.
                requestBuyCheck(2);
                break;
        }
    }

    protected void requestBuyCheck(int requestCode) {
        activity.showProgressBar();
        NetworkRequest request = new NetworkRequest(getActivity());
        Bundle bundle = getParamsBundle();
        Handler handler = getHandler();
        String url = "";
        switch (requestCode) {
            case 2:// 开始班级课程验证
                // Both IDs are cast to int before going into the bundle. The hour, price and
                // amount sent are the remaining figures, not the course totals.
                bundle.putInt("json_prefixteacherID", (int) classCourse.teacherID);
                bundle.putInt("json_prefixcourseType", 2);
                bundle.putInt("json_prefixclassCourseID", (int) classCourse.classCourseID);
                bundle.putDouble("json_prefixhourCount", classCourse.remainHour);
                bundle.putDouble("json_prefixprice", classCourse.price);
                bundle.putDouble("json_prefixamount", classCourse.remainPrice);
                url = activity.host + "/v3/student/teacher/buycoursecheck";
                break;
        }
        request.setUseCache(false);
        // Flag 2 is passed as a literal, so the reply is always routed to case 2 whatever
        // requestCode was.
        request.sendRequest(url, 2, bundle, null, handler);
    }

    @Override
    protected void onRequestResult(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
            boolean fromCache) {
        super.onRequestResult(baseResult, flag, url, bundle, jsonResult, fromCache);
        // The progress bar is hidden before parsing, so it goes away on every outcome, including a
        // JSON error.
        activity.hideProgressBar();
        try {
            JSONObject json = new JSONObject(jsonResult);
            // A missing status reads as 0 and falls to the else branch, which shows the server
            // message.
            int status = json.optInt("status", 0);
            if (status == 200) {
                switch (flag) {
                    case 2:// 开始班级课程验证
                        // data is parsed again from its string form. If the key is missing, the
                        // empty string throws JSONException, which is caught below.
                        JSONObject jsonData1 = new JSONObject(json.optString("data"));
                        TuiJianCodeANDClassCourseCheckVO tuiJianCodeANDClassCourseCheckVO = TuiJianCodeANDClassCourseCheckVO
                                .bulidFromJson(jsonData1);
                        // When classCourseAllow is 0, the purchase is refused: the server's reason
                        // is shown and the user stays here.
                        if (tuiJianCodeANDClassCourseCheckVO.classCourseAllow == 0) {
                            showToast(tuiJianCodeANDClassCourseCheckVO.classCourseMsg);
                            break; // 不可以购买
                        }
                        // The same figures sent in the check are forwarded, along with the check
                        // result. Type 2 matches the courseType sent in the request.
                        Intent intent = new Intent(activity, CourseReportConfirmActivity.class);
                        intent.putExtra("cvo", classCourse);
                        intent.putExtra("type", 2);
                        intent.putExtra("allTime", classCourse.remainHour);
                        intent.putExtra("singlePrice", classCourse.price);
                        intent.putExtra("allPrice", classCourse.remainPrice);
                        intent.putExtra("teacherID", classCourse.teacherID);
                        intent.putExtra("tuijianCodeInfo", tuiJianCodeANDClassCourseCheckVO);
                        startActivity(intent);
                        break;
                }
            } else {
                activity.showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            // Parse failures are only logged and no toast appears. The progress bar is already
            // hidden at this point.
            e.printStackTrace();
        }
    }
}
