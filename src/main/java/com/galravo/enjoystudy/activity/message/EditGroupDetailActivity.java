/*
 * Edits one field of an existing group, chosen by the "type" extra: the name (type 0, up to 20
 * characters) or the description (type 1, up to 50). The starting text and the remaining-character
 * counter are set before the text watcher is attached. The finish button checks the trimmed text
 * and posts it to savegroupinfo. On success the screen returns the text and type with RESULT_OK,
 * sends an "update_group_info" broadcast and closes.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.StringUtil;

public class EditGroupDetailActivity extends BaseActivity {

	private EditText contentInput;
	private TextView countText;
	private long groupId;
	/**
	 * Set in initViews before the length filter and counter use it. It stays 0 for any type other
	 * than 0 or 1.
	 */
	private int maxLength = 0;
	private int editType = 0; //0--编辑群名称，1--编辑群简介

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editgroupdetail);
		initViews();
		initTextCounter();
	}

	public void initViews() {

		String content = getIntent().getStringExtra("content");
		groupId = getIntent().getLongExtra("groupId", 0);
		editType = getIntent().getIntExtra("type", 0);

		contentInput = (EditText) findViewById(R.id.et_content);
		countText = (TextView) findViewById(R.id.tvContentCount);
		setNaviRightButton("完成");
		if (editType == 0) {
			setNaviHeadTitle("群名称");
			maxLength = 20;
			contentInput.setHint("请输入群名称");
		} else if (editType == 1) {
			maxLength = 50;
			setNaviHeadTitle("群简介");
			contentInput.setHint("请输入群简介");
		}
		// The LengthFilter refuses input beyond maxLength characters as it is typed.
		contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) , emFilter });
		if (!StringUtil.isEmpty(content)) {
			contentInput.setText(content);
			contentInput.setSelection(content.length());
			// For example, a name "Study" with type 0 shows 20 − 5 = "还可以输入15字".
			countText.setText("还可以输入" + (maxLength - content.length()) + "字");
		} else {
			contentInput.setText("");
			countText.setText("还可以输入" + maxLength + "字");
		}
	}

	private void initTextCounter() {
		contentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				countText.setText("还可以输入" + (maxLength - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onRightNaviBtnClick(View view) {
		if (!StringUtil.isEmpty(contentInput.getText().toString().trim())) {
			// The trimmed length must fall within 1..maxLength. The messages hard-code 20 and 50
			// to match maxLength for each type.
			if (contentInput.getText().toString().trim().length() < 1 || contentInput.getText().toString().trim().length() > maxLength) {
				if (editType == 0) {
					showToast("群名称为1-20个字");
				} else if (editType == 1) {
					showToast("群简介为1-50个字");
				}
			} else {
				saveGroupInfo();
			}
		} else {
			if (editType == 0) {
				showToast("请输入群名称");
			} else if (editType == 1) {
				showToast("请输入群简介");
			}
		}
	}

	public void saveGroupInfo() {
		try {
			showProgressBar();
			NetworkRequest request = new NetworkRequest(this);
			Bundle bundle = getParamsBundle();
			bundle.putLong("json_prefixgroupID", groupId);
			if (editType == 0) {
				// saveType names which field saveValue replaces: "groupName" for type 0,
				// "description" for type 1.
				bundle.putString("json_prefixsaveType", "groupName");
			} else if (editType == 1) {
				bundle.putString("json_prefixsaveType", "description");
			}
			bundle.putString("json_prefixsaveValue", contentInput.getText().toString().trim());
			String url = host + "/v3/message/savegroupinfo";
			Handler handler = getDefaultNetworkHandler();
			request.setUseCache(false);
			request.post(url, 0, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		// The progress bar is hidden for every reply, before the flag is checked.
		hideProgressBar();
		if (flag == 0) {
			try {
				JSONObject json = new JSONObject(jsonResult);
				if (json.optInt("status") == 200) {
					showToast(json.optString("message"));
					Intent intent = new Intent();
					intent.putExtra("content", contentInput.getText().toString().trim());
					intent.putExtra("type", editType);
					// The result carries the trimmed text and the type, so the caller can update
					// whichever field was edited.
					setResult(RESULT_OK, intent);
					finish();
					sendBroadcast(new Intent("update_group_info"));
				} else {
					showToast(json.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
