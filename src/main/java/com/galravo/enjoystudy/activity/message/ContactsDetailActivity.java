/*
 * Shows one contact's profile page: the contactId comes from the launching intent, a detail
 * request fills a ContactsDetailVO, and bindDetail puts it on the views. bindGroupChats and
 * bindDynamic then inflate ViewStubs in a chain: the group-chat stub, or its empty placeholder,
 * binds the first dynamic in its inflate listener. Every network reply comes back through
 * updateUi, keyed by the request number: 1 for detail, 2 for follow/unfollow, 3 for like/unlike.
 * followState and upFlag carry the state of the pending action from the request to its reply.
 * detail and dynamicVO hold the data that the click handlers read.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsDetailVO;
import com.galravo.enjoystudy.vo.GroupTalkVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.widget.view.CircleImageView;
import com.galravo.enjoystudy.widget.view.TripleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.DimenUtil;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.StringUtil;

/**
 * 联系人详情页
 */
public class ContactsDetailActivity extends BaseActivity {
    private CircleImageView avatarView;
    private TextView addressView;
    private TextView gradeView;
    private TextView fansCountView;
    private TextView followCountView;
    private TextView callNameView;
    private TextView schoolView;
    private TextView nameView;
    private TextView sendMessageButton;
    private TextView followButton;

    private TextView upCountView;
    private AsyncImgLoadEngine imgLoader;
    /**
     * Falls back to -1 when the intent has no "contactId" extra.
     */
    private long contactId;
    private Activity hostActivity;
    /**
     * Set by the like click just before requestThreadUp and read again in the flag-3 reply to
     * decide whether to add or subtract one.
     */
    private int upFlag;//1表示点赞，0表示取消点赞
    /**
     * Holds the next action to send: it is posted as the save type and flipped only after a
     * successful flag-2 reply.
     */
    private int followState;//0表示关注，1表示取消关注

