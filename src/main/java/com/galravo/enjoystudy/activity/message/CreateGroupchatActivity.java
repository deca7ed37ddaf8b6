/*
 * Collects a name, a description, an approval setting, a head picture and members, then asks the
 * server to create a group chat. Picking a picture shows it locally and calls requestUploadToken.
 * The token reply, handled in updateUi case 0, uploads the file and stores the remote address in
 * groupHeadPic. Members arrive by broadcast from the selection screen and are merged into
 * selectedContacts; the receiver is registered in onCreate and unregistered in onDestroy. The
 * finish button checks the name and calls requestCreateGroup(1). Its reply, case 1, opens the new
 * chat and closes this screen.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BatchImageUploader;
import unnamed.ImagePicker;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.TemplateLogger;

public class CreateGroupchatActivity extends BaseActivity implements View.OnClickListener {

	private RoundAngleImageView groupIcon;
	private TextView peopleCountText;
	private EditText groupNameInput;
	private EditText groupDescInput;
	private TextView textLengthHint;
	private ImageView toggleView;
	private ImagePicker imagePicker;

	private int approvalFlag = 1;// 加入群需要管理员的认证，默认为打开状态
	/**
	 * Stays empty until an upload completes. A group created before that sends an empty
	 * "groupHeadPic".
	 */
	private String groupHeadPic = "";
	/**
	 * Set when a picture is chosen and read later, when the upload token arrives.
	 */
	private String headPicPath;
	private String bucketName;
	/**
	 * A TreeSet with no comparator orders and de-duplicates by ContactsVO's natural ordering. As a
	 * result, contacts that compare equal are counted once, however many times they are selected.
	 */
	private TreeSet<ContactsVO> selectedContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creategroupchat);
		initViews();

		IntentFilter filter = new IntentFilter("intent.action.receive.contactsdata");
		// Registered for the whole life of this screen, so selections broadcast while the member
		// picker is in front are still received.
		registerReceiver(contactsReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering ensures unregisterReceiver runs at most once.
		if (contactsReceiver != null) {
			unregisterReceiver(contactsReceiver);
			contactsReceiver = null;
		}
	}

	private void initViews() {
		setNaviHeadTitle("创建群聊");
		setNaviRightButton("完成");

		selectedContacts = new TreeSet<>();
		peopleCountText = (TextView) findViewById(R.id.tv_groupPeopleNumber);
		groupNameInput = (EditText) findViewById(R.id.et_groupName);
		groupIcon = (RoundAngleImageView) findViewById(R.id.iv_groupIcon);
		imagePicker = new ImagePicker(this, true, new ImagePicker.ChooseResultHandler() {

			@Override
			public void onPathsChosen(ArrayList<String> paths) {
			}

			@Override
			public void onPathChosen(String path) {
				Uri uri = null;
				try {
					// Stored before the token request because updateUi builds the upload from this
					// path.
					headPicPath = path;
					uri = Uri.fromFile(new File(path));
					// A local preview is shown at once; it is replaced by the remote image after
					// the upload.
					AsyncImgLoadEngine.getInstance(mApp).displayLocalImage(uri, groupIcon, R.drawable.default_user_head, null, true);
					requestUploadToken();
				} catch (OutOfMemoryError e) {
				}
			}
		});
		groupDescInput = (EditText) findViewById(R.id.et_groupDesc);
		textLengthHint = (TextView) findViewById(R.id.tv_textlength);
		groupDescInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows how many characters remain out of 50. For example, 12 typed characters
				// give "还可以输入38字".
				textLengthHint.setText("还可以输入" + (50 - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		toggleView = (ImageView) findViewById(R.id.iv_toggle);
		toggleView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_toggle:
				// Flips between 1 (on, switch_1) and 0 (off, switch_2). The value is sent as
				// "isApproval".
				if (approvalFlag == 0) {
					approvalFlag = 1;
					toggleView.setImageResource(R.drawable.switch_1);
				} else if (approvalFlag == 1) {
					approvalFlag = 0;
					toggleView.setImageResource(R.drawable.switch_2);
				}
				break;
		}
	}

	public void requestUploadToken() {
		showProgressBar();
		Bundle bundle = getParamsBundle();
		NetworkRequest request = new NetworkRequest(this);
		String url = host + "/v3/common/qiniu/token";
		Handler handler = getDefaultNetworkHandler();
		request.setUseCache(false);
		// Flag 0 makes updateUi handle this reply in case 0.
		request.get(url, 0, bundle, null, handler);
	}
	
	//创建群聊
	private void requestCreateGroup(int requestType) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		String url;
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
			case 1:
				showProgressBar();
				url = host + "/v3/message/creategroup";
				JSONObject contentJson = new JSONObject();
				try {
					contentJson.put("groupName", groupNameInput.getText().toString().trim());
					contentJson.put("groupHeadPic", groupHeadPic);
					contentJson.put("description", groupDescInput.getText().toString().trim());
					contentJson.put("isApproval", approvalFlag);
					JSONArray contactsArray = new JSONArray();
					// Each member becomes an object {"contactID": id} in "groupUserList".
					for (ContactsVO cvo : selectedContacts) {
						JSONObject json = new JSONObject();
						json.put("contactID", cvo.contactsId);
						contactsArray.put(json);
					}
					contentJson.put("groupUserList", contactsArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The whole JSON object goes as a string under "json_post_body".
				bundle.putString("json_post_body", contentJson.toString());
				request.setUseCache(false);
				request.post(url, 1, bundle, null, handler);
				break;
		}
	}

	// 更新ui
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
				case 0:
					hideProgressBar();
					int status = json.optInt("status");
					if (status == 200) {
						// getString throws if "token" is missing, which jumps to the catch below.
						// The optString fields fall back to "".
						String token = json.optJSONObject("data").getString("token");
						bucketName = json.optJSONObject("data").optString("bucketName");
						final String hosturl = json.optJSONObject("data").optString("hosturl");
						ArrayList<Uri> list = new ArrayList<Uri>();
						// Only the single chosen file is uploaded.
						list.add(Uri.fromFile(new File(headPicPath)));
						BatchImageUploader client = new BatchImageUploader(this, list, new BatchImageUploader.UploadListener() {

							@Override
							public void onItemStart() {
								System.out.println("");
							}

							@Override
							public void onAllUploaded(ArrayList<String> list) {
								hideProgressBar();
								if (list.size() > 0) {
									// The stored address is hosturl followed by the first returned
									// key. For example, "h/" plus "k1" gives "h/k1".
									groupHeadPic = hosturl + list.get(0);
									TemplateLogger.info("onUploadFinshed", groupHeadPic);
								}
								// Runs even when nothing was returned, in which case it displays
								// whatever groupHeadPic already held.
								AsyncImgLoadEngine.getInstance(mApp).displayImage(groupHeadPic, groupIcon, R.drawable.default_avatar, null);
							}

							@Override
							public void onItemUploaded() {
							}

							@Override
							public void onItemFailed(Uri uri) {
								hideProgressBar();
								showToast("上传失败");
							}
						}, token);
						client.startUpload();
					} else {
						showToast(json.optString("message"));
					}
					break;
				case 1:
					hideProgressBar();
					status = json.optInt("status");
					if (status == 200) {
						IntentNavigator.openHxGroupChat(this, json.optJSONObject("data").optString("groupID"), json.optJSONObject("data").optString("hxGroupid"));
						// Closing after opening the chat means going back does not return to this
						// form.
						finish();
					} else {
						showToast(json.optString("message"));
					}
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Forwarded so the picker can finish its flow and call onPathChosen.
		imagePicker.onActivityResult(arg0, arg1, arg2);
	}

	// 选择群成员
	public void onSelectMemberClick(View view) {
		IntentNavigator.openSelectFriendType(this);
	}

	@Override
	public void onRightNaviBtnClick(View view) {
		// Trimming makes a name of only spaces count as empty, which blocks the request.
		if (groupNameInput.getText().toString().trim().length() == 0) {
			showToast("请输入群名称");
			showSoftInput();
		} else {
			requestCreateGroup(1);
		}
	}

	private BroadcastReceiver contactsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			TreeSet<ContactsVO> contactss = (TreeSet<ContactsVO>) intent.getSerializableExtra("contacts");
			// addAll merges each new batch with earlier ones, so the count shows the running
			// total.
			selectedContacts.addAll(contactss);
			peopleCountText.setText("已选择" + selectedContacts.size() + "人");
			System.out.println(selectedContacts.toString());
		}
	};

	public void onSelectGroupHeadClick(View v) {
		imagePicker.showPickDialog();
	}
}
