/*
 * Static helpers that open the app's screens: each builds an explicit Intent for one activity,
 * attaches its arguments as extras under fixed string keys, and starts it from the given Activity.
 * The key strings and value types are the contract with the receiving activities, which must read
 * each key with the getter for the same type. The chat helpers start for a result with the fixed
 * request code 101. openSaleTicketSelect and openEditGroupDetail take the caller's code, and the
 * rest use startActivity. Null or empty arguments are checked only in openWebView, dialNumber and
 * openHxGroupChat.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.easemob.chat.EMConversation;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.course.CommentAddActivity;
import com.galravo.enjoystudy.activity.course.CourseCommentActivity;
import com.galravo.enjoystudy.activity.course.CourseDetailActivity;
import com.galravo.enjoystudy.activity.course.CourseSchedulesActivity;
import com.galravo.enjoystudy.activity.course.MutualCommentActivity;
import com.galravo.enjoystudy.activity.honey.HoneyDetailActivity;
import com.galravo.enjoystudy.activity.honey.HoneyTopicActivity;
import com.galravo.enjoystudy.activity.honey.NewHoneyInputActivity;
import com.galravo.enjoystudy.activity.message.ContactsDetailActivity;
import com.galravo.enjoystudy.activity.message.CreateGroupchatActivity;
import com.galravo.enjoystudy.activity.message.EditGroupDetailActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailActivity;
import com.galravo.enjoystudy.activity.message.GroupRequestActivity;
import com.galravo.enjoystudy.activity.message.MessageCourseActivity;
import com.galravo.enjoystudy.activity.message.SelectContactsActivity;
import com.galravo.enjoystudy.activity.message.SelectFriendTypeActivity;
import com.galravo.enjoystudy.activity.mine.BillDetailActivity;
import com.galravo.enjoystudy.activity.mine.SelectSaleTicketActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.activity.teacher.AllCommentActivity;
import com.galravo.enjoystudy.activity.teacher.ClassCourseDetailActivity;
import com.galravo.enjoystudy.activity.teacher.CommentShowActivity;
import com.galravo.enjoystudy.activity.teacher.CoursePayActivity;
import com.galravo.enjoystudy.activity.teacher.GroupTalkActivity;
import com.galravo.enjoystudy.activity.teacher.MyTeacherRecommendActivity;
import com.galravo.enjoystudy.activity.teacher.PayResultActivity;
import com.galravo.enjoystudy.activity.teacher.SendSilkFlagActivity;
import com.galravo.enjoystudy.activity.teacher.SilkFlagActivity;
import com.galravo.enjoystudy.activity.teacher.SilkFlagSendSucActivity;
import com.galravo.enjoystudy.activity.teacher.StudentCommentActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDynamicActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherListActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherRankActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherRecommendActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.vo.GroupCardVO;
import com.galravo.enjoystudy.vo.HoneyVO;
import com.galravo.enjoystudy.vo.ShareNewVO;

public class IntentNavigator {

	/**
	 * A null or empty URL opens nothing; the title is passed as given, even when null.
	 */
	public static void openWebView(Activity activity, String url, String title) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("load_url", url);
			activity.startActivity(intent);
		}
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, so it needs the
	 * CALL_PHONE permission; an empty number does nothing.
	 */
	public static void dialNumber(Activity activity, String mobile) {
		if (!android.text.TextUtils.isEmpty(mobile)) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ mobile));
			activity.startActivity(intent);
		}
	}

	/**
	 * courseID goes in as a long under "courseID"; openCommentAdd uses the same key with a String,
	 * so the reader must use the matching getter.
	 */
	public static void openCourseDetail(Activity source, int typeDetail,
			long courseID) {
		source.startActivity(new Intent(source, CourseDetailActivity.class)
				.putExtra("typeDetail", typeDetail)
				.putExtra("courseID", courseID));
	}

	/**
	 * The key here is "CourseID" with a capital C, unlike "courseID" in openCourseDetail, and
	 * extras keys are case-sensitive. A failure to start is only printed.
	 */
	public static void openCourseComment(Activity source, int typeComment,
			long courseID, boolean isRequestMessage) {
		try {
			source.startActivity(new Intent(source, CourseCommentActivity.class)
					.putExtra("typeComment", typeComment)
					.putExtra("CourseID", courseID)
					.putExtra("isRequestMessage", isRequestMessage));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openCourseCommentByDefault(Activity source,
			int typeComment, long courseID) {
		// Fixes isRequestMessage to false.
		openCourseComment(source, typeComment, courseID, false);
	}
	
	
	/**
	 * Here courseID is a String, not a long as in openCourseDetail.
	 */
	public static void openCommentAdd(Activity source, String courseID) {
		source.startActivity(new Intent(source, CommentAddActivity.class)
				.putExtra("courseID", courseID));
	}

	public static void openMutualComment(Activity source) {
		source.startActivity(new Intent(source, MutualCommentActivity.class));
	}

	public static void openCourseSchedules(Activity source) {
		source.startActivity(new Intent(source, CourseSchedulesActivity.class));
	}

	public static void openTeacherList(Activity source, boolean isSearch) {
		source.startActivity(new Intent(source, TeacherListActivity.class)
				.putExtra("isSearch", isSearch));
	}

	/**
	 * teacherId is a long here, as in openSilkFlag, openTeacherRecommend, openMyTeacherRecommend,
	 * openGroupTalk and openStudentComment; openMessageCourse sends it as a String.
	 */
	public static void openTeacherDetail(Activity source, long teacherId) {
		source.startActivity(new Intent(source, TeacherDetailActivity.class)
				.putExtra("teacherId", teacherId));
	}

	public static void openSilkFlag(Activity source, long teacherId) {
		Intent intent = new Intent(source, SilkFlagActivity.class);
		intent.putExtra("teacherId", teacherId);
		source.startActivity(intent);
	}

	public static void openTeacherRecommend(Activity source, long teacherId) {
		Intent intent = new Intent(source, TeacherRecommendActivity.class);
		intent.putExtra("teacherId", teacherId);
		source.startActivity(intent);
	}

	public static void openMyTeacherRecommend(Activity source, long teacherId) {
		Intent intent = new Intent(source, MyTeacherRecommendActivity.class);
		intent.putExtra("teacherId", teacherId);
		source.startActivity(intent);
	}

	public static void openGroupTalk(Activity source, long teacherId) {
		Intent intent = new Intent(source, GroupTalkActivity.class);
		intent.putExtra("teacherId", teacherId);
		source.startActivity(intent);
	}

	/**
	 * contactId travels as a long under "contactId".
	 */
	public static void openContactsDetail(Activity source, long contactId) {
		Intent intent = new Intent(source, ContactsDetailActivity.class);
		intent.putExtra("contactId", contactId);
		source.startActivity(intent);
	}

	/**
	 * Each of the seven arguments is stored under its own parameter name; the amounts are doubles,
	 * type is an int and billingID a long.
	 */
	public static void openCoursePay(Activity source, String orderNo,
			double orderAmount, double accountAmount, int type,
			long billingID, String recommendTip, boolean isZhangDanInter) {
		source.startActivity(new Intent(source, CoursePayActivity.class)
				.putExtra("orderNo", orderNo)
				.putExtra("orderAmount", orderAmount)
				.putExtra("accountAmount", accountAmount)
				.putExtra("type", type)
				.putExtra("billingID", billingID)
				.putExtra("recommendTip", recommendTip)
				.putExtra("isZhangDanInter", isZhangDanInter));
	}

	/**
	 * Same keys as openCoursePay except that shareNode replaces isZhangDanInter, so the receiver
	 * finds no isZhangDanInter extra. ShareNewVO must be Serializable or Parcelable for putExtra
	 * to accept it.
	 */
	public static void openCoursePayWithShare(Activity source, String orderNo,
			double orderAmount, double accountAmount, int type,
			long billingID, String recommendTip, ShareNewVO shareNode) {
		source.startActivity(new Intent(source, CoursePayActivity.class)
				.putExtra("orderNo", orderNo)
				.putExtra("orderAmount", orderAmount)
				.putExtra("accountAmount", accountAmount)
				.putExtra("type", type).putExtra("billingID", billingID)
				.putExtra("recommendTip", recommendTip)
				.putExtra("shareNode", shareNode));
	}

	/**
	 * The tip goes under "recommend", not "recommendTip" as in the pay helpers.
	 */
	public static void openSilkFlagSendSuccess(Activity mActivity,
			String recommendTip, ShareNewVO shareNode) {
		Intent intent = new Intent(mActivity, SilkFlagSendSucActivity.class);
		intent.putExtra("recommend", recommendTip);
		intent.putExtra("shareNode", shareNode);
		mActivity.startActivity(intent);
	}

	/**
	 * billingID is a String here, while openCoursePay sends a long under the same key; showReward
	 * is an int.
	 */
	public static void openPayResult(Activity source, int typeResult,
			double amount, String content,String billingID, String resion, boolean isZhangDanInter,
			int showReward, String linkUrl) {
		source.startActivity(new Intent(source, PayResultActivity.class)
				.putExtra("typeResult", typeResult).putExtra("amount", amount)
				.putExtra("content", content)
				.putExtra("billingID", billingID)
				.putExtra("resion", resion)
				.putExtra("isZhangDanInter", isZhangDanInter)
				.putExtra("showReward", showReward)
				.putExtra("linkUrl", linkUrl));
	}

	public static void openCommentShow(Activity source) {
		source.startActivity(new Intent(source, CommentShowActivity.class));
	}

	/**
	 * Concatenation turns teacherId into a String, e.g. 42 becomes "42", so the receiver must read
	 * it as a string extra.
	 */
	public static void openMessageCourse(Activity source, long teacherId) {
		source.startActivity(new Intent(source, MessageCourseActivity.class)
				.putExtra("teacherId", teacherId + ""));
	}

	/**
	 * Request code 101 is shared by all chat helpers, so the caller's onActivityResult cannot tell
	 * them apart by code.
	 */
	public static void openChat(Activity source, String userId,
			String username, int userType) {
		source.startActivityForResult(new Intent(source, ChatActivity.class)
				.putExtra("userId", userId).putExtra("username", username)
				.putExtra("userType", userType), 101);

	}

	/**
	 * Same as openChat plus a GroupCardVO under "groupCardVO", which must be Serializable or
	 * Parcelable.
	 */
	public static void openChatWithGroupCard(Activity source, String userId,
			String username, int userType, GroupCardVO groupCardVO) {
		source.startActivityForResult(new Intent(source, ChatActivity.class)
				.putExtra("userId", userId).putExtra("username", username)
				.putExtra("userType", userType)
				.putExtra("groupCardVO", groupCardVO), 101);

	}

	
	public static void openGroupChat(Activity source, String hxGroupid) {
		// groupId is sent as null, so only the hxGroupID extra identifies the group; if hxGroupid
		// is also empty, neither carries an id.
		openHxGroupChat(source, null, hxGroupid);
	}
	
	public static void openHxGroupChat(Activity source, String groupId, String hxGroupID) {
		Intent intent = new Intent(source, ChatActivity.class);
		// Only this helper sets chatType, fixed at 2; the single-chat helpers leave it out.
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupId);
		// An empty id leaves the extra out entirely rather than storing an empty string.
		if(!TextUtils.isEmpty(hxGroupID))
			intent.putExtra("hxGroupID", hxGroupID);
		source.startActivityForResult(intent, 101);
	}

	/**
	 * Shows a toast instead of opening a chat whose user name equals the current user's id.
	 * conversation and its user name must be non-null, because this check runs outside the try.
	 * For a group conversation the user name is used as the group id. Any exception while opening
	 * is dropped, so a failure does nothing.
	 */
	public static void openConversation(BaseActivity ba,
			EMConversation conversation, int userType) {
		String username = conversation.getUserName();
		if (username.equals(MyApplication.getInstance().userInfo.userID)) {
			ba.showToast("不能和自己聊天");
		} else {
			try {
				if (conversation.isGroup()) {
					openGroupChat(ba, username);
				} else {
					// The nickname comes from DbUtils for the conversation's user name.
					String nickname = DbUtils.getNickname(ba, username);
					// The user name becomes the userId extra and the looked-up nickname the
					// username extra.
					openChat(ba, username, nickname, userType);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The location flag's key is the activity's own LOCATION_EXTRA constant, so writer and reader
	 * share one name.
	 */
	public static void openGradeCitySelect(Activity source,
			boolean isLocation, String selectType) {
		source.startActivity(new Intent(source,
				SettingSelectGradeAndCityActivity.class)
				.putExtra("selectType", selectType).putExtra(
						SettingSelectGradeAndCityActivity.LOCATION_EXTRA,
						isLocation));
	}

	public static void openStudentComment(Activity source, long teacherId) {
		source.startActivity(new Intent(source, StudentCommentActivity.class)
				.putExtra("teacherId", teacherId));
	}

	/**
	 * The id goes under "classCourseTimeId", a key that differs from the parameter name.
	 */
	public static void openAllComment(Activity source, long classCourseId) {
		source.startActivity(new Intent(source, AllCommentActivity.class)
				.putExtra("classCourseTimeId", classCourseId));
	}

	/**
	 * couponIDs is sent as a long array and hourCount and amount as doubles; the result returns to
	 * the caller's onActivityResult with requestCode.
	 */
	public static void openSaleTicketSelect(Activity source, long teacherID,
			int courseType, int subjectID, long classCourseID,
			double hourCount, double amount, long[] couponIDs,
			double couponAmount, int requestCode) {
		source.startActivityForResult(new Intent(source,
				SelectSaleTicketActivity.class)
				.putExtra("teacherID", teacherID)
				.putExtra("courseType", courseType)
				.putExtra("subjectID", subjectID)
				.putExtra("classCourseID", classCourseID)
				.putExtra("hourCount", hourCount)
				.putExtra("amount", amount).putExtra("couponIDs", couponIDs)
				.putExtra("couponAmount", couponAmount), requestCode);

	}

	public static void openTeacherRank(Activity source, int topType) {
		source.startActivity(new Intent(source, TeacherRankActivity.class)
				.putExtra("topType", topType));
	}

	public static void openTeacherDynamic(Activity source, long teacherId,
			String teacherName, int type) {
		source.startActivity(new Intent(source, TeacherDynamicActivity.class)
				.putExtra("teacherId", teacherId)
				.putExtra("teacherName", teacherName).putExtra("type", type));
	}

	public static void openMainFrame(Activity source) {
		Intent i = new Intent();
		// CLEAR_TOP closes activities above an existing MainFrameTabActivity in the task; with the
		// default launch mode and no SINGLE_TOP flag, that instance is recreated too.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(source, MainFrameTabActivity.class);
		source.startActivity(i);
	}

	public static void openBillDetail(Activity source, String billingID,
			boolean isZhangDanInter) {
		// billingID is a String here, matching openPayResult rather than openCoursePay.
		Intent i = new Intent();
		i.setClass(source, BillDetailActivity.class);
		i.putExtra("billingID", billingID);
		i.putExtra("isZhangDanInter", isZhangDanInter);
		source.startActivity(i);
	}


	public static void openSelectContacts(Activity source, int contactsType,
			boolean isShare, long groupId) {
		Intent selectContact = new Intent(source, SelectContactsActivity.class);
		selectContact.putExtra("contactsType", contactsType);
		selectContact.putExtra("isShare", isShare);
		// groupId is a long here but a String in openGroupDetail.
		selectContact.putExtra("groupId", groupId);
		source.startActivity(selectContact);

	}

	public static void openSelectFriendType(Activity source) {
		source.startActivity(new Intent(source, SelectFriendTypeActivity.class));
	}


	public static void openCreateGroupchat(Activity source) {

		source.startActivity(new Intent(source, CreateGroupchatActivity.class));
	}


	public static void openGroupRequest(Activity source) {
		source.startActivity(new Intent(source, GroupRequestActivity.class));
	}


	public static void openEditGroupDetail(Activity source, long groupId,
			String content, int type, int requestCode) {
		// groupId, type and content go to the editor; its result comes back to the caller with the
		// given requestCode.
		source.startActivityForResult(
				new Intent(source, EditGroupDetailActivity.class)
						.putExtra("groupId", groupId)
						.putExtra("type", type).putExtra("content", content),
				requestCode);
	}
	

	public static void openGroupDetail(Activity source, String groupId) {
		source.startActivity(new Intent(source, GroupDetailActivity.class)
				.putExtra("groupId", groupId));
	}

	public static void openGroupDetailByHxId(Activity source,
			String groupIdOrHyId, boolean isHxId) {
		// One "groupId" key carries either kind of id; only the isHxId flag tells them apart, and
		// openGroupDetail sends no flag.
		source.startActivity(new Intent(source, GroupDetailActivity.class)
				.putExtra("groupId", groupIdOrHyId).putExtra("isHxId", isHxId));
	}
	
	
	/**
	 * Opens NewHoneyInputActivity with only tagID; openHoneyInputWithVo opens the same screen with
	 * a whole HoneyVO instead, so the receiver must allow either extra to be missing.
	 */
	public static void openNewHoneyInput(Activity source, long tagID) {
		source.startActivity(new Intent(source, NewHoneyInputActivity.class)
				.putExtra("tagID", tagID));
	}
	public static void openHoneyInputWithVo(Activity source, HoneyVO hvo) {
		source.startActivity(new Intent(source, NewHoneyInputActivity.class)
				.putExtra("hvo", hvo));
	}
	
	public static void openHoneyDetail(Activity source, long honeyID,long threadID) {
		source.startActivity(new Intent(source, HoneyDetailActivity.class)
		.putExtra("honeyID", honeyID)
		.putExtra("threadID", threadID));
	}
	
	/**
	 * isMyFollow is sent as an int, not a boolean.
	 */
	public static void openHoneyTopic(Activity source, long tagID,int isMyFollow) {
		source.startActivity(new Intent(source, HoneyTopicActivity.class)
		.putExtra("tagID", tagID)
		.putExtra("isMyFollow",isMyFollow));
	}
	
	/**
	 * price travels as a double under "price".
	 */
	public static void openSendSilkFlag(Activity source, long teacherId,double price){
		Intent intent = new Intent(source,SendSilkFlagActivity.class);
		intent.putExtra("teacherId",teacherId);
		intent.putExtra("price",price);
		source.startActivity(intent);
	}

	public static void openClassCourseDetail(Activity source, long classCourseID){
		// Only classCourseID is set on a new ClassCourseVO; its other fields keep their defaults
		// when sent under "cvo".
		ClassCourseVO cvo = new ClassCourseVO();
		cvo.classCourseID = classCourseID;
		Intent i = new Intent(source,ClassCourseDetailActivity.class);
		i.putExtra("cvo", cvo);
		source.startActivity(i);
	}

}
