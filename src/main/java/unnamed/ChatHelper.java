/*
 * Static helpers that link the app's backend and the Easemob chat SDK. loadContactInfo asks the
 * server for a contact or group, caches it through ContactCache, then calls the caller's callback.
 * loginChat signs in to the chat SDK and stores the credentials; if the account has no
 * conversations, it seeds three built-in messages, then reports the result on the UI thread.
 * loginChatIfNeeded starts that login when the app user is signed in but the SDK is not.
 * dispatchSelfDefinedMessage and navigateToMessage route custom message objects to handler calls
 * or screens.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;
import com.lg.jni.JNIHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class ChatHelper {
	/**
	 * @param type type=1表示环信id
	 */
	public static void loadContactInfo(
			final BaseActivity baseActivity, String Id, int type,
			final RequestOverCallback callback) {
		RequestNetworkProxy networkProxy = new RequestNetworkProxy(baseActivity);
		Bundle bundle = null;
		try {
			bundle = baseActivity.getParamsBundle();
			// type is also passed to getRequest below; the listener handles only what values 0 and
			// 1, parsing a user and a group respectively, and ignores any other value.
			if (type == 1) {
				bundle.putString("ishx", "1");
			}
			bundle.putString("contactID", Id);
			String url = baseActivity.host + "/v3/message/contactsbriefinfo";
			Handler handler = baseActivity.getDefaultNetworkHandler(true, new NetworkResultListener() {
				@Override
				public void onNetworkResult(int what, String textJson) {
					// The response can arrive after the screen has closed, so all UI work and
					// caching are skipped for a finishing activity.
					if (baseActivity == null || baseActivity.isFinishing()) {
						return;
					}
					baseActivity.hideProgressBar();
					switch (what) {
					case 0:
						JSONObject jObject = null;
						try {
							jObject = new JSONObject(textJson);
							int status = jObject.optInt("status");
							String message = jObject.optString("message");
							// A non-200 status only shows the server message. Any parse exception
							// is caught and printed. In both cases the callback is never called.
							if (status == 200) {
								//data
								jObject = jObject.getJSONObject("data");
								//用户信息
								JSONObject userInfotmpJsonObject = jObject.getJSONObject("userInfo");
								ConnectVO connectvo = ConnectVO.buildFromJson(userInfotmpJsonObject);
								if (connectvo != null) {
									// A contact is cached and reported only if it has both an id
									// and a nickname; otherwise the callback silently never fires.
									if (!TextHelper.isEmpty(connectvo._id) && !TextHelper.isEmpty(connectvo.nickName)) {
										ContactCache.saveContact(baseActivity, connectvo._id, connectvo.nickName,
												connectvo.headIcon,
												connectvo.identity,
												connectvo.userType);
										if (callback != null) {
											callback.onRequestOver(connectvo);
										}
									}
								}
							} else {
								baseActivity.showToast(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							JSONObject newjObject = new JSONObject(textJson);
							int status = newjObject.optInt("status");
							String message = newjObject.optString("message");
							if (status == 200) {
								//data
								JSONObject data = newjObject.optJSONObject("data");
								// The group is read from the same "userInfo" key. The callback
								// receives null rather than the GroupVO, and it fires whenever
								// userInfo exists, even if the group was not cached.
								JSONObject tmpGroupObject = data.optJSONObject("userInfo");
								if (tmpGroupObject != null) {
									GroupVO vo = GroupVO.bulidFromJson(tmpGroupObject);
									if (vo != null && !TextHelper.isEmpty(vo.hxGroupID) && !TextHelper.isEmpty(vo.groupName)) {
										ContactCache.saveGroup(baseActivity, vo.hxGroupID, vo.groupImg, vo.groupName);
									}
									if (callback != null) {
										callback.onRequestOver(null);
									}
								}
							} else {
								baseActivity.showToast(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			});
			// With the proxy's progress display off, the listener still calls hideProgressBar when
			// the response arrives.
			networkProxy.setShowProgress(false);
			networkProxy.getRequest(url, type, bundle, null, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 尝试登录
	 */
	public static void loginChat(final BaseActivity baseActivity, final String username,
			final String pwd, final ResultCallback callback) {
		System.out.println("开始登陆");
		// When offline, the method returns with a toast only, and the callback is never invoked.
		if (!NetworkUtils.isNetworkAvailable(baseActivity)) {
			baseActivity.showToast("亲，网络不给力");
			return;
		}
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The login flag and credentials are recorded before conversations are loaded, so
				// later code sees the new user.
				PrefsStore.setCircleFlag(baseActivity, "huanxinloginFlag", true);
				MyApplication.getInstance().setUsername(username);
				MyApplication.getInstance().setPassword(pwd);
				EMChatManager.getInstance().loadAllConversations();
				Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
				// Seeding happens only when the conversation table exists and is empty. The unread
				// count is reset after each import so the built-in messages do not show as unread.
				// The broadcast then tells new-message listeners to refresh.
				if (conversations != null && conversations.size() == 0) {
					// 会话为空时导入内置账号的消息
					EMMessage systemMessage1 = createSystemMessage("1000", username);
					EMChatManager.getInstance().importMessage(systemMessage1, true);
					EMChatManager.getInstance().resetAllUnreadMsgCount();
					EMMessage systemMessage2 = createSystemMessage("1001", username);
					EMChatManager.getInstance().importMessage(systemMessage2, true);
					EMChatManager.getInstance().resetAllUnreadMsgCount();
					EMMessage visitReturn = createSystemMessage("1002", username);
					EMChatManager.getInstance().importMessage(visitReturn, true);
					EMChatManager.getInstance().resetAllUnreadMsgCount();
					baseActivity.sendBroadcast(new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction()));
				}
				// The callback is posted through runOnUiThread, so callers may touch views
				// directly.
				baseActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TemplateLogger.info("loginChat", "环信登陆成功:arg1::username:" + username);
						if (callback != null) {
							// resultCode is 0 for both outcomes; only the boolean tells success
							// from failure.
							callback.onResult(0, true);
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int errorCode, final String errorMessage) {
				baseActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TemplateLogger.info("loginChat", "环信登陆失败:arg1:" + errorMessage + ":username:"+username);
						// Clearing the flag here mirrors the success path, so the stored flag
						// follows the last login attempt.
						PrefsStore.setCircleFlag(baseActivity, "huanxinloginFlag", false);
						if (baseActivity.isLogin()) {
							onLoginFailure(baseActivity);
						}
						if (callback != null) {
							callback.onResult(0, false);
						}
					}
				});
			}
		});

	}

	/**
	 * Builds an incoming text message with an empty body from the given sender to userID, stamped
	 * with the current time. It also saves that time in circle preferences under the sender id, so
	 * each seeded sender keeps its own timestamp.
	 */
	private static EMMessage createSystemMessage(String from, String userID) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody("");
		message.addBody(txtBody);
		message.setFrom(from);
		message.setTo(userID);
		message.setMsgTime(System.currentTimeMillis());
		PrefsStore.setCircleValue(MyApplication.getInstance(), from, "" + message.getMsgTime());
		return message;
	}

	public static boolean isSystemAccount(String userName) {
		// userName must be non-null. It is compared with the built-in sender ids 1000, 1001
		// and 1002.
		return userName.equals("1000")
				|| userName.equals("1001")
				|| userName.equals("1002");
	}

	private static void onLoginFailure(final BaseActivity baseActivity) {
	}

	/**
	 * One method for each custom message case that dispatchSelfDefinedMessage can select; the
	 * value a method returns is passed back to the dispatcher's caller.
	 */
	public interface MsgTypeHandler {
		Object onType1();

		Object onType2();

		Object onType3Action1();

		Object onType5();

		Object onType3Action4();
	}

	public interface ResultCallback {
		void onResult(int resultCode, Boolean isSuccess);
	}

	public interface RequestOverCallback {
		void onRequestOver(Object returnModel);
	}

	/**
	 * Returns the chosen handler call's value. It returns null for a null msg, for an unmatched
	 * type, or for a visiting card whose action type matches neither sub-type, because the break
	 * falls through to the final return. handler must be non-null for any matched type, and
	 * actionData must be non-null for visiting cards.
	 */
	public static Object dispatchSelfDefinedMessage(MsgSelfDefineVO msg, MsgTypeHandler handler) {
		if (msg != null) {
			switch (msg.type) {
			case MsgSelfDefineVO.TYPE_DIFINED_TXT:
				return handler.onType1();
			case MsgSelfDefineVO.TYPE_DIFINED_IMG_TXT:
				return handler.onType2();
			case MsgSelfDefineVO.TYPE_DIFINED_VISITING_CARD:
				switch (msg.actionData.actionType) {
				case MsgSelfDefineVO.TYPE_SUB_GROUP:
					return handler.onType3Action1();
				case MsgSelfDefineVO.TYPE_SUB_PERSION:
					return handler.onType3Action4();
				}
				break;
			case MsgSelfDefineVO.TYPE_DIFINED_GROUP_INFO:
				return handler.onType5();
			}
		}
		return null;
	}

	/**
	 * messageNo is checked against each constant in turn. Most branches parse actionId as a long,
	 * and a non-numeric id throws NumberFormatException, which is not caught here. The bill branch
	 * passes the raw string.
	 */
	public static void navigateToMessage(Activity activity, MsgSelfDefineVO msgSelfDefineVO) {
		if (MsgSelfDefineVO.TYPE_COMMENT_TEACHER_OVER.equals(msgSelfDefineVO.messageNo)) {
			// 拍拍点评
			IntentNavigator.openCourseComment(activity, 0, Long.valueOf(msgSelfDefineVO.actionData.actionId), true);
		} else if (MsgSelfDefineVO.TYPE_STUDENT_ACCOUNT_UPDATE.equals(msgSelfDefineVO.messageNo)) {
			// bill
			IntentNavigator.openBillDetail(activity, msgSelfDefineVO.actionData.actionId, true);
		} else if (MsgSelfDefineVO.TYPE_CLASS_COURSE_ALTER.equals(msgSelfDefineVO.messageNo)) {
			// 新课提醒
			IntentNavigator.openClassCourseDetail(activity, Long.parseLong(msgSelfDefineVO.actionData.actionId));
		} else if (MsgSelfDefineVO.TYPE_ATTENTION_CRAZY_FIND.equals(msgSelfDefineVO.messageNo)) {
			// 机构点评
			IntentNavigator.openContactsDetail(activity, Long.parseLong(msgSelfDefineVO.actionData.actionId));
		} else if (MsgSelfDefineVO.TYPE_REPLY_CRAZU_FIND.equals(msgSelfDefineVO.messageNo)) {
			// 机构公开课
			IntentNavigator.openHoneyDetail(activity, 0, Long.parseLong(msgSelfDefineVO.actionData.actionId));
		} else if (MsgSelfDefineVO.TYPE_ADD_GOURD_REQUEST.equals(msgSelfDefineVO.messageNo)) {
			// 入群申请
			IntentNavigator.openGroupRequest(activity);
		} else if (MsgSelfDefineVO.TYPE_ADD_GOURD_PASS.equals(msgSelfDefineVO.messageNo)) {
			// 群聊
			IntentNavigator.openHxGroupChat(activity, null, msgSelfDefineVO.actionData.groupId);
		} else {
			Toast.makeText(activity, "未知消息类型，请升级版本！", 2000).show();
		}
	}
	/**
	 * 保存群通知消息到服务器
	 */
	public static void saveGroupNotify(final BaseActivity baseActivity,
			String groupId) {
		RequestNetworkProxy networkProxy = new RequestNetworkProxy(baseActivity);
		Bundle bundle = null;
		try {
			bundle = baseActivity.getParamsBundle();
			// The server reply goes to the activity's default handler under request code 10101, so
			// the caller gets no result.
			bundle.putString("json_prefixgroupID",groupId);
			bundle.putInt("json_prefixishx",1);
			String url = baseActivity.host + "/v3/message/savegroupmsgnotify";
			networkProxy.setShowProgress(false);
			networkProxy.postRequest(url, 10101, bundle, null,
					baseActivity.getDefaultNetworkHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loginChatIfNeeded(BaseActivity activity) {
		// Login is attempted only for a live activity whose app user is signed in while the SDK is
		// not. The password is derived from userID through JNIHelper.s, and no callback is passed.
		if (activity != null && !activity.isFinishing() && activity.isLogin() && !EMChat.getInstance().isLoggedIn()) {
			ChatHelper.loginChat(activity, activity.getMyApplication().getUserInfo().userID,
					JNIHelper.s(activity.getMyApplication().getUserInfo().userID), null);
		}
	}

	/**
	 * True only when the message, user info and userID all exist, checkMessage is set, and
	 * messageViewer, converted to a string, differs from the current userID. Any missing piece
	 * yields false.
	 */
	public static boolean isMessageNotForMe(MsgSelfDefineVO _msgSelfDefineVO) {
		return _msgSelfDefineVO != null && MyApplication.getInstance().userInfo != null
				&& MyApplication.getInstance().userInfo.userID != null && _msgSelfDefineVO.checkMessage
				&& !MyApplication.getInstance().userInfo.userID.equals("" + _msgSelfDefineVO.messageViewer);
	}
}
