/*
 * Collects a name, school, grade and message for a banner sent to a teacher, then asks the server
 * to create a paid order and hands that order to the payment screen. initViews prefills fields
 * from the logged-in user and adds a length-limiting watcher on the message. When no positive
 * price came in the Intent, it first fetches the price and send permission. The send button
 * validates input into fields that requestData(0) then posts, and updateUi dispatches both replies
 * by the same codes 0 and 1. A grade chosen in the picker lands in selectedGrade and takes
 * priority over the profile grade.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BannerSendVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.SendFlagOrderVO;
import com.galravo.enjoystudy.vo.UserInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.ToastUtils;

public class SendSilkFlagActivity extends BaseActivity implements View.OnClickListener{
	private TextView gradeText;
	private EditText nicknameEdit;
	private EditText schoolEdit;
	private EditText recommendEdit;
	private TextView wordCountText;
	private TextView flagPriceText;
	private Button sendButton;
	private String studentName;
	private String school;
	private String grade;
	private long teacherId;
	private String recommendWord;
	private Activity activity;
	private double price;
	private UserInfoVO userInfo;
	private BannerSendVO bannerSend;
	private CityVO.Grade selectedGrade;
	/**
	 * Limit on message characters, used both for the remaining-count label and for the truncation
	 * in the watcher.
	 */
	private int maxWordCount = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_send_silk_flag);
		initViews();
	}
	
	/**
	 * Read from the Intent on every call; returns -1 when the teacherId extra is absent.
	 */
	public long getTeacherId() {
		return getIntent().getLongExtra("teacherId", -1);
	}

	private void initViews() {
		userInfo = MyApplication.getInstance().userInfo;
		price = getIntent().getDoubleExtra("price", 0);
		setNaviHeadTitle("赠送锦旗");
		gradeText = (TextView) findViewById(R.id.tv_grade);
		nicknameEdit = (EditText) findViewById(R.id.edit_nickname);
		schoolEdit = (EditText) findViewById(R.id.edit_school);
		recommendEdit = (EditText) findViewById(R.id.edit_recommend_word);
		flagPriceText = (TextView) findViewById(R.id.tv_flag_price);
		flagPriceText.setText(""+price);
		wordCountText = (TextView) findViewById(R.id.tv_word_count);
		// Initial count for the field as inflated, e.g. 1000 for an empty message.
		int wordNum = maxWordCount - recommendEdit.getText().length();
		wordCountText.setText(getString(R.string.word_count, wordNum));
		// Updates the remaining word count and cuts input beyond the limit
		recommendEdit.addTextChangedListener(new TextWatcher() {
			
			private CharSequence lastText;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastText = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The edits made below re-enter this watcher, so the label ends up computed from
				// the shortened text.
				int number = maxWordCount - s.length();
				wordCountText.setText(getString(R.string.word_count, number));
	            selectionStart = recommendEdit.getSelectionStart();
	            selectionEnd = recommendEdit.getSelectionEnd();
	            
	            // When the text exceeds the limit, the span from one before the cursor to the
	            // selection end is removed. With a limit of 1000 and the cursor at 1001 after
	            // typing one character, index 1000 is deleted. setText resets the cursor, so the
	            // saved end is reapplied.
	            if (lastText.length() > maxWordCount) {
	                  s.delete(selectionStart-1, selectionEnd);
	                  int tempSelection = selectionEnd;
	                  recommendEdit.setText(s);
	                  recommendEdit.setSelection(tempSelection);
	            } 
			}
		});
		if(isLogin()){
			nicknameEdit.setText(userInfo.studentName);
			schoolEdit.setText(userInfo.school);
			gradeText.setText(userInfo.gradeName);
		}
		sendButton = (Button) findViewById(R.id.btn_send_flag);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				studentName = nicknameEdit.getText().toString().trim();
				school = schoolEdit.getText().toString().trim();
				teacherId = getTeacherId();
				recommendWord = recommendEdit.getText().toString().trim();
				// Checks run in the order name, grade, message, and each failure shows one toast
				// and stops. A grade picked on this screen wins, and the profile grade is the
				// fallback.
				if(TextUtils.isEmpty(studentName)){
					ToastUtils.showToast(activity, "您还没填写您的称呼哦！");
				}else if(selectedGrade == null && TextUtils.isEmpty(userInfo.gradeName)){
					ToastUtils.showToast(activity, "您还没有设置您所在的年级哦");
				}else{
					if(selectedGrade != null){
						grade = selectedGrade.gradeName;
					} else {
						grade = userInfo.gradeName;
					}
					if(TextUtils.isEmpty(recommendWord)){
						ToastUtils.showToast(activity, "您还没填写锦旗寄语哦！");
					}else{
						// The values read above are kept in fields because requestData(0) builds
						// the request from them.
						showProgressBar();
						requestData(0);
					}
				}
			}
		});
		// The negation also covers a missing extra, which reads as 0. With price 0 the banner info
		// is fetched to obtain the price; a positive price skips that request.
		if(!(price > 0)){
			showProgressBar();
			requestData(1);
		}
	}
	protected void requestData(int type) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (type) {
		case 0:
			// Order request: each collected field goes under a json_prefix key, with price as the
			// amount, sent as a POST tagged 0.
			bundle.putString("json_prefixstudentName",
					studentName);      
			bundle.putString("json_prefixschool",
					school);
			bundle.putString("json_prefixgrade",
					grade); 
			bundle.putLong("json_prefixteacherID", teacherId);
			bundle.putString("json_prefixcontent",
					recommendWord);       
			bundle.putDouble("json_prefixamount", price); 
			String url4 = host + "/v3/student/teacher/savebannersend";
			request.setShowLoading(false);
			request.post(url4, 0, bundle, null, handler);
			break;
		case 1:
			// Banner info request: a GET tagged 1 carrying teacherID as a string, read fresh from
			// the Intent.
			String url =  host + "/v3/student/teacher/bannersend";
			bundle.putString("teacherID", ""+ getTeacherId());
			request.setShowLoading(false);
			request.get(url, 1, bundle, null, handler);
			break;
		default:
			break;
		}
	}
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle params, String data, boolean fromCache) {
		super.updateUi(baseResult, flag, url, params, data, fromCache);
		if(this == null || isFinishing()){
			return;
		}
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(data);
			switch (flag) {
			case 0:
				hideProgressBar();
				// On success the server message becomes the share tip, and the parsed order's
				// number, amounts and share data open the payment screen before this one finishes.
				// If no order can be built, the screen stays open.
				if (json.optInt("status") == 200) {
					String recommendTip = json.optString("message");
					JSONObject jsonData = json.optJSONObject("data");
					SendFlagOrderVO sendFlagOrderVO = SendFlagOrderVO.buildFromJson(jsonData);
					if (sendFlagOrderVO != null) {
						IntentNavigator.openCoursePayWithShare(activity, sendFlagOrderVO.orderNo, sendFlagOrderVO.orderAmount, sendFlagOrderVO.accountAmount, 1, 0L, recommendTip, sendFlagOrderVO.shareNode);
						finish();
					}
				}else{
					showToast(json.optString("message"));
				}
				break;
			case 1:
				hideProgressBar();
				JSONObject json1 = new JSONObject(data);
				if (json1.optInt("status") == 200) {
					JSONObject jsonData = json1.optJSONObject("data");
					if (jsonData != null) {
						bannerSend = BannerSendVO.BuildBeanFromJson(jsonData);
						// A sendAllow of 0 disables the send button and returns early, so the
						// price stays at whatever the Intent gave. Missing data also leaves the
						// price unchanged, and a non-200 status here shows nothing.
						if (bannerSend.sendAllow == 0) {
							showToast(bannerSend.hintText);
							sendButton.setEnabled(false);
							return;
						}
						price = bannerSend.price;
						flagPriceText.setText(""+price);
					}
				}
				break;
			}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("数据异常，请稍后重试");
		}
	}

	@Override
	public void onClick(View arg0) {
	}
	
	/**
	 * Opens the grade picker with request code 1, passing the shown grade as the current selection
	 * and the application's message field as the city.
	 */
	public void onSettingGradeClick(View v){
		Intent settingGrade = new Intent(this, SettingSelectGradeAndCityActivity.class);
		settingGrade.putExtra("selectType", "recommend");
		settingGrade.putExtra("selectContent", gradeText.getText().toString().trim());
		settingGrade.putExtra("city", MyApplication.getInstance().message);
		startActivityForResult(settingGrade,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data !=null){
			// Any OK result with data replaces selectedGrade before the request code is checked,
			// but only code 1 updates the label.
			selectedGrade = (CityVO.Grade) data.getSerializableExtra("grade");
			switch (requestCode) {
			case 1:
				if(selectedGrade != null){
					gradeText.setText(selectedGrade.gradeName);
				}
				break;
			}
		}
	}
	
}
