/*
 * Parses a custom chat message payload into display fields, with a nested ActionData that carries
 * the action's type, target id, link and extra data. The String constructor parses the text,
 * delegates to buildFromJson and copies every resulting field onto itself. buildFromJson reads the
 * flat keys, may swap the content for a per-user variant based on the signed-in user held by
 * MyApplication, then builds ActionData. The string and int constants are not read by the parsing
 * itself.
 */
package com.galravo.enjoystudy.vo;

import android.text.TextUtils;

import com.galravo.enjoystudy.base.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息vo
 * 
 */
public class MsgSelfDefineVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_ADD_GOURD_REQUEST = "t50";
	public static final String TYPE_ADD_GOURD_PASS = "t51";
	public static final String TYPE_CLASS_COURSE_ALTER = "t31";
	public static final String TYPE_STUDENT_ACCOUNT_UPDATE = "t11";
	public static final String TYPE_COMMENT_TEACHER_OVER ="t24";
	public static final String TYPE_ATTENTION_CRAZY_FIND="t40";
	public static final String TYPE_REPLY_CRAZU_FIND = "t41";

	/** 自定义消息类型 */
	public static final int TYPE_DIFINED_TXT = 1; // 类型1：[文字]
	public static final int TYPE_DIFINED_IMG_TXT = 2; // 类型2：[图片+文字]
	public static final int TYPE_DIFINED_VISITING_CARD = 3; // 类型3：[名片]
	public static final int TYPE_DIFINED_GROUP_INFO = 5; // 类型5：[聊天组信息]
	/** ActionData子类型 */
	public static final int TYPE_SUB_GROUP = 1; // 子类型为聊天组
	public static final int TYPE_SUB_COURSE = 2; // 子类型为课程
	public static final int TYPE_SUB_CLASS_COURSE = 3; // 子类型为班级课
	public static final int TYPE_SUB_PERSION = 4; // 子类型为个人
	public static final int TYPE_SUB_ORDER = 5;

	// 自定义消息实体
	public String messageNo;// 消息编号
	public int type;// 消息类型
	public int scene;
	public String title;// 标题
	public String titleRight;// 标题右部
	public String content;// 内容
	public String pictureUrl;// 图片url
	public String remark;// 备注
	public Boolean hasButton;// 是否显示按钮
	public String buttonText;// 按钮文字
	public Boolean checkButton;// 按钮是否已查看
	public Boolean checkMessage;// 消息是否已查看
	public long messageViewer;// 消息查看者
	public long buttonViewer;// 按钮查看者
	public ActionData actionData;

	/**
	 * 构造函数字符串
	 * 
	 * @param strJson
	 */
	public MsgSelfDefineVO(final String strJson) {
		// TextUtils.isEmpty covers both null and "", and a JSONException from malformed text is
		// only printed. In either case every field keeps its default of null or 0.
		if (!TextUtils.isEmpty(strJson)) {
			try {
				JSONObject jsn = new JSONObject(strJson);
				MsgSelfDefineVO vo = buildFromJson(jsn);
				messageNo = vo.messageNo;
				type = vo.type;
				scene = vo.scene;
				title = vo.title;
				titleRight = vo.titleRight;
				content = vo.content;
				pictureUrl = vo.pictureUrl;
				remark = vo.remark;
				hasButton = vo.hasButton;
				buttonText = vo.buttonText;
				checkButton = vo.checkButton;
				checkMessage = vo.checkMessage;
				messageViewer = vo.messageViewer;
				buttonViewer = vo.buttonViewer;
				actionData = vo.actionData;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public MsgSelfDefineVO() {
	}

	/**
	 * json构造实体
	 * 
	 * @param json
	 * @return
	 */
	public static MsgSelfDefineVO buildFromJson(final JSONObject json) {
		if (json == null) {
			return null;
		}
		MsgSelfDefineVO vo = new MsgSelfDefineVO();

		vo.messageNo = json.optString("messageNo");
		vo.type = json.optInt("type");
		vo.scene = json.optInt("scene");
		vo.title = json.optString("title");
		vo.titleRight = json.optString("titleRight");
		vo.content = json.optString("content");
		// The per-user overrides need a signed-in user with an id; otherwise content stays the
		// plain content value.
		if (MyApplication.getInstance().userInfo != null
				&& MyApplication.getInstance().userInfo.userID != null) {
			if (json.optBoolean("checkUserContent")
					&& MyApplication.getInstance().userInfo.userID.equals(json
							.optString("userId")))
				vo.content = json.optString("userContent");
			// Both checks run in order. If the current user matches both userId and contactId with
			// both flags true, contactContent wins because it is assigned last.
			if (json.optBoolean("checkContactContent")
					&& MyApplication.getInstance().userInfo.userID
							.equals(json.optString("contactId")))
				vo.content = json.optString("contactContent");
		}

		vo.pictureUrl = json.optString("pictureUrl");
		vo.remark = json.optString("remark");
		// Missing flags read as false, so these Boolean fields are never null after parsing.
		vo.hasButton = json.optBoolean("hasButton");
		vo.buttonText = json.optString("buttonText");
		vo.checkMessage = json.optBoolean("checkMessage");
		vo.messageViewer = json.optLong("messageViewer");
		vo.checkButton = json.optBoolean("checkButton");
		vo.buttonViewer = json.optLong("buttonViewer");

		JSONObject objActionData = json.optJSONObject("actionData");
		// actionData starts as an empty ActionData and is replaced only when the object exists, so
		// it is never null here. The next check therefore always passes, and messageNo is always
		// overwritten by actionData.type, which is null when the payload had no actionData.
		vo.actionData = new ActionData();
		if (objActionData != null)
			vo.actionData = ActionData.buildFromJson(objActionData);
		if (vo.actionData != null) {
			vo.messageNo = vo.actionData.type;
		}

		return vo;
	}

	/**
	 * 消息实体ActionData
	 * 
	 */
	public static class ActionData {
		public String type;
		public String actionId;
		public String url;
		public String extend;
		public Integer actionType;
		// hx group id of a "t51" message (sent as its dataId)
		public String groupId;

		public static ActionData buildFromJson(final JSONObject json) {
			// Returns null for a null json; buildFromJson above only calls it with a non-null
			// object.
			if (json == null) {
				return null;
			}
			ActionData vo;
			vo = new ActionData();
			vo.type = json.optString("type");
			// optInt turns a missing subType into 0, so actionType is never null after parsing.
			vo.actionType = json.optInt("subType");
			vo.actionId = json.optString("dataId");
			vo.groupId = vo.actionId;
			vo.url = json.optString("url");
			vo.extend = json.optString("extend");

			return vo;
		}
	}
}
