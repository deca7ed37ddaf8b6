/*
 * Entry screen for starting a chat. Five rows open the followed list, the fans list, contact
 * search, the group list or group creation. Three labels show counts fetched from the contactsstat
 * endpoint. loadStats runs from onCreate and again on each action_exitgroup broadcast, so the
 * group count refreshes after the user leaves a group. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

/**
 * 发起聊天入口
 */
public class NewChatEntryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initViews; updateUi writes the three counts into them, so initViews has to run before
     * any reply arrives.
     */
    protected TextView followText, fansText, groupText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat_entry);

        IntentFilter updateGroupInfoIntentFilter = new IntentFilter("action_exitgroup");
        // Registered before the first load, so an exit broadcast during that load also triggers a
        // reload.
        registerReceiver(exitReceiver, updateGroupInfoIntentFilter);

        initViews();

        loadStats();
    }


    BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "action_exitgroup".equals(intent.getAction())){
                loadStats();
            }
        }
    };

    private void initViews() {
        setNaviHeadTitle("发起聊天");
        findViewById(R.id.llMyAttented).setOnClickListener(this);
        findViewById(R.id.llMyFans).setOnClickListener(this);
        findViewById(R.id.llNewFriend).setOnClickListener(this);
        findViewById(R.id.llSelectGroup).setOnClickListener(this);
        findViewById(R.id.llMewGroup).setOnClickListener(this);

        followText = (TextView)findViewById(R.id.tvMyAttented);
        fansText = (TextView)findViewById(R.id.tvMyFans);
        groupText = (TextView)findViewById(R.id.tvSelectGroup);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llMyAttented: {
                Intent i = new Intent();
                i.setClass(this, MyAttentedAndFansListActivity.class);
                // 0 makes MyAttentedAndFansListActivity request and title the followed list.
                i.putExtra("VIEW_TYPE", 0);
                startActivity(i);
            } break;

            case R.id.llMyFans: {
                Intent i = new Intent();
                i.setClass(this, MyAttentedAndFansListActivity.class);
                // 1 makes the same activity show the fans list instead.
                i.putExtra("VIEW_TYPE", 1);
                startActivity(i);
            } break;

            case R.id.llNewFriend: {
                Intent i = new Intent();
                i.setClass(this, NewContactsActivity.class);
                startActivity(i);
            } break;

            case R.id.llSelectGroup: {
                Intent i = new Intent();
                i.setClass(this, MyGroupListActivity.class);
                startActivity(i);
            } break;

            case R.id.llMewGroup: {
                // Group creation goes through IntentNavigator rather than a local Intent.
                IntentNavigator.openCreateGroupchat(this);
            } break;
        }

    }


    /**
     * 加载关注、粉丝和群聊数量
     */
    protected void loadStats() {

        showProgressBar();
        NetworkRequest request = new NetworkRequest(this);
        String url = host + "/v3/message/contactsstat";
        Bundle requestParam = getParamsBundle();
        request.get(url, 0, requestParam, null, getDefaultNetworkHandler());
    }


    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle params, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, params, jsonResult, fromCache);
        hideProgressBar();

        try {
            JSONObject json = new JSONObject(jsonResult);
            if (json.optInt("status") == 200) {
                // optJSONObject returns null when data is missing, and then the labels keep their
                // current text.
                JSONObject data = json.optJSONObject("data");
                if (data != null) {

                    // Missing counts read as 0; e.g. followCount 12 turns the first label into its
                    // title followed by （12）.
                    int followCount = data.optInt("followCount");
                    int fansCount = data.optInt("fansCount");
                    int groupCount = data.optInt("groupCount");

                    followText.setText(String.format("我关注的（%d）", followCount));
                    fansText.setText(String.format("我的粉丝（%d）", fansCount));
                    groupText.setText(String.format("选择一个群聊（%d）", groupCount));

                }
            } else {
                // A non-200 status shows the server message and leaves the counts as they were.
                showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        if (exitReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws, so the error is caught
                // and teardown continues.
                unregisterReceiver(exitReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
