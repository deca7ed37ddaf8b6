/*
 * Lets the user edit their name: the screen opens on the name passed in the "username" extra,
 * keeps a remaining-character counter current as the text changes, and on the right navigation
 * button posts the new name to the server. The typed text is kept in contentText when the button
 * is pressed, and updateUi hands that same text back to the caller with result code 10000 once the
 * server answers with status 200; any other status shows the server's message and the screen stays
 * open.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * function: 更改名字
 */


public class UpdateNameActivity extends BaseActivity {
	
	private EditText nameEdit;
	private TextView countText;
	private String contentText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_name);
		initView();
	}
	
	private void initView(){
		setNaviHeadTitle("更改名字");
		setNaviRightButton("完成");
		// The caller must supply "username", since its length is used to place the cursor at the
		// end of the prefilled text.
		String name=this.getIntent().getStringExtra("username");
		nameEdit=(EditText)findViewById(R.id.et_name);
		nameEdit.setText(name);
		nameEdit.setSelection(name.length());
		// The listener is added after setText, so the prefilled name does not fire it before
		// countText is looked up below.
		nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts untrimmed characters against 11; a 4-character name shows "还可以输入7字".
				countText.setText("还可以输入" + (11 - s.length())+"字");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		countText=(TextView)findViewById(R.id.tvContentCount);
		countText.setText("还可以输入" + (11 - nameEdit.getText().toString().trim().length())+"字");
	}
	
	/*请求网络*/
	protected void sendRequest(int requestFlag) {
		final NetworkRequest request = new NetworkRequest(this);
		final Bundle bundle = getParamsBundle();
		final Handler mHandler = getDefaultNetworkHandler();

		switch (requestFlag) {
		case 0:
			showProgressBar();
			final String url = host + "/v3/student/user/savestudentinfo";
			// Only the studentName field is saved; the value sent is trimmed, unlike contentText,
			// which is returned to the caller as typed.
			bundle.putString("json_prefixsaveType", "studentName");
			bundle.putString("json_prefixsaveValue", nameEdit.getText().toString().trim());
			request.setCacheEnabled(false);
			request.send(url, requestFlag, bundle, null, mHandler);
			break;
		default:
			break;
		}
	}
	
	/*接受到数据后更新界面信息*/
	@Override
	protected void updateUi(BaseResult recyleRequest, int requestFlag,
			String url, Bundle paramsBundle, String jsonResult,
			boolean isUseingCache) {
		super.updateUi(recyleRequest, requestFlag, url, paramsBundle, jsonResult, isUseingCache);
		try {
			JSONObject response = new JSONObject(jsonResult);
			switch (requestFlag) {
			case 0:
				hideProgressBar();
				if (200==response.optInt("status")){
					Intent data=new Intent();
					data.putExtra("contentText", contentText);
					setResult(10000, data);
					finish();
				}else{
					showToast(response.optString("message"));
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		// Stored before the request so updateUi can return it after the server replies; the
		// emptiness check runs on this untrimmed text.
		contentText=nameEdit.getText().toString();
		if (StringUtil.isEmpty(contentText)){
			showToast("姓名不能为空");
		}else{
			sendRequest(0);
		}
	}
}
