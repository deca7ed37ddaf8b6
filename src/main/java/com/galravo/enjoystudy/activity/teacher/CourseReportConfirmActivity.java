/*
 * Shows the last step of a course booking. It reads hours, unit price, total price, teacher and
 * course data from the launching intent, lets the user pick coupons on another screen and enter a
 * five-character referral code, then posts the order. Two deductions share the fee labels:
 * couponAmount, set in onActivityResult, and discountAmount, set in showReferrer and cleared in
 * hideReferrerInfo. The code lookup and the order creation both return through updateUi, which
 * tells them apart by requestType 1 and 0. The referral views are looked up only when the intent
 * carries tuijianCodeInfo, so code that touches them outside that branch has to check them for
 * null.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.TuiJianCodeANDClassCourseCheckVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

public class CourseReportConfirmActivity extends BaseActivity {

	/**
	 * Price for the whole booking, taken from the intent. Both deductions are subtracted from it,
	 * and it is sent as json_prefixamount.
	 */
	private double allPrice;
	private double singlePrice;
	private double allTime;

	private long teacherID, classCourseID;
	private int subjectID;
	private double couponAmount;// 优惠卷的钱
	/**
	 * Coupon IDs read from the intent returned to onActivityResult. They stay null until such an
	 * intent arrives, and they are passed back to the coupon screen each time it opens.
	 */
	private long[] couponIDs;
	private ClassCourseVO cvo;

	private int type;// 1用户从老师主页去报名 2是用户从我约首页去报名

	private double discountAmount;// 推荐码折扣的钱

	private EditText etTuijianCode;

	// 推荐码部分
	private TextView tvTuijianDiscountAmount;
	private ImageView ivReferrerAvatar;
	private TextView tvReferrerName;
	private TextView tvReferrerShowText;
	private TextView tvDiscountHintText;
	private RelativeLayout referrerInfoLayout;

	/**
	 * Referral data from the intent's tuijianCodeInfo extra. When it is null, the whole referral
	 * branch of initViews is skipped.
	 */
	private TuiJianCodeANDClassCourseCheckVO locaData;

	//下边为计算手机钱的三个
	private TextView tvDiscountCouponPrice;

	private TextView tvSpecialFee;
	private TextView tvTotalFee;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_report_confirm);
		locaData = (TuiJianCodeANDClassCourseCheckVO) getIntent().getSerializableExtra("tuijianCodeInfo");
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("确认报名信息");
		tvSpecialFee = (TextView) findViewById(R.id.tvSpecialFee);
		tvTotalFee = (TextView) findViewById(R.id.tvTotalFee);
		tvDiscountCouponPrice = (TextView)findViewById(R.id.tvDiscountCouponPrice);

		View llDiscountCoupon = findViewById(R.id.llDiscountCoupon);

		// 点击选择优惠卷
		llDiscountCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current coupon selection, hours and total price to the coupon screen.
				// onActivityResult reads whatever intent comes back.
				IntentNavigator.openSaleTicketSelect(CourseReportConfirmActivity.this, teacherID, type, subjectID,
						classCourseID, allTime, allPrice, couponIDs, couponAmount, 2);
			}
		});
		// -------------推荐码部分--------------------------------------
		etTuijianCode = (EditText) findViewById(R.id.etTuijianCode);

		// 赋值项目
		subjectID = getIntent().getIntExtra("subjectID", 0);
		allTime = getIntent().getDoubleExtra("allTime", 0);
		singlePrice = getIntent().getDoubleExtra("singlePrice", 0);
		allPrice = getIntent().getDoubleExtra("allPrice", 0);
		teacherID = getIntent().getLongExtra("teacherID", 0);
		// cvo is optional. Without it classCourseID stays 0 and is left out of the order request.
		cvo = (ClassCourseVO) getIntent().getSerializableExtra("cvo");
		if (cvo != null) {
			//商品ID
			classCourseID = cvo.classCourseID;
		}
		
		// 上部分的选择的项目学时等信息
		// 总时间
		TextView tvAllHour = (TextView) findViewById(R.id.tvAllHour);
		tvAllHour.setText(allTime + "小时");
		// 单价
		TextView tvSimplePrice = (TextView) findViewById(R.id.tvSimplePrice);
		String temp = String.format("%.2f", singlePrice);
		tvSimplePrice.setText(temp + "元/小时");
		// 每节课消费费用
		TextView tvCostEachCourse = (TextView) findViewById(R.id.tvCostEachCourse);
		temp = String.format("%.2f", allPrice);
		tvCostEachCourse.setText(temp + "元");
		// The special-fee line starts at -0.00元 because no coupon or referral deduction exists
		// yet.
		temp = String.format("%.2f", 0.00);
		// 特殊款
		tvSpecialFee = (TextView) findViewById(R.id.tvSpecialFee);
		tvSpecialFee.setText("-" + temp + "元");
		// 总的费用
		tvTotalFee = (TextView) findViewById(R.id.tvTotalFee);
		temp = String.format("%.2f", allPrice);
		tvTotalFee.setText(temp + "元");

		type = getIntent().getIntExtra("type", 0);// 1用户从老师主页去报名
													// 2是用户从我约首页去报名

		// 有可能没点从我约课的订单来的或者老师主页的订单来，这个时候应该将推荐码区域作废~
		if (type != 1 && type != 2) {
			// Any type other than 1 or 2 hides the referral area. For example, a missing extra
			// gives the default 0 and hides it.
			findViewById(R.id.tjLayout).setVisibility(View.GONE);
			findViewById(R.id.view_tjline1).setVisibility(View.GONE);
			findViewById(R.id.view_tjline2).setVisibility(View.GONE);
		}

		Button btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitOrder();
			}
		});
		// ----------推荐码部分--------------------------------------------------------------
		/**
		 * 默认推荐区域显示代表 有推荐码(有推荐码的推荐人ID 有可能是0) => 要么给推荐码显示且不可编辑 => 要么是普通搜索后显示且可编辑
		 * (有可能显示的是推荐码的推荐人 或者 普通推荐码的查询结果或者是优惠券的所有者) 无推荐码 => 和普通搜索一样 => => =
		 * =并且推荐码区域显示为普通推荐码输入方式
		 */
		if (locaData != null) {
			// 推荐区域
			tvTuijianDiscountAmount = (TextView) findViewById(R.id.tvTuijianDiscountAmount);
			ivReferrerAvatar = (ImageView) findViewById(R.id.ivReferrerAvatar);
			tvReferrerName = (TextView) findViewById(R.id.tvReferrerName);
			tvReferrerShowText = (TextView) findViewById(R.id.tvReferrerShowText);
			tvDiscountHintText = (TextView) findViewById(R.id.tvDiscountHintText);
			tvDiscountHintText.setText(locaData.discountHintText);
			referrerInfoLayout = (RelativeLayout) findViewById(R.id.referrerInfoLayout);

			// Reset here so that a referral discount only counts once showReferrer sets it.
			discountAmount = 0;

			//服务后台控制隐藏区域逻辑
			// 1.首先判断后台控制是否显示
			if (locaData.showCodeArea == 0) {
				// 隐藏
				findViewById(R.id.tjLayout).setVisibility(View.GONE);
				findViewById(R.id.view_tjline1).setVisibility(View.GONE);
				findViewById(R.id.view_tjline2).setVisibility(View.GONE);

			} else {
				// 判断是否有推荐码(有推荐码的推荐人
				// 有可能 是0) => 要么给推荐码显示且不可编辑
				if (!TextUtils.isEmpty(locaData.defCode) && locaData.defCode.length() == 5) {
					// A preset code of exactly five characters is shown locked, and the referrer
					// from locaData.userInfo is applied at once.
					etTuijianCode.setEnabled(false);
					// 显示出推荐码
					etTuijianCode.setText(locaData.defCode);
					// 显示推荐人
					showReferrer(locaData.userInfo);
				} else {
					// Any other defCode, such as null or a four-character value, leaves the field
					// editable for manual entry.
					bindTuijianCodeInput();
				}
			}
		}
	}

	// 输入事件(可以输入普通推荐码 或者 优惠券)
	private void bindTuijianCodeInput() {
		// 一开始清空推荐码
		tvTuijianDiscountAmount.setText("");
		etTuijianCode.setEnabled(true);
		etTuijianCode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a trimmed length of exactly 5 starts a lookup. Any other length drops the
				// referrer and recomputes fees with the coupon alone, so deleting one character
				// from a valid code removes the referral discount immediately.
				if (s.toString().trim().length() == 5) {
					requestCouponOwner(1);
				} else {
					hideReferrerInfo();
					updateFeeDisplay(false);
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	// 获取优惠代金券的信息
	protected void requestCouponOwner(int requestType) {
		// The progress bar stays until updateUi hides it. The couponcode put in the bundle is what
		// updateUi later compares with the field to discard outdated replies.
		showProgressBar();
		NetworkRequest request = new NetworkRequest(this);
		Handler handler = getDefaultNetworkHandler();
		Bundle bundle = getParamsBundle();
		switch (requestType) {
		case 1:
			String url = host + "/v3/couponcode/getownerinfo";
			bundle.putString("couponcode", etTuijianCode.getText().toString().trim());
			request.setUseCache(false);
			request.get(url, requestType, bundle, null, handler);
			break;
		}
	}

	/**
	 * Applies a referrer: hides the hint and shows the referrer row. discountAmount is taken from
	 * locaData, not from the referrer passed in, before the fees are recomputed.
	 */
	private void showReferrer(TuiJianCodeANDClassCourseCheckVO.Referrer referrer) {
		tvDiscountHintText.setVisibility(View.GONE);
		referrerInfoLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.view_tjline3).setVisibility(View.VISIBLE);
		discountAmount = locaData.discountAmount;

		tvReferrerName.setText(referrer.userName);
		tvReferrerShowText.setText(referrer.showText);

		AsyncImgLoadEngine.getInstance(this).displayImage(referrer.userHeadPic, ivReferrerAvatar, R.drawable.default_avatar, null);

		updateFeeDisplay(true);
	}

	/**
	 * hasYouhui true subtracts both deductions; false uses only couponAmount and clears the
	 * referral label. Example: allPrice 200, discountAmount 20 and couponAmount 30 give -50.00元
	 * and 150.00元. With allPrice 40, the total clamps to 0.00元 instead of going negative.
	 */
	private void updateFeeDisplay(boolean hasYouhui) {
		if (hasYouhui) {
			// 设置优惠的费用
			String preferentialcoupon = String.format("%.2f", discountAmount + couponAmount);
			tvSpecialFee.setText("-" + preferentialcoupon + "元");
						
			tvTotalFee = (TextView) findViewById(R.id.tvTotalFee);
			double zongjia = allPrice - discountAmount - couponAmount < 0 ? 0 : allPrice - discountAmount - couponAmount;
			String zongjiaStr = String.format("%.2f", zongjia);
			tvTotalFee.setText(zongjiaStr + "元");

			// 设置显示优惠了
			tvTuijianDiscountAmount.setText("已抵扣  " + String.format("%.2f", locaData.discountAmount) + "元");
		} else {
			//这里是到底可以使用多少代金券
			tvTuijianDiscountAmount.setText("");
			
			String preferentialcoupon = String.format("%.2f", couponAmount);
			tvSpecialFee.setText("-" + preferentialcoupon + "元");
			String zongjiaStr = String.format("%.2f", allPrice - couponAmount < 0 ? 0 : allPrice - couponAmount);
			tvTotalFee.setText(zongjiaStr + "元");
		}
	}

	/**
	 * Zeroing discountAmount keeps submitOrder and later fee updates from counting a discount for
	 * a code that no longer matches.
	 */
	private void hideReferrerInfo() {
		referrerInfoLayout.setVisibility(View.GONE);
		findViewById(R.id.view_tjline3).setVisibility(View.GONE);
		discountAmount = 0;
	}

	/**
	 * Checks the code length, then posts the booking fields with requestType 0 so that updateUi
	 * can open the payment flow.
	 */
	protected void submitOrder() {
		String couponCode = null;
		//如果有推荐码的控件
		if(etTuijianCode.getVisibility() == View.VISIBLE) {
			couponCode = etTuijianCode.getText().toString();
			// 不能少于5位的推荐码
			if (couponCode.length() > 0 && couponCode.length() < 5) {
				showToast("推荐码为5位～");
				return;
			}
		}
		showProgressBar();
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		bundle.putLong("json_prefixteacherID", teacherID);
		// Course and subject IDs are sent only when positive, so a missing cvo or subjectID extra
		// leaves them out.
		if (classCourseID > 0){
			bundle.putLong("json_prefixclassCourseID", classCourseID);			
		}
		if (subjectID > 0)
			bundle.putInt("json_prefixsubjectID", subjectID);
		bundle.putInt("json_prefixcourseType", type);
		bundle.putDouble("json_prefixhourCount", allTime);
		bundle.putDouble("json_prefixprice", singlePrice);
		bundle.putDouble("json_prefixamount", allPrice);
		// discountAmount is sent only when some code text exists. It is 0 unless a referrer is
		// shown.
		if (couponCode != null && couponCode.length() != 0)

			bundle.putDouble("json_prefixdiscountAmount", discountAmount);

		if (couponIDs != null && couponIDs.length > 0) {
			// Joins the IDs with commas and no trailing comma, so {3, 7, 9} becomes "3,7,9".
			// couponAmount is sent only together with the IDs.
			String s = "";
			for (int i = 0; i < couponIDs.length; i++) {
				s = s + couponIDs[i];
				if (i != couponIDs.length - 1) {
					s = s + ",";
				}
			}
			bundle.putString("json_prefixcouponIDs", s);
			bundle.putDouble("json_prefixcouponAmount", couponAmount);
		}
		// couponCode is null only when the field is not visible; an empty string is still sent.
		if (couponCode != null)
			bundle.putString("json_prefixcouponCode", couponCode);
		String url = host + "/v3/student/order/create";
		request.setUseCache(false);
		request.post(url, 0, bundle, null, handler);
	}

	@Override
	protected void updateUi(BaseResult resultVo, int requestType, String url, Bundle params, String jsonString,
			boolean loadLocalData) {
		super.updateUi(resultVo, requestType, url, params, jsonString, loadLocalData);
		// Hides the progress bar for both request types before parsing. A parse failure is only
		// logged.
		hideProgressBar();
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			if (json.optInt("status") == 200) {
				switch (requestType) {
				case 0:
					JSONObject jo = json.getJSONObject("data");
					Intent intent = new Intent();
					// 为空先提交订单
					if (jo.getInt("paymentStatus") == 0) {
						// paymentStatus 0 opens the payment screen with the order number, amounts
						// and billingID. Any other value goes straight to the result screen with
						// the order amount.
						IntentNavigator.openCoursePay(this, jo.getString("orderNo"), jo.getDouble("orderAmount"),
								jo.getDouble("accountAmount"), 0, jo.getLong("billingID"), "", false);
					} else {
						IntentNavigator.openPayResult(this, 1, jo.getDouble("orderAmount"), "优惠券",
								jo.getLong("billingID") + "", "", false, 0, "");
					}
					break;
				
				case 1:
					// 获取推荐码代金券的所有者
					if (params != null && !etTuijianCode.getText().toString().trim().equals(params.getString("couponcode"))) {
						break;
					}
					JSONObject jo2 = json.optJSONObject("data");
					int userExisted = jo2.optInt("userExisted");
					// userExisted 0 shows only the server's hintText, and the fees stay as they
					// are.
					if (userExisted == 0) {
						// 如果不是推荐人 也不是代金券
						showToast(jo2.optString("hintText"));
					} else {
						JSONObject userInfo = jo2.optJSONObject("userInfo");
						TuiJianCodeANDClassCourseCheckVO.Referrer referrer = TuiJianCodeANDClassCourseCheckVO.Referrer.bulidFromJson(userInfo);
						showReferrer(referrer);
						}
					break;
				}
			} else {
				// Any status other than 200 shows the server message, for either request.
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent intent) {
		// Accepts any request code and result code; only a missing intent is ignored. The returned
		// coupons replace the earlier selection, and fees are recomputed with the referral
		// discount included only while the referrer row is visible.
		super.onActivityResult(arg0, arg1, intent);
		// 未返回数据（例如直接返回）时不做处理
		if (intent == null) {
			return;
		}
		couponIDs = intent.getLongArrayExtra("couponIDs");
		couponAmount = intent.getDoubleExtra("couponAmount", 0);
		TextView tvDiscountCoupon = (TextView) findViewById(R.id.tvDiscountCoupon);
		if (couponIDs != null && couponIDs.length > 0) {
			tvDiscountCoupon.setText(String.format("使用优惠券（已选择%d张)", couponIDs.length));
			// couponAmount is not formatted here, so 12.5 shows as 已抵扣12.5元.
			tvDiscountCouponPrice.setText("已抵扣" + couponAmount + "元");
		} else {
			tvDiscountCoupon.setText("使用优惠券");
			tvDiscountCouponPrice.setText("");
		}
		
		// referrerInfoLayout is null when the intent had no tuijianCodeInfo, and that case is
		// handled like a hidden referrer.
		if (referrerInfoLayout != null && referrerInfoLayout.getVisibility() == View.VISIBLE) {
			String preferentialcoupon = String.format("%.2f", discountAmount + couponAmount);
			tvSpecialFee.setText("-" + preferentialcoupon + "元");

			String zongjiaStr = String.format("%.2f" , allPrice - couponAmount - discountAmount < 0? 0 : allPrice - couponAmount - discountAmount);
			tvTotalFee.setText(zongjiaStr + "元");
		} else {
			String preferentialcoupon = String.format("%.2f", couponAmount);
			tvSpecialFee.setText("-" + preferentialcoupon + "元");

			String zongjiaStr = String.format("%.2f", allPrice - couponAmount < 0 ? 0 : allPrice - couponAmount);
			tvTotalFee.setText(zongjiaStr + "元");
		}
	}

}
