/*
 * Shows one chat group's details and lets the viewer join, apply, leave, rename, edit the intro,
 * or add and remove members. initViews reads the group id from the intent, wires the member grid
 * and registers contactsReceiver, then requests the details. Every request goes through
 * getDefaultNetworkHandler and returns in updateUi, which branches on the integer flag passed with
 * the request. The flag-0 response fills groupDetail and members and sets groupNumericId, which
 * all later save requests send. pendingAction and removePosition carry state from a user action to
 * the broadcast or response that completes it.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.vo.GroupDetailVO;
import com.galravo.enjoystudy.vo.GroupMemberVO;
import com.galravo.enjoystudy.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.GroupMemberGridAdapter;
import unnamed.NetworkRequest;
import unnamed.IntentNavigator;
import unnamed.StringUtil;

/**
 * The grid adapter calls back into onAddFriendClick and onDeleteMember through the
 * GroupMemberListener interface.
 */
public class GroupDetailActivity extends BaseActivity implements GroupMemberGridAdapter.GroupMemberListener{
	private GroupMemberGridAdapter adapter;
	private ExpandGridView headerGridView;
	private TextView peopleCountText, groupNameText, ownerNameText, introText, privacyText, exitOrAddText;
	private ImageView headImage;
	private String groupId; //获取的群id(环信id)
	/**
	 * Set from groupDetail.groupID when the detail response arrives and 0 until then, so any save
	 * request sent earlier carries 0.
	 */
	private long groupNumericId; //群的数字id
	private GroupDetailVO groupDetail;
	/**
	 * Shared by reference with the grid adapter; it is changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private List<GroupMemberVO> members = new ArrayList<GroupMemberVO>();
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_group_detail);
		initViews();
	}

	private void initViews(){
		setNaviHeadTitle("详细资料");
		groupId = getIntent().getStringExtra("groupId");
		headerGridView = (ExpandGridView) findViewById(R.id.gv_group_headerImage);
		peopleCountText = (TextView) findViewById(R.id.tv_people);
		groupNameText = (TextView) findViewById(R.id.tv_groupName);
		headImage = (ImageView) findViewById(R.id.iv_head);
		ownerNameText = (TextView) findViewById(R.id.tv_name);
		introText = (TextView) findViewById(R.id.tv_intro);
		privacyText = (TextView) findViewById(R.id.tv_privacy);
		exitOrAddText = (TextView) findViewById(R.id.tv_exitoradd);
		groupNameLayout = (RelativeLayout) findViewById(R.id.rl_groupname);
		introLayout = (RelativeLayout) findViewById(R.id.rl_intro);
		// The role values start at zero here; updateUi overwrites isGroupUser, isOwner,
		// ownerUserId and isApproval once details load.
		adapter = new GroupMemberGridAdapter(this, headerGridView, members, 0, 0, 0L, 0, this);
		headerGridView.setAdapter(adapter);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("intent.action.receive.contactsdata");
		// Unregistered in onDestroy.
		registerReceiver(contactsReceiver, myIntentFilter);
		requestGroupDetail();
	}

	/**
	 * Does nothing while groupDetail is null. Only the owner (isOwner == 1) sees the member cap
	 * and the tappable name and intro rows; for example, a viewer who is not a member of a group
	 * with isApproval 1 sees the privacy note and the apply label.
	 */
	public void refreshUi(){
		if (groupDetail!=null) {
			if (groupDetail.isOwner==1) {
				peopleCountText.setText(groupDetail.userCount+"人/上限"+groupDetail.maxUserCount+"人");
			}else{
				peopleCountText.setText(groupDetail.userCount + "人");
			}
			if (groupDetail.isOwner==1) {
				groupNameLayout.setBackgroundResource(R.drawable.state_list_item);
				findViewById(R.id.iv_groupname).setVisibility(View.VISIBLE);
			}else{
				groupNameLayout.setBackgroundColor(0xFFFFFFFF);
				findViewById(R.id.iv_groupname).setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(groupDetail.groupName)){
				groupNameText.setText(groupDetail.groupName);
			}else{
				groupNameText.setText("");
			}
			if (!StringUtil.isEmpty(groupDetail.ownerHeadPic)) {
				// Requests a 120x120 thumbnail and rounds it; a null bitmap passes through the
				// processor unchanged.
				AsyncImgLoadEngine.getInstance(this).loadImage( 
						BitmapUtil.getThumbUrl(groupDetail.ownerHeadPic, 120, 120),
						headImage, R.drawable.icon_user_head_icon_default, new AsyncImgLoadEngine.ImageProcessor() {
							
							@Override
							public Bitmap process(Bitmap bmp) { 
								return null == bmp ? bmp :  
								BitmapUtil.toRoundBitmap(bmp);
							}
						});
			}else{
				headImage.setImageResource(R.drawable.default_avatar);
			}
			if(!StringUtil.isEmpty(groupDetail.ownerUserName)){
				ownerNameText.setText(groupDetail.ownerUserName);
			}else{
				ownerNameText.setText("");
			}
			if (groupDetail.isOwner==1) {
				introLayout.setBackgroundResource(R.drawable.state_list_item);
				findViewById(R.id.iv_intro).setVisibility(View.VISIBLE);
				introText.setSingleLine(false);
			}else{
				introLayout.setBackgroundColor(0xFFFFFFFF);
				findViewById(R.id.iv_intro).setVisibility(View.GONE);
				introText.setSingleLine(true);
			}
			
			if(!StringUtil.isEmpty(groupDetail.description)){
				introText.setText(groupDetail.description);
			}else{
				introText.setText("");
			}
			// The privacy note shows only to outsiders of a group that needs approval.
			if(groupDetail.isGroupUser == 1 || groupDetail.isOwner == 1){
				privacyText.setVisibility(View.GONE);
			}else{
				if(groupDetail.isApproval==1){
					privacyText.setVisibility(View.VISIBLE);
				}else{
					privacyText.setVisibility(View.GONE);
				}
			}
			// Owners get no action button. Otherwise a member sees the exit label, an outsider of
			// an approval group the apply label, and any other outsider the join-now label.
			if (groupDetail.isOwner == 1) {
				exitOrAddText.setVisibility(View.GONE);
			}else{
				if (groupDetail.isGroupUser==1) {
					exitOrAddText.setText("退出群聊");
				}else{
					if (groupDetail.isApproval==1) {
						exitOrAddText.setText("申请加入");
					}else{
						exitOrAddText.setText("立即加入");
					}
				}
				exitOrAddText.setVisibility(View.VISIBLE);
			}
			if(groupDetail.isGroupUser==1){
				findViewById(R.id.tv_share).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.tv_share).setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The response arrives in updateUi with flag 0.
	 */
	public void requestGroupDetail(){
		try {
			showProgressBar();
			NetworkRequest request = new NetworkRequest(this);
			Bundle bundle = getParamsBundle();
			bundle.putString("groupID", ""+groupId);
			// ishx=1 is sent unless the caller explicitly passed isHxId false, because the extra
			// defaults to true.
			if(getIntent().getBooleanExtra("isHxId", true)){
				bundle.putString("ishx", "1");
			}
			String url = host + "/v3/message/groupdetail";
			Handler handler = getDefaultNetworkHandler();
			request.setUseCache(false);
			request.get(url, 0, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}
	/**
	 * Owners are ignored. Members cancel membership (flag 2), outsiders of an approval group enter
	 * a reason in a dialog (flag 3), and other outsiders apply at once (flag 1).
	 */
	public void onExitClick(View v){
		if(groupDetail != null && groupDetail.isOwner != 1){
			if(groupDetail.isGroupUser == 1){
				saveGroupApply(groupNumericId, "cancel", "", 2);
			}else{
				if(groupDetail.isApproval == 1){
					final Dialog dialog = new Dialog(GroupDetailActivity.this,R.style.dialog);
					View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_apply, null);
					final EditText editText = (EditText)view.findViewById(R.id.layout_dialog_apply_edt);
					TextView sure = (TextView) view.findViewById(R.id.layout_dialog_apply_sure);
					TextView cancel = (TextView) view.findViewById(R.id.layout_dialog_apply_cancel);
					sure.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							// A blank reason after trimming keeps the dialog open and shows a
							// toast instead of sending.
							if(StringUtil.isEmpty(editText.getText().toString().trim())){
								showToast("请输入申请理由");
								return;
							}else{
								dialog.dismiss();
								saveGroupApply(groupNumericId, "apply", editText.getText().toString().trim(), 3);
							}
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setContentView(view);
					dialog.show();
				}else{
					saveGroupApply(groupNumericId, "apply", "", 1);
				}
			}
			
		}
	}
	/**
	 * Each field is put under a "json_prefix"-prefixed key and posted; flag only chooses which
	 * updateUi branch handles the reply.
	 */
	public void saveGroupApply(long groupId, String saveType, String saveValue, int flag) {
		showProgressBar();
		try {
			NetworkRequest request = new NetworkRequest(this);
			Bundle bundle = getParamsBundle();
			bundle.putLong("json_prefix"+"groupID", groupId);
			bundle.putString("json_prefix"+"saveType", saveType);
			bundle.putString("json_prefix"+"saveValue", saveValue);
			String url = host + "/v3/message/savegroupapply";
			Handler handler = getDefaultNetworkHandler();
			request.setUseCache(false);
			request.post(url, flag, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}
	/**
	 * Builds a JSON body placed under json_post_body and posts it to the same endpoint as
	 * saveGroupApply. For example, removing contact 7 sends
	 * {"groupID":n,"saveType":"removeusers","contactids":[7]}; null or empty ids give an empty
	 * array.
	 */
	public void saveGroupUsers(long groupId, String saveType, List<Long> ids, int flag) {
		showProgressBar();
		try {
			NetworkRequest request = new NetworkRequest(this);
			Bundle bundle = getParamsBundle();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("groupID", groupId);
			jsonObject.put("saveType", saveType);
			JSONArray jsonArray = new JSONArray();
			if(ids != null && ids.size() > 0){
				for (int  i = 0; i < ids.size(); i++) {
					jsonArray.put(i, ids.get(i));
				}
			}
			jsonObject.put("contactids", jsonArray);
			bundle.putString("json_post_body", jsonObject.toString());
			String url = host + "/v3/message/savegroupapply";
			Handler handler = getDefaultNetworkHandler();
			request.setUseCache(false);
			request.post(url, flag, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}
	/**
	 * Setting "share" stops contactsReceiver from treating contacts picked for sharing as new
	 * members.
	 */
	public void onShareCirdClick(View v){
		pendingAction="share";
		startActivity(new Intent(this, SelectFriendTypeActivity.class).putExtra("isShare", true).putExtra("groupId", groupNumericId));
	}
	public void onRenameClick(View v){
		if(groupDetail != null && groupDetail.isOwner == 1 ){
			// The edited text returns through onActivityResult: request code 0 with type 0 updates
			// the name, and type 1 updates the description.
			IntentNavigator.openEditGroupDetail(this, groupNumericId, groupDetail.groupName, 0, 0);
		}
	}
	public void onInputIntroClick(View v){
		if(groupDetail != null && groupDetail.isOwner == 1 ){
			IntentNavigator.openEditGroupDetail(this, groupNumericId, groupDetail.description, 1, 0);
		}
	}
	/**
	 * Flags: 0 is group detail, 1 is direct join or addusers from onActivityResult, 2 is exit, 3
	 * is apply with a reason, 4 is member removal, and 6 is addusers from contactsReceiver.
	 */
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		hideProgressBar();
		if(flag == 0){
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(jsonObject.optInt("status") == 200){
					// Cleared before refilling so repeated loads do not duplicate members.
					members.clear();
					JSONObject json = jsonObject.optJSONObject("data");
					if(json != null){
						groupDetail = GroupDetailVO.buildBeanFromJson(json);
						if(groupDetail != null){
							groupNumericId = groupDetail.groupID;
						}
						if(groupDetail != null && groupDetail.groupUserList != null && groupDetail.groupUserList.size() > 0){
							members.addAll(groupDetail.groupUserList);
						}
					}
					refreshUi();
					// The role values are copied so the adapter works from the same roles as
					// refreshUi.
					adapter.isGroupUser = groupDetail.isGroupUser;
					adapter.isOwner = groupDetail.isOwner;
					adapter.ownerUserId = groupDetail.ownerUserID;
					adapter.isApproval = groupDetail.isApproval;
					adapter.notifyDataSetChanged();
				}else{
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (flag == 1) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(jsonObject.optInt("status") == 200){
					showToast(jsonObject.optString("message"));
					// On success it opens the group chat by hxGroupid and closes this screen.
					IntentNavigator.openGroupChat(this, groupDetail.hxGroupid);
					finish();
				}else{
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(flag == 6){
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(jsonObject.optInt("status") == 200){
					JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("contactsList");
					if(jsonArray != null && jsonArray.length() > 0){
						for (int i = 0; i < jsonArray.length(); i++) {
							members.add(GroupMemberVO.buildBeanFromJson(jsonArray.optJSONObject(i)));
						}
					}
					// New members are appended without reloading, and the viewer is marked a
					// member in both groupDetail and the adapter before refreshUi recomputes the
					// buttons.
					adapter.isGroupUser=groupDetail.isGroupUser=1;
					refreshUi();
					adapter.notifyDataSetChanged();
				}else{
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (flag == 3) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(jsonObject.optInt("status") == 200){
					showToast(jsonObject.optString("message"));
				}else{
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(flag ==2 ){
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(jsonObject.optInt("status") == 200){
					// Before closing, it broadcasts the exit with the numeric id under the extra
					// key groudId.
					sendBroadcast(new Intent("action_exitgroup").putExtra("groudId", groupNumericId));
					finish();
				}else{
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(flag ==4){
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(jsonObject.optInt("status") == 200){
					// remove(int) drops the row at the index saved by onDeleteMember.
					members.remove(removePosition);
					adapter.notifyDataSetChanged();
				}else{
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(flag ==5){
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if(jsonObject.optInt("status") == 200){
				}else{
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Holds "add" or "share" after a pick is started, or "" before any; only "add" makes
	 * contactsReceiver send members.
	 */
	private String pendingAction="";
	@Override
	public void onAddFriendClick() {
		pendingAction="add";
		IntentNavigator.openSelectFriendType(this);
	}
	/**
	 * Only one pending removal is tracked; a second delete before the first reply overwrites the
	 * index.
	 */
	private int removePosition;
	@Override
	public void onDeleteMember(GroupMemberVO groupMemberVO,int position) {
		removePosition = position;
		List<Long> ids = new ArrayList<Long>();
		ids.add(groupMemberVO.contactID);
		saveGroupUsers(groupNumericId, "removeusers", ids, 4);
	}
	private RelativeLayout groupNameLayout;
	private RelativeLayout introLayout;
	/**
	 * Request code 0 returns an edited name or intro. Request code 1 returns chosen contact ids,
	 * which are posted as addusers with flag 1, so success opens the group chat and finishes.
	 */
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if(arg0 ==0 && arg1 == RESULT_OK && arg2!=null){
			int type = arg2.getIntExtra("type", 0);
			String content = arg2.getStringExtra("content");
			if(type == 0 && groupDetail != null){
				groupDetail.groupName = content;
				groupNameText.setText(content);
			}else if(type == 1 && groupDetail != null){
				groupDetail.description = content;
				introText.setText(content);
			}
		}else if(arg0 ==1 && arg1 == RESULT_OK && arg2!=null){
			long[] idss = arg2.getLongArrayExtra("ids");
			if(idss != null && idss.length > 0){
				List<Long> ids = new ArrayList<Long>();
				for (long id : idss) {
					ids.add(id);
				}
				saveGroupUsers(groupNumericId, "addusers", ids, 1);
			}
		}
	}
	private BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		public void onReceive(Context context, Intent intent) {
			if(intent!=null&&"intent.action.receive.contactsdata".equals(intent.getAction())){
				// The contacts arrive as a serialized TreeSet; only each contactsId is kept.
				TreeSet<ContactsVO> contactsVOs = (TreeSet<ContactsVO>) intent.getSerializableExtra("contacts");
				if(contactsVOs != null && contactsVOs.size() > 0){
					List<Long> ids = new ArrayList<Long>();
					for (Iterator<ContactsVO> iterator = contactsVOs.iterator(); iterator.hasNext();) {
						ContactsVO contactsVO = iterator.next();
						ids.add(contactsVO.contactsId);
					}
					// Sends only when onAddFriendClick set "add", using flag 6 so the members are
					// appended in place.
					if(pendingAction.equals("add")){
						saveGroupUsers(groupNumericId, "addusers", ids, 6);
					}
				}
			}
		};
	};
	protected void onDestroy() {
		if(contactsReceiver != null){
			try {
				// Failures are ignored, for example if the receiver is not registered.
				unregisterReceiver(contactsReceiver);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}
	
}