    private AutoLineBreakLayout dynamicImgLayout;
    /**
     * Stays null until a flag-1 reply is parsed; the follow and message buttons do nothing while
     * it is null.
     */
    private ContactsDetailVO detail;//联系人详情
    /**
     * The first entry of detail.threadList, set in bindDynamic and used by the like and comment
     * handlers.
     */
    private TeacherDetailVO.TeacherDynamicVO dynamicVO;//动态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so inner listeners can reach the activity without writing
        // ContactsDetailActivity.this.
        hostActivity = this;
        setContentView(R.layout.activity_constacts_detail);
        initViews();
    }

    private void initTitle() {
        setNaviHeadTitle("主页");
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        // The right button is only shown when bindDetail sees userType 1, so this opens the
        // teacher page only for such contacts.
        IntentNavigator.openTeacherDetail(hostActivity, contactId);
    }

    private void initViews() {
        initTitle();
        contactId = getIntent().getLongExtra("contactId", -1);
        imgLoader = AsyncImgLoadEngine.getInstance(this);
        avatarView = (CircleImageView) findViewById(R.id.iv_contacts_avatar);
        addressView = (TextView) findViewById(R.id.tv_contacts_addr);
        gradeView = (TextView) findViewById(R.id.tv_contacts_grade);
        fansCountView = (TextView) findViewById(R.id.tv_follower_number);
        followCountView = (TextView) findViewById(R.id.tv_follow_number);
        callNameView = (TextView) findViewById(R.id.tv_contacts_call_name);
        schoolView = (TextView) findViewById(R.id.tv_contacts_school);
        nameView = (TextView) findViewById(R.id.tv_contacts_name);
        sendMessageButton = (TextView) findViewById(R.id.tv_send_message);
        followButton = (TextView) findViewById(R.id.tv_follow);
        followButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 关注/取消关注
                if (isLogin()) {
                    // Without detail, followState has not been set from the server yet, so no
                    // follow request is sent.
                    if (detail != null) {
                        showProgressBar();
                        // Request type 2 is also the flag that routes the reply to the follow
                        // branch of updateUi.
                        sendFollowRequest(2); // 关注
                    }
                } else {
                    redirectToLoginInput();
                }
            }
        });
        sendMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isLogin()) {
                    if (detail != null) {
                        IntentNavigator.openChat(ContactsDetailActivity.this, contactId + "", detail.userName, detail.userType);
                    }
                } else {
                    redirectToLoginInput();
                }

            }
        });
        // 如果用户自己查看联系人时 不显示下面的按钮
        if (MyApplication.getInstance().userInfo != null && MyApplication.getInstance().userInfo.userID != null
                && contactId == Long.parseLong(MyApplication.getInstance().userInfo.userID)) {
            // Hides the action row when the viewed id equals the logged-in user's id, so users
            // cannot follow or message themselves.
            findViewById(R.id.ll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll).setVisibility(View.VISIBLE);
        }
        // The progress bar is hidden again in bindDetail or on the error paths of updateUi and
        // loadContactDetail.
        showProgressBar();
        loadContactDetail();
    }

    protected void sendFollowRequest(int requestType) {
        NetworkRequest request;
        Bundle bundle;
        Handler handler;
        request = new NetworkRequest(this);
        bundle = getParamsBundle();
        handler = getDefaultNetworkHandler();
        // Only type 2 is handled; any other value leaves the request unsent.
        switch (requestType) {
            case 2: // 关注/取消关注:

                // followState 0 asks the server to follow and 1 to unfollow, matching the flip
                // done in the flag-2 reply.
                bundle.putInt("json_prefixsaveType", followState);// 0，关注;1，取消关注


                bundle.putLong("json_prefixcontactID", contactId);
                String url2 = host + "/v3/message/savecontactsfollow";
                // Cache is off so each toggle reaches the server instead of replaying an old
                // reply.
                request.setUseCache(false);
                request.post(url2, requestType, bundle, null, handler);
                break;
        }
    }


    /**
     * 请求联系人详情数据
     */
    public void loadContactDetail() {
        Handler h = getDefaultNetworkHandler();
        try {
            NetworkRequest request = new NetworkRequest(this);
            Bundle bundleParams = getParamsBundle();
            String url = host + "/v3/message/contactsdetail";
            bundleParams.putString("contactID", contactId + "");
            request.setUseCache(false);
            // Request number 1 makes the reply arrive in updateUi with flag 1.
            request.get(url, 1, bundleParams, null, h);
        } catch (Exception e) {
            // Only covers failures while building or sending the request; reply errors are handled
            // in updateUi.
            hideProgressBar();
            e.printStackTrace();

        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String uri, Bundle sentParams, String s, boolean isFormCache) {
        super.updateUi(baseResult, flag, uri, sentParams, s, isFormCache);
        if (flag == 1) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Any status other than 200 hides the progress bar and shows the server's message;
                // on success, bindDetail hides it.
                if (jsonObject.optInt("status") == 200) {
                    JSONObject json = jsonObject.optJSONObject("data");
                    detail = ContactsDetailVO.buildFromJson(json);
                    bindDetail();
                } else {
                    hideProgressBar();
                    showToast(jsonObject.optString("message"));
                }
            } catch (Exception e) {
                hideProgressBar();
                e.printStackTrace();
            }
        } else if (flag == 2) { // 关注/取消关注
            // Hidden before parsing, so the bar goes away whether the toggle succeeded, failed or
            // could not be parsed.
            hideProgressBar();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.optInt("status") == 200) {
                    String message = jsonObject.optString("message");
                    // Example: followState 0 and fansCount 10 give "已关注", fansCount 11 and
                    // followState 1, so the next tap sends an unfollow.
                    if (followState == 0) {
                        showToast("关注成功");
                        followButton.setText("已关注");
                        followState = 1;
                        detail.fansCount = detail.fansCount + 1;

                        followButton.setBackgroundResource(R.drawable.msg_bg_shape);
                        followButton.setTextColor(this.getResources().getColor(R.color.color_89));

                    } else {
                        showToast("取消关注成功");
                        followButton.setText("＋关注");
                        followState = 0;
                        detail.fansCount = detail.fansCount - 1;
                        followButton.setBackgroundResource(R.drawable.follow_bg_shape);
                        followButton.setTextColor(this.getResources().getColor(R.color.blue_1e));
                    }
                    // The fan count is redrawn from the updated detail so it matches the new
                    // follow state.
                    fansCountView.setText(detail.fansCount + "人");
                } else {
                    showToast(jsonObject.optString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (flag == 3) {// 点赞/取消点赞
            hideProgressBar();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.optInt("status") == 200) {
                    //点赞或取消点赞成功
                    if (dynamicVO != null) {
                        // Example: upFlag 1 with upCount 7 gives 8, and upFlag 0 gives 6; isUped
                        // then takes upFlag, so the next tap reverses it.
                        if (upFlag == 1) {
                            dynamicVO.upCount += 1;
                        } else if (upFlag == 0) {
                            dynamicVO.upCount -= 1;
                        }
                        dynamicVO.isUped = upFlag;
                    }

                    upCountView.setText(dynamicVO.upCount + "");
                    // The icon follows isUped: i_praise_2 when liked, i_praise when not.
                    if (dynamicVO.isUped == 1) {
                        upCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable
                                .i_praise_2), null, null, null);
                    } else {
                        upCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable
                                .i_praise), null, null, null);
                    }

                } else {
                    showToast(jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindDetail() {
        hideProgressBar();
        if (detail != null) {
            // default_avatar is shown while the image loads or when it cannot be loaded.
            AsyncImgLoadEngine.getInstance(this).displayImage(detail.userHeadPic, avatarView, R.drawable.default_avatar, null);
            addressView.setText(detail.cityName);
            gradeView.setText(detail.grade);
            followCountView.setText(detail.followCount + "人");
            fansCountView.setText(detail.fansCount + "人");
            callNameView.setText(detail.callName);
            schoolView.setText(detail.school);
            nameView.setText(detail.userName);
            // 若联系人为老师 则有右上角按钮
            if (detail.userType == 1) {
                // Only contacts with userType 1 get the "更多" button that onRightNaviBtnClick acts
                // on.
                setNaviRightButton("更多");
            }


            // isMyContacts 0 sets followState 0, so the first tap sends a follow; any other value
            // sets 1, so the first tap sends an unfollow.
            if (detail.isMyContacts == 0) {
                followButton.setText("+ 关注");
                followButton.setBackgroundResource(R.drawable.follow_bg_shape);
                followButton.setTextColor(this.getResources().getColor(R.color.blue_1e));
                followState = 0;//关注
            } else {
                followButton.setText("已关注");
                followButton.setBackgroundResource(R.drawable.msg_bg_shape);
                followButton.setTextColor(this.getResources().getColor(R.color.color_89));
                followState = 1;//取消关注
            }

            // Starts the stub chain: group chats inflate first, and their inflate listener then
            // binds the dynamic section.
            bindGroupChats();
        }
    }


    private void bindGroupChats() {
        // Uses the empty placeholder when the count is 0 or the list is null or empty, even if
        // groupCount is non-zero.
        if (detail.groupCount == 0 || detail.groupList == null || detail.groupList.isEmpty()) {
            showEmptyGroupChat();
        } else {//若有群聊数据，则显示群聊
            ViewStub vs_groupChat = (ViewStub) findViewById(R.id.vs_groupChat);
            // The listener has to be attached before inflate() at the end of this branch, because
            // inflate calls it right away.
            vs_groupChat.setOnInflateListener(new ViewStub.OnInflateListener() {

                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    // 绑定群聊数据
                    RelativeLayout rl_groupchat = (RelativeLayout) findViewById(R.id.rl_groupchat);
                    // These ids can be found on the activity because the stub's layout has already
                    // replaced the stub when the listener runs.
                    ImageView iv_arrowGroupChat = (ImageView) findViewById(R.id.iv_arrowGroupChat);
                    TextView tv_groupChatTitle = (TextView) findViewById(R.id.tv_groupchatTitle);
                    LinearLayout ll_groupchatContainer = (LinearLayout) findViewById(R.id.ll_groupchatContainer);

                    // Example: groupCount 3 hides the arrow and the row does nothing; groupCount 8
                    // makes the row open the full group list.
                    if (detail.groupCount < 5) {//当群个数小于5时，隐藏“>”且不可点击
                        iv_arrowGroupChat.setVisibility(View.INVISIBLE);
                        rl_groupchat.setClickable(false);
                    } else {
                        // 进入群列表
                        rl_groupchat.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (isLogin()) {
                                    IntentNavigator.openGroupTalk(ContactsDetailActivity.this, contactId);
                                } else {
                                    redirectToLoginInput();
                                }

                            }
                        });
                    }
                    tv_groupChatTitle.setText("群聊" + "(" + detail.groupCount + ")");
                    int groupSize;
                    // Caps the rows at five: a list of 8 draws 5 rows, a list of 3 draws 3, while
                    // the title still shows groupCount.
                    if (detail.groupList.size() > 5) { //只显示5条记录
                        groupSize = 5;
                    } else {
                        groupSize = detail.groupList.size();

                    }

                    for (int i = 0; i < groupSize; i++) {
                        // Declared final so the row's click listener can capture the group for
                        // that row.
                        final GroupTalkVO groupVO = detail.groupList.get(i);
                        View view = View.inflate(ContactsDetailActivity.this, R.layout.item_teacherdetail_groupchat, null);
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // 调到群聊详情
                                if (isLogin()) {
                                    // A group with no Hx group id opens nothing even for a
                                    // logged-in user.
                                    if (groupVO != null && !StringUtil.isEmpty(groupVO.HxGroupid)) {
                                        IntentNavigator.openGroupDetail(ContactsDetailActivity.this, groupVO.HxGroupid);
                                    }
                                } else {
                                    redirectToLoginInput();
                                }

                            }
                        });
                        RoundAngleImageView iv_icon = (RoundAngleImageView) view
                                .findViewById(R.id.iv_groupIcon);
                        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
                        TextView tv_member = (TextView) view.findViewById(R.id.tv_member);

                        imgLoader.displayImage(groupVO.groupHeadPic, iv_icon, R.drawable.default_avatar, null);
                        tv_title.setText(groupVO.groupName);
                        tv_message.setText("消息：" + "今日" + groupVO.messageCount + "条");
                        tv_member.setText("成员：" + groupVO.userCount + "人");
                        ll_groupchatContainer.addView(view);
                    }
                    //绑定动态
                    bindDynamic();
                }
            });
            // The stub is replaced by its layout once inflated, so this branch can run only once
            // per screen.
            vs_groupChat.inflate();
        }
    }

    public void showEmptyGroupChat() {
        ViewStub vs_emptyDynamic = (ViewStub) findViewById(R.id.vs_emptyGroupChat);
        // Attached before inflate so the dynamic section is still bound when there are no group
        // chats.
        vs_emptyDynamic.setOnInflateListener(new ViewStub.OnInflateListener() {

            @Override
            public void onInflate(ViewStub arg0, View arg1) {

                //空页面，显示动态页
                bindDynamic();
            }
        });
        View emptyDynamic = vs_emptyDynamic.inflate();
        // Forces the placeholder to full width and 200 dp high, whatever size the stub layout
        // declares.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                DimenUtil.dpToPx(this, 200));
        emptyDynamic.setLayoutParams(lp);
    }


    /**
     * 请求点赞接口
     */
    public void requestThreadUp(long tid, int isUp) {
        Bundle bundleParams;
        String url;
        NetworkRequest request;
        try {
            showProgressBar();
            request = new NetworkRequest(this);
            bundleParams = getParamsBundle();
            bundleParams.putLong("json_prefixthreadID", tid);
            bundleParams.putInt("json_prefixisUp", isUp);
            url = host + "/v3/find/savethreadup";
            request.post(url, 3, bundleParams, null, getDefaultNetworkHandler());
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }


    public void bindDynamic() {
        // With no threads, only the empty placeholder is shown and dynamicVO keeps its earlier
        // value.
        if (detail.threadList == null || detail.threadList.isEmpty()) {//添加空页
            showEmptyDynamic();
        } else {//若有动态数据，则显示动态
            // Only the first thread of the list is shown on this page.
            dynamicVO = detail.threadList.get(0);
            ViewStub vs_dynamic = (ViewStub) findViewById(R.id.vs_dynamic);
            vs_dynamic.setOnInflateListener(new ViewStub.OnInflateListener() {

                @Override
                public void onInflate(ViewStub stub, View inflated) {

                    RelativeLayout rl_dynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);
                    rl_dynamic.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Tapping the section opens the contact's full dynamics list; the
                            // final argument is 1.
                            IntentNavigator.openTeacherDynamic(ContactsDetailActivity.this, contactId, detail.userName, 1);
                        }
                    });
                    View ll_contact = findViewById(R.id.ll_contact);
                    ll_contact.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // This area and the comment count both open the same thread detail for
                            // dynamicVO.threadID.
                            IntentNavigator.openHoneyDetail(hostActivity, contactId, dynamicVO.threadID);
                        }
                    });
                    dynamicImgLayout = (AutoLineBreakLayout) findViewById(R.id.dynamicImg);

                    ImageView view = (ImageView) findViewById(R.id.iv_arrowDynamic);
                    RoundAngleImageView iv_icon = (RoundAngleImageView) findViewById(R.id.iv_dynamicIcon);
                    TextView tv_teacherName = (TextView) findViewById(R.id.tv_teacherName);
                    TextView tv_type = (TextView) findViewById(R.id.tv_type);
                    TextView tv_time_topic = (TextView) findViewById(R.id.tv_time_topic);
                    TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
                    upCountView = (TextView) findViewById(R.id.tv_upCount);
                    upCountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // 点赞
                            if (isLogin()) {
                                // Chooses the opposite of the current state: liked (1) sends 0,
                                // not liked (0) sends 1; any other isUped value leaves upFlag
                                // unchanged.
                                if (dynamicVO.isUped == 1) {
                                    upFlag = 0;
                                } else if (dynamicVO.isUped == 0) {
                                    upFlag = 1;
                                }

                                requestThreadUp(dynamicVO.threadID, upFlag);
                            } else {
                                redirectToLoginInput();
                            }

                        }
                    });
                    TextView tv_messageCount = (TextView) findViewById(R.id.tv_messageCount);
                    // 点击评论
                    tv_messageCount.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            IntentNavigator.openHoneyDetail(hostActivity, contactId, dynamicVO.threadID);
                        }
                    });

                    imgLoader.displayImage(detail.userHeadPic, iv_icon, R.drawable.default_avatar, null);
                    tv_teacherName.setText(detail.userName);
                    tv_type.setText(detail.callName + "  " + detail.grade);
                    tv_time_topic.setText(dynamicVO.threadDate + " " + dynamicVO.threadTime);
                    tv_desc.setText(dynamicVO.content);
                    upCountView.setText(String.valueOf(dynamicVO.upCount));
                    tv_messageCount.setText(String.valueOf(dynamicVO.commentCount));

                    iv_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // The image strip is built from the first thread; a tap on a picture opens
                    // PhotoViewActivity with all URLs and the index tapped.
                    TripleImageView tripleImageView = new TripleImageView(hostActivity, dynamicVO,
                            new TripleImageView.OnPicClickListener() {
                                @Override
                                public void onPicClick(ArrayList<String> urlList, int picPosition) {
                                    Intent intent = new Intent();
                                    intent.setClass(hostActivity, PhotoViewActivity.class);
                                    intent.putStringArrayListExtra("imgUrlList", urlList);
                                    intent.putExtra("selectIndex", picPosition);
                                    intent.putExtra("isSimpleShow", false);
                                    hostActivity.startActivity(intent);
                                }
                            });
                    AutoLineBreakLayout.LabelLayoutParams lp = new AutoLineBreakLayout.LabelLayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0);
                    dynamicImgLayout.addView(tripleImageView, lp);
                }
            });
            vs_dynamic.inflate();
        }
    }

    public void showEmptyDynamic() {
        ViewStub vs_emptyDynamic = (ViewStub) findViewById(R.id.vs_emptyDynamic);
        // No inflate listener is set here, so nothing else is bound after the empty dynamic
        // placeholder.
        View emptyDynamic = vs_emptyDynamic.inflate();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                DimenUtil.dpToPx(this, 200));
        emptyDynamic.setLayoutParams(lp);
    }
}
