/*
 * Lets a student pick how many hours of a course to buy from a teacher, shows the resulting price,
 * and passes the selection on to CourseReportConfirmActivity. The course type comes from the
 * hosting activity's intent. initViews fills the labels and the totalHours, singlePrice and
 * allPrice fields from hourPrice or trialPrice, and the plus and minus buttons keep those fields
 * in step with the hour count. For a one-to-one course the Next button first posts the selection
 * to the buycoursecheck endpoint, and onRequestResult opens the confirm screen only after a status
 * 200 reply. A trial course goes straight to the confirm screen.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.teacher.CourseReportConfirmActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TuiJianCodeANDClassCourseCheckVO;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCourseReportFragment extends NaviBarFragment implements View.OnClickListener {
    private ImageView addButton, reduceButton;
    private TextView hourCountView, courseTypeView, allHourView, priceView, costView;
    /**
     * Last value parsed from the hour text box; it is rewritten on every plus or minus click.
     */
    int hourCount;
    /**
     * Read only once, in initViews, so they must be set before the view is created; later changes
     * do not refresh the labels or the totals.
     */
    public double hourPrice, trialPrice;//课时单价
    /**
     * Overwritten in onViewCreated from the intent extra typeCourse, which defaults to 1, so any
     * value set before then is replaced.
     */
    public int courseType;//1,1对1，0,体验课
    public long teacherId;
    public int subjectId;
    /**
     * totalHours, singlePrice and allPrice hold the current selection, and they are what the
     * confirm screen and the server check receive.
     */
    private int totalHours;//总课时
    private double singlePrice;
    private double allPrice;

    public static CommonCourseReportFragment newInstance() {
        CommonCourseReportFragment fragment = new CommonCourseReportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_report_common, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        courseType = getActivity().getIntent().getIntExtra("typeCourse", 1);
        initViews(view);
    }

    private void initViews(View v) {
        setNaviTitle("课程报名");
        courseTypeView = (TextView) v.findViewById(R.id.tvCourseType);
        reduceButton = (ImageView) v.findViewById(R.id.ivReduce);
        hourCountView = (TextView) v.findViewById(R.id.etCoursehour);
        addButton = (ImageView) v.findViewById(R.id.ivAdd);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);

        Button btnNext = (Button) v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One-to-one purchases are checked by the server first, and the confirm screen
                // then opens from onRequestResult.
                if (courseType == 1) {
                    submitCourseCheck(3);
                } else {
                    // Trial courses skip the server check, so no tuijianCodeInfo extra is attached
                    // on this path.
                    Intent intent = new Intent();
                    intent.setClass(activity, CourseReportConfirmActivity.class);
                    intent.putExtra("allTime", (double) totalHours);
                    intent.putExtra("singlePrice", singlePrice);
                    intent.putExtra("allPrice", allPrice);
                    intent.putExtra("type", courseType);
                    intent.putExtra("teacherID", teacherId);
                    intent.putExtra("subjectID", subjectId);
                    startActivity(intent);
                }
            }
        });
        allHourView = (TextView) v.findViewById(R.id.tvAllHour);
        priceView = (TextView) v.findViewById(R.id.tvSimplePrice);
        costView = (TextView) v.findViewById(R.id.tvCostEachCourse);
        // Both branches start from a fixed hour count: 20 for one-to-one and 1 for trial. With
        // hourPrice 45.5 the one-to-one cost reads 910.00元. Any other courseType leaves the labels
        // and totals untouched.
        if (courseType == 1) {
            courseTypeView.setText("1对1课程");
            hourCountView.setText("20");
            allHourView.setText("20小时");
            String result = String.format("%.2f", hourPrice);
            priceView.setText(result + "元/小时");
            result = String.format("%.2f", hourPrice * 20);
            costView.setText(result + "元");
            totalHours = 20;
            singlePrice = hourPrice;
            allPrice = hourPrice * 20;
        } else if (courseType == 0) {
            courseTypeView.setText("体验课");
            // A trial is always a single hour, so the stepper is hidden and a static hour label is
            // shown in its place.
            reduceButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            hourCountView.setVisibility(View.GONE);
            v.findViewById(R.id.tvCourseHourExpress).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.title)).setText("体验课时");
            allHourView.setText("1小时");
            String result = String.format("%.2f", trialPrice);
            priceView.setText(result + "元/小时");
            result = String.format("%.2f", trialPrice * 1);
            costView.setText(result + "元");
            totalHours = 1;
            singlePrice = trialPrice;
            allPrice = trialPrice * 1;
        }
    }

    /**
     * Only requestCode 3 fills the parameters and the URL, and they go out as a JSON request with
     * caching off. teacherId is narrowed to int and the hour count is sent as a double. The
     * progress bar shown here is hidden again in onRequestResult.
     */
    protected void submitCourseCheck(int requestCode) {
        activity.showProgressBar();
        NetworkRequest networkRequest = new NetworkRequest(getActivity());
        Bundle params = getParamsBundle();
        final Handler handler = getHandler();
        String url = "";
        switch (requestCode) {
            case 3:
                params.putInt("json_prefixteacherID", (int) teacherId);
                params.putInt("json_prefixcourseType", this.courseType);
                params.putInt("json_prefixsubjectID", this.subjectId);
                params.putDouble("json_prefixhourCount", totalHours);
                params.putDouble("json_prefixprice", this.singlePrice);
                params.putDouble("json_prefixamount", this.allPrice);

                url = activity.host + "/v3/student/teacher/buycoursecheck";
                break;
            default:
                break;
        }
        networkRequest.setUseCache(false);
        networkRequest.sendJsonRequest(url, 3, params, null, handler);
    }

    @Override
    protected void onRequestResult(BaseResult baseResult, int requestCode, final String url, Bundle extras, String result, boolean fromCache) {
        super.onRequestResult(baseResult, requestCode, url, extras, result, fromCache);
        // Hidden before parsing, so it also goes away when the reply is rejected or cannot be
        // parsed.
        activity.hideProgressBar();
        try {
            JSONObject jobj = new JSONObject(result);
            // A missing status counts as 0, so only an explicit 200 goes on; any other status
            // shows the server's message as a toast.
            if (jobj.optInt("status", 0) == 200) {
                JSONObject jobjData;
                switch (requestCode) {
                    case 3:
                        // optString gives the data object back as text, which is parsed again into
                        // a JSONObject here.
                        jobjData = new JSONObject(jobj.optString("data"));
                        TuiJianCodeANDClassCourseCheckVO tuiJianCodeANDClassCourseCheckVO = TuiJianCodeANDClassCourseCheckVO.bulidFromJson(jobjData);
                        Intent intent = new Intent();
                        intent.setClass(activity, CourseReportConfirmActivity.class);
                        intent.putExtra("allTime", (double) totalHours);
                        intent.putExtra("singlePrice", singlePrice);
                        intent.putExtra("allPrice", allPrice);
                        intent.putExtra("type", courseType);
                        intent.putExtra("teacherID", teacherId);
                        intent.putExtra("subjectID", this.subjectId);
                        // Same extras as the trial path in initViews, plus the parsed check result
                        // under tuijianCodeInfo.
                        intent.putExtra("tuijianCodeInfo", tuiJianCodeANDClassCourseCheckVO);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            } else {
                activity.showToast(jobj.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The displayed text holds the count, so it is parsed again before each step.
        hourCount = Integer.parseInt(hourCountView.getText().toString());
        switch (view.getId()) {
            case R.id.ivReduce:
                // Lower bound: clicking never takes the count below 2. For example, 3 becomes 2,
                // and 2 stays 2.
                if (hourCount > 2) {
                    --hourCount;
                    hourCountView.setText("" + hourCount);
                    allHourView.setText(hourCount + "小时");
                    String result = String.format("%.2f", hourPrice * hourCount);
                    costView.setText(result + "元");
                    totalHours = hourCount;
                    singlePrice = hourPrice;
                    allPrice = hourPrice * totalHours;
                }
                break;
            case R.id.ivAdd:
                // Upper bound 100: 99 becomes 100, and 100 stays. At 20 hours with hourPrice 50,
                // one click gives 21 hours and 1050.00元.
                if (hourCount < 100) {
                    ++hourCount;
                    hourCountView.setText("" + hourCount);
                    allHourView.setText(hourCount + "小时");
                    String result = String.format("%.2f", hourPrice * hourCount);
                    costView.setText(result + "元");
                    totalHours = hourCount;
                    singlePrice = hourPrice;
                    allPrice = hourPrice * totalHours;
                }
                break;
            default:
                break;
        }
    }
}
