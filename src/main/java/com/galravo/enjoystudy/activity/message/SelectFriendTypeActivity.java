/*
 * Shows how many users the current user follows and how many fans they have, and each row opens
 * the contact picker for that list, passing on share mode and the group id. onCreate reads the
 * extras, and initViews requests the counts with flag 0. updateUi then writes both counts into the
 * labels, for example "我关注的 ( 5 )". Each click handler opens the picker and then finishes this
 * screen, so going back from the picker skips it.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

public class SelectFriendTypeActivity extends BaseActivity {

    private TextView attentionText;//我关注的
    private TextView fansText;//我的粉丝

    private boolean isShare = false;//true 团队回馈分享链接要做的特殊操作，不需要选中功能
    private long groupId ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectfriendtype);

        isShare = getIntent().getBooleanExtra("isShare", false);
        // The field starts at 0, so a missing extra leaves groupId at 0.
        groupId = getIntent().getLongExtra("groupId",groupId);

        initViews();
    }

    private void initViews() {
        setNaviHeadTitle("选择联系人");
        attentionText = (TextView) findViewById(R.id.tv_attentation);
        fansText = (TextView) findViewById(R.id.tv_fans);

        loadStats(0);
    }

    protected void loadStats(int requestType){
        NetworkRequest request = new NetworkRequest(this);

        Bundle bundle = getParamsBundle();

        Handler handler = getDefaultNetworkHandler();

        switch (requestType) {
            case 0:
                final String url = host + "/v3/message/contactsstat";
                // Caching is off, so the counts are always fetched fresh.
                request.setCacheEnabled(false);
                request.get(url, 0, bundle,null, handler);
                break;
        }
    }


    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);

        // The flag is not checked, so every reply is parsed as counts; a status other than 200
        // leaves the labels as they are.
        try {
            JSONObject json = new JSONObject(jsonResult);
            if(json.optInt("status") == 200){
                JSONObject dataJson = json.optJSONObject("data");

                int followCount = dataJson.optInt("followCount");
                int fansCount = dataJson.optInt("fansCount");

                attentionText.setText("我关注的 ( " + followCount + " )");
                fansText.setText("我的粉丝 ( " + fansCount +" )");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAttentationClick(View v) {
        // The second argument is 0 for the followed list and 1 for the fans list.
        IntentNavigator.openSelectContacts(this,0,isShare,groupId);
        finish();
    }

    public void onFansClick(View v) {
        IntentNavigator.openSelectContacts(this,1,isShare,groupId);
        finish();
    }

}
