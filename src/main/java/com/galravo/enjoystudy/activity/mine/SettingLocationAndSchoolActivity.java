/*
 * Edits one profile text value, either the class address or the school, chosen by the inputType
 * extra "location" or "school". That value picks which of two EditTexts is used while the other is
 * hidden. It also sets the title, the character limit of 50 or 20 shown in the counter, and the
 * saveType sent to the server. The right navigation button checks for non-empty trimmed text and
 * saves with request type 1 for location or 0 for school. A 200 response returns the trimmed text
 * with result code 10000 and closes the screen.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.StringUtil;

public class SettingLocationAndSchoolActivity extends BaseActivity {

	private EditText contentEdit;
	
	private TextView countText;
	
	/**
	 * Only "location" and "school" are handled by any branch in this class.
	 */
	private String inputType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_locationandschool);

		initView();
		setListeners();
	}

	private void setListeners() {
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining count is the limit minus the current length; 12 characters in location
				// mode shows 38.
				if (inputType.equals("location")) {
					countText.setText("还可以输入" + (50 - s.length()) + "字");
				}
				else if (inputType.equals("school")) {
					countText.setText("还可以输入" + (20 - s.length()) + "字");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter key events are consumed so Enter does nothing in the field; other editor
				// actions fall through to default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
	}

	private void initView() {
		
		inputType = getIntent().getStringExtra("inputType");
		
		// Each mode uses its own EditText and hides the other one.
		if (inputType.equals("location")) {
			contentEdit = (EditText)findViewById(R.id.et_content);
			findViewById(R.id.et_content2).setVisibility(View.GONE);
		}
		else if (inputType.equals("school")) {
			contentEdit = (EditText)findViewById(R.id.et_content2);
			findViewById(R.id.et_content).setVisibility(View.GONE);
		}
		
		// Current value passed by the caller; it fills the field and sets the initial counter.
		String content = getIntent().getStringExtra("content");
		
		countText = (TextView)findViewById(R.id.tvContentCount);
		
		setNaviRightButton("完成");
		
		if (inputType.equals("location")) {
			setNaviHeadTitle("上课地址");
			countText.setText("还可以输入" + (50 - content.length()) + "字");
		}
		else if (inputType.equals("school")) {
			setNaviHeadTitle("所在学校");
			countText.setText("还可以输入" + (20 - content.length()) + "字");
		}
		
		contentEdit.setText(content);
		// Places the cursor after the existing text.
		contentEdit.setSelection(content.length());
	}
	
	@Override
	public void onRightNaviBtnClick(View view) {
		// Whitespace-only input counts as empty and shows the mode's prompt instead of saving.
		if (StringUtil.isEmpty(contentEdit.getText().toString().trim())) {
			if (inputType.equals("location")) {
				showToast("请输入上课地址!");
			}
			else if (inputType.equals("school")) {
				showToast("请输入所在学校!");
			}
		}
		else {
			if (inputType.equals("location")) {
				requestSave(1);
			}
			else if (inputType.equals("school")) {
				requestSave(0);
			}
		}
	}
	
	protected void requestSave(int type) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = this.getParamsBundle();
		Handler handler = this.getDefaultNetworkHandler();
		String url;
		switch (type) {
		case 0:
			showProgressBar();	
			url = host + "/v3/student/user/savestudentinfo";
			// School saves with saveType school, and location with address; both send the trimmed
			// text as saveValue.
			bundle.putString("json_prefixsaveType", "school");
			bundle.putString("json_prefixsaveValue", contentEdit.getText().toString().trim());
			request.setShowLoading(false);
			request.get(url, type, bundle, null, handler);
			break;
		case 1:
			showProgressBar();	
			url = host + "/v3/student/user/savestudentinfo";
			bundle.putString("json_prefixsaveType", "address");
			bundle.putString("json_prefixsaveValue", contentEdit.getText().toString().trim());
			request.setShowLoading(false);
			request.get(url, type, bundle, null, handler);
			break;
		}
	}
		
	@Override
	protected void updateUi(BaseResult requestResult, int requestType, String url, Bundle params, String jsondata, boolean fromCache) {
		// requestType is not checked, so any response is handled the same way.
		super.updateUi(requestResult, requestType, url, params, jsondata, fromCache);
		try {
			// Hidden before parsing so the progress bar clears even when the JSON is invalid.
			hideProgressBar();
			JSONObject json = new JSONObject(jsondata);
			if (json.optInt("status") == 200) {
				Intent data = new Intent();
		        data.putExtra("contentText", contentEdit.getText().toString().trim());  
		        // The trimmed text goes back under contentText with result code 10000.
		        setResult(10000, data);
				finish();
			}
			else{
				showToast(json.optString("message"));
			}							
		} catch (JSONException e) {
			// A parse failure is only logged and the screen stays open.
			e.printStackTrace();
		}
	}	
}
