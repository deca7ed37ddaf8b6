/*
 * Shows one bill, loaded by the "billingID" extra, and lets the user pay it or ask for a refund.
 * Each onResume requests the detail with flag 0. Confirming the refund dialog posts a refund
 * request with flag 1, and a 200 reply to that reloads the detail. updateUi tells the two replies
 * apart by that flag and keeps the parsed bill in billDetail, which the pay, refund and back
 * handlers read. If the screen was opened right after a payment and not from the bill list,
 * leaving it opens the teacher detail screen instead of only closing.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.BillDetailVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.StringUtil;

/**
 * 账单详情
 */
public class BillDetailActivity extends BaseActivity {

	private TextView tvBillTitle;
	private RoundAngleImageView ivIcon;
	private TextView tvName;
	private TextView tvPriceCount;
	private TextView tvPayStatus;
	private TextView tvBillId;
	private TextView tvCreateTime;
	private TextView tvPayTime;
	private TextView tvCourseTime;
	private TextView tvCourseTimeList;
	private TextView tvPay;
	private RelativeLayout rlCourseTime;
	private RelativeLayout rlCourseTimeDesc;

	private BillDetailVO billDetail;
	private String billingId;
	private boolean isPaySuccess;// pay刚成功的时候返回到这个页面，为true
	/**
	 * Read together with isPaySuccess to decide where back navigation goes, and also handed on to
	 * the course-pay flow.
	 */
	private boolean isZhangDanInter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		initViews();
	}

	private void initViews() {
		billingId = getIntent().getStringExtra("billingID");
		isPaySuccess = getIntent().getBooleanExtra("isPaySuccess", false);
		isZhangDanInter = getIntent().getBooleanExtra("isZhangDanInter", false);
		setNaviHeadTitle("详情");
		tvBillTitle = (TextView) findViewById(R.id.tv_bill_title);
		ivIcon = (RoundAngleImageView) findViewById(R.id.iv_icon);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPriceCount = (TextView) findViewById(R.id.tv_price_count);
		tvPayStatus = (TextView) findViewById(R.id.tv_pay_status);
		tvBillId = (TextView) findViewById(R.id.tv_billId);
		tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
		tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
		tvCourseTime = (TextView) findViewById(R.id.tv_course_time);
		tvCourseTimeList = (TextView) findViewById(R.id.tv_coursetime_list);
		tvPay = (TextView) findViewById(R.id.tv_pay);
		rlCourseTime = (RelativeLayout) findViewById(R.id.rl_courseTime);
		rlCourseTimeDesc = (RelativeLayout) findViewById(R.id.rl_courseTimeDesc);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is reloaded each time the screen comes to the front, for example when
		// returning from the pay screen, so the status and action buttons follow the latest server
		// state.
		requestBill(0);
	}

	/**
	 * 获取详情
	 * 
	 * @param requestType
	 *            0表示请求详情，1表示申请退款
	 */
	protected void requestBill(int requestType) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		// requestType is also passed as the request flag, and updateUi receives it back as "flag"
		// to route each reply.
		switch (requestType) {
		case 0:
			showProgressBar();
			bundle.putString("billingID",
					billingId);
			String url = host + "/v3/student/billing/detail";
			request.setUseCache(false);
			request.requestGet(url, requestType, bundle, null, handler);
			break;
		case 1:
			showProgressBar();
			// The refund request sends the billing id as a long; Long.parseLong throws
			// NumberFormatException if billingId is null or not numeric.
			bundle.putLong("json_prefixbillingID",
					Long.parseLong(billingId));
			String url2 = host + "/v3/student/billing/savebillingrefund";
			request.setUseCache(false);
			request.requestPost(url2, requestType, bundle, null, handler);
			break;
		default:
			break;
		}

	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
			case 0:
				hideProgressBar();
				// Only status 200 counts as success; any other status shows the server's message
				// and leaves the current views as they are.
				if (json.optInt("status") == 200) {
					this.billDetail = BillDetailVO.buildFromjson(json
							.optJSONObject("data")
							.optJSONObject("billingInfo"));
					showBill(billDetail);
				} else {
					showToast(json.optString("message"));
				}
				break;
			case 1:
				hideProgressBar();
				if (json.optInt("status") == 200) {
					// After a refund is accepted, the detail is fetched again so the new status
					// and opType are shown.
					requestBill(0);
				} else {
					showToast(json.optString("message"));
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showBill(BillDetailVO vo) {
		// billingType chooses the name line. Only type 0, a course bill, makes the schedule rows
		// visible and shows the teacher's name. Types 1 to 5 get fixed labels, and any other value
		// leaves the name unchanged.
		switch (vo.billingType) {
		case 0:
			rlCourseTime.setVisibility(View.VISIBLE);
			rlCourseTimeDesc.setVisibility(View.VISIBLE);
			tvName.setText(vo.teacherName);
			if (vo.classCourseTimes.size() > 0) {
				StringBuilder sb = new StringBuilder();
				// Each session becomes one line of "date  time  status" followed by a newline, so
				// two sessions produce two lines.
				for (int i = 0; i < vo.classCourseTimes.size(); i++) {
					sb.append(vo.classCourseTimes.get(i).courseDate);
					sb.append("  ");
					sb.append(vo.classCourseTimes.get(i).timeRegion);
					sb.append("  ");
					sb.append(vo.classCourseTimes.get(i).statusText);
					sb.append("\n");
					tvCourseTimeList.setText(sb.toString());
				}
			} else {
				tvCourseTimeList.setText("老师还未给您排课!");
			}
			break;
		case 1:
			tvName.setText("账户充值");
			break;
		case 2:
			tvName.setText("退款");
			break;
		case 3:
			tvName.setText("推荐码奖励");
			break;
		case 4:
			tvName.setText("提现");
			break;
		case 5:
			tvName.setText("赠送锦旗");
			break;
		default:
			break;
		}

		if (StringUtil.isEmpty(vo.payTime)) {
			// This row is hidden while there is no pay time and shown again when a later
			// reload brings one.
			findViewById(R.id.rl_payTime).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_payTime).setVisibility(View.VISIBLE);
		}

		// 课程名称
		tvBillTitle.setText(vo.billingTypeName + " " + vo.memo);

		// 类型icon
		AsyncImgLoadEngine.getInstance(this).displayImage(vo.billingIcon,
				ivIcon, R.drawable.default_avatar, null);

		// 课程状态
		tvPayStatus.setText(vo.statusText);

		// 账单id
		tvBillId.setText(billingId);

		// 创建时间
		tvCreateTime.setText(vo.createTime);

		// 购买时间
		tvPayTime.setText(vo.payTime);

		// 课时数量
		this.tvCourseTime.setText(vo.hourCount + "小时");

		// 金额
		tvPriceCount.setText(String.format("%.2f", vo.amount) + "元");

		// 显示右上角btn
		this.setNaviRightButton("");
		// The right button and the pay button are cleared first, so a reload that changes opType
		// does not leave an old action showing. opType 1 offers a refund, opType 2 shows the pay
		// button, and any other value shows neither.
		this.tvPay.setVisibility(View.INVISIBLE);
		if (vo.opType == 1) {// 申请退款
			this.setNaviRightButton("申请退款");
		} else if (vo.opType == 2) {// 付款
			this.tvPay.setVisibility(View.VISIBLE);
		}
	}

	/** 付款 */
	public void onPayClick(View v) {
		// Does nothing until the first detail response has been stored.
		if (billDetail != null) {
			// Top-up bills go back to AddMoneyActivity with the order amount and number. All other
			// types go to course payment, which also gets the account amount and the billing id as
			// a long.
			if (billDetail.billingType == 1) {// 1、充值
				Intent intent = new Intent(this, AddMoneyActivity.class);
				intent.putExtra("amount", billDetail.orderAmount);
				intent.putExtra("orderNo", billDetail.orderNo);
				startActivity(intent);
			} else {// 2、课程付款
				IntentNavigator.openCoursePay(this, billDetail.orderNo,
						billDetail.orderAmount, billDetail.accountAmount, 0,
						Long.parseLong(billingId), "", isZhangDanInter);
			}
		}
	}

	/** 退款 */
	public void onRefundClick(View v) {

	}

	/** 联系老师 */
	public void onContactTeacherClick(View v) {

	}

	@Override
	public void onRightNaviBtnClick(View v) {
		// A refund needs confirmation. The dialog shows cancelHintText from the loaded bill, and
		// only the positive button sends requestBill(1).
		new AlertDialog.Builder(this)
				.setMessage(billDetail.cancelHintText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								requestBill(1);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		// When the screen was reached just after a payment and not from the bill list, it opens
		// the teacher screen with CLEAR_TOP and SINGLE_TOP, so an existing instance is reused and
		// screens above it are removed. teacherId is added only if the detail has loaded.
		if (isPaySuccess && !isZhangDanInter) {
			Intent intent = new Intent(this, TeacherDetailActivity.class);
			if (billDetail != null) intent.putExtra("teacherId", Long.parseLong(billDetail.teacherID));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same routing as the left navigation button, so system back and the header
		// button behave the same way.
		if (isPaySuccess && !isZhangDanInter) {
			Intent intent = new Intent(this, TeacherDetailActivity.class);
			if (billDetail != null) intent.putExtra("teacherId", Long.parseLong(billDetail.teacherID));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

}
