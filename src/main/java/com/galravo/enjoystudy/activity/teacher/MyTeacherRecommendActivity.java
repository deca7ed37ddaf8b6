/*
 * Collects a student's recommendation for a teacher: nickname, school, grade, a text of at most
 * 1000 characters and a contact-me flag, prefilled from the logged-in user where possible. The
 * submit button checks nickname, grade, school and text in that order, resolves a grade ID and
 * calls requestSaveRecommend, whose reply updateUi handles under requestType 0. The grade comes
 * from the picker started by onSettingGradeClick and returned in onActivityResult. When none was
 * picked, findGradeId matches the stored grade name instead. On success the screen opens
 * TeacherRecommendSucActivity with the server message and parsed data, then finishes.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.SaveRecommendVO;
import com.galravo.enjoystudy.vo.UserInfoVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.ToastUtils;

/**
 * 
 * 功能：约老师推荐页面
 * 
 */
public class MyTeacherRecommendActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvGrade;
	private EditText etNickname;
	private EditText etSchool;
	private EditText etRecommendWord;
	private TextView tvWordCount;
	private CheckBox cbContactMe;
	private Button btnRecommend;
	private Activity activity;
	// 限制字数最多为1000
	private int maxWordCount = 1000;

	/**
	 * Application-wide user data, read once in initViews. Its gradeName is the fallback when no
	 * grade is picked.
	 */
	private UserInfoVO userInfo;
	private String nickname;// nickname
	private String school; // school
	private int gradeId; // gradeid
	private long teacherId; // teacherId
	private String recommendWord; // recommendWord 推荐语
	private int contactMe; // contactMe，是否有联系我 1.有
	/**
	 * Grade chosen in the picker. It is null until onActivityResult receives one, and it takes
	 * priority over userInfo.gradeName.
	 */
	private CityVO.Grade selectedGrade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_teacher_recommend);
		activity = this;
		initViews();
	}
	
	/**
	 * Read from the intent at submit time; -1 when the extra is absent.
	 */
	public long getTeacherId(){
		return getIntent().getLongExtra("teacherId", -1);
	}

	private void initViews() {
		userInfo = MyApplication.getInstance().userInfo;
		setNaviHeadTitle("我要推荐");
		etNickname = (EditText) findViewById(R.id.edit_nickname);
		tvGrade = (TextView) findViewById(R.id.tv_grade);
		etSchool = (EditText) findViewById(R.id.edit_school);
		etRecommendWord = (EditText) findViewById(R.id.edit_recommend_word);
		tvWordCount = (TextView) findViewById(R.id.tv_word_count);

		// 是否有联系我 勾上
		cbContactMe = (CheckBox) findViewById(R.id.cb_contact_me);
		cbContactMe.setChecked(true);
		// Matches the box checked above. The change listener later keeps it at 1 for checked and 0
		// for unchecked.
		contactMe = 1;// 初始值为1，默认联系，如果用户不联系，则将值改为0

		if (isLogin()){
			etNickname.setText(userInfo.studentName);
			etSchool.setText(userInfo.school);
			tvGrade.setText(userInfo.gradeName);
		}		

		// 初始化最初的剩余的字数
		int q = maxWordCount - etRecommendWord.getText().length();
		tvWordCount.setText(getString(R.string.word_count, q));

		// 这一部分是每行输入数字的改变
		etRecommendWord.addTextChangedListener(new TextWatcher() {
			private CharSequence charSequence;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				charSequence = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the counter on every edit; for example, 995 characters show 5 remaining.
				int p = maxWordCount - s.length();
				tvWordCount.setText(getString(R.string.word_count, p));
				selectionStart = etRecommendWord.getSelectionStart();
				selectionEnd = etRecommendWord.getSelectionEnd();

				// 如果是大于1000时
				if (charSequence.length() > maxWordCount) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					etRecommendWord.setText(s);
					etRecommendWord.setSelection(tempSelection);
				}
			}
		});

		// 提交事件
		btnRecommend = (Button) findViewById(R.id.btn_recommend);
		btnRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 获取输入事件
				nickname = etNickname.getText().toString().trim();
				school = etSchool.getText().toString().trim();
				teacherId = getTeacherId();
				recommendWord = etRecommendWord.getText().toString().trim();

				if (TextUtils.isEmpty(nickname)) {
					// Each failed check shows one toast and stops. The request is sent only when
					// all checks pass.
					ToastUtils.showToast(activity, "您还没填写您的称呼哦！");
				} else if (selectedGrade == null && TextUtils.isEmpty(userInfo.gradeName)) {
					// 如果变更了选择了
					ToastUtils.showToast(activity, "您还没有设置您所在的年级哦");
				} else {
					// A picked grade wins. Otherwise the ID is looked up by name, and it becomes 0
					// when the current city lists no such grade.
					if (selectedGrade != null) {
						// 如果有变更的话
						gradeId = selectedGrade.gradeID;
					} else {
						gradeId = findGradeId(userInfo.gradeName);
					}
					if (TextUtils.isEmpty(school)) {
						ToastUtils.showToast(activity, "您还没填写学校哦！");
					} else if (TextUtils.isEmpty(recommendWord)) {
						ToastUtils.showToast(activity, "您还没填写推荐语哦！");
					} else {
						// 进行请求提交
						showProgressBar();
						// The progress bar shown here is hidden again in updateUi.
						requestSaveRecommend(0);
					}
				}
			}
		});

		// 对是否有联系我选择的OnCheckedChangeListener
		cbContactMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					contactMe = 1;
				} else {
					contactMe = 0;
				}

			}
		});
	}

	/**
	 * Only requestType 0 sends anything. It posts all form values, with contactMe as 1 or 0.
	 */
	protected void requestSaveRecommend(int requestType) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
		case 0:
			bundle.putString("json_prefixstudentName", nickname);
			bundle.putString("json_prefixschool", school);
			bundle.putInt("json_prefixgradeID", gradeId);
			bundle.putLong("json_prefixteacherID", teacherId);
			bundle.putString("json_prefixcontent", recommendWord);
			bundle.putInt("json_prefixcontactMe", contactMe);

			String url = host + "/v3/student/teacher/saverecommend";
			request.setUseCache(false);
			request.post(url, requestType, bundle, null, handler);
		}
	}

	@Override
	protected void updateUi(BaseResult resultVo, int requestType, String url, Bundle params, String jsonString, boolean loadLocalData) {
		super.updateUi(resultVo, requestType, url, params, jsonString, loadLocalData);
		// A reply that arrives while the screen is finishing is ignored, so no toast or navigation
		// runs on a closed screen.
		if (this == null || this.isFinishing() == true) {
			return;
		} else {
			hideProgressBar();
			JSONObject json;
			try {
				json = new JSONObject(jsonString);
				switch (requestType) {
				case 0:

					hideProgressBar();
					if (json.optInt("status") == 200) {
						SaveRecommendVO recommendShare = null;
						showToast("推荐成功!");
						// The server message and the parsed data go out as the recommend and
						// recommendShare extras. finish then closes this form.
						String recommend = json.optString("message");
						recommendShare = SaveRecommendVO.buildBeanFromJson(json.optJSONObject("data"));

						// 进行跳转
						Intent intent = new Intent(activity, TeacherRecommendSucActivity.class);
						intent.putExtra("recommend", recommend);
						intent.putExtra("recommendShare", recommendShare);
						startActivity(intent);
						finish();
					} else {
						showToast(json.optString("message"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that cannot be parsed shows a generic retry toast.
				showToast("提交失败，请稍后重试");
			}
		}
	}

	/**
	 * Starts the grade picker with request code 1, passing the grade text now shown and the app's
	 * stored city.
	 */
	public void onSettingGradeClick(View view) {
		Intent intent = new Intent(this, SettingSelectGradeAndCityActivity.class);
		intent.putExtra("selectType", "recommend");
		intent.putExtra("selectContent", tvGrade.getText().toString().trim());
		intent.putExtra("city", MyApplication.getInstance().message);
		this.startActivityForResult(intent, 1);
	}

	// 当年级变更后回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK && intent != null) {
			// selectedGrade is replaced on any OK result that carries an intent, before the
			// request code is checked.
			selectedGrade = (CityVO.Grade) intent.getSerializableExtra("grade");
			switch (requestCode) {
			case 1:
				if (selectedGrade != null) {
					tvGrade.setText(selectedGrade.gradeName);
				}
				break;
			}
		}
	}

	// 获得对应年级的ID (找到对应城市的ID)
	public int findGradeId(String grade) {
		String city = MyApplication.getInstance().message;

		for (int i = 0; i < MyApplication.getInstance().cityList.size(); i++) {
			if (MyApplication.getInstance().cityList.get(i).cityName.equals(city)) {
				CityVO getBeautyVO = MyApplication.getInstance().cityList.get(i);

				for (int k = 0; k < getBeautyVO.grades.size(); k++) {
					if (grade.equals(getBeautyVO.grades.get(k).gradeName)) {
						return getBeautyVO.grades.get(k).gradeID;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		
		
	}

}
