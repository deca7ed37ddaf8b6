/*
 * Shows the user's group chats from the grouplist endpoint and reloads them whenever an
 * action_exitgroup broadcast arrives. onCreate registers the receiver, builds the adapter over the
 * groups list and calls loadGroups, and onDestroy unregisters the receiver. updateUi handles flag
 * 0 by replacing the list with the parsed groups and showing or hiding the empty view. For any
 * other flag it flips isShow on the group whose id matches the json_prefixgroupID request
 * parameter. Tapping a row opens that group's chat.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GroupListAdapter;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

public class MyGroupListActivity extends BaseActivity implements View.OnClickListener{


    private PullListView listView;
    private GroupListAdapter adapter;
    /**
     * Shared with the adapter; updateUi changes its contents in place and never replaces the list
     * object.
     */
    private ArrayList<GroupVO> groups;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroup_list);

        IntentFilter updateGroupInfoIntentFilter = new IntentFilter("action_exitgroup");
        // exitReceiver is a field initializer, so it already exists when onCreate registers it
        // here.
        registerReceiver(exitReceiver, updateGroupInfoIntentFilter);

        initViews();

        loadGroups();
    }

    BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the whole list on exit, so a group the user has left disappears.
            if (intent != null && "action_exitgroup".equals(intent.getAction())){
                loadGroups();
            }
        }
    };

    private void initViews() {

        setNaviHeadTitle("群聊");



        groups = new ArrayList<GroupVO>();

        listView = (PullListView)findViewById(R.id.listview);
        // The adapter is handed this same list, which is why updateUi clears and refills it
        // instead of assigning a new one.
        adapter = new GroupListAdapter(this, listView, groups);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GroupVO gvo = (GroupVO)parent.getItemAtPosition(position);
                if (gvo != null) {
                    // Both ids are needed to open the chat: the numeric group id as a String and
                    // the hxGroupID from the server.
                    IntentNavigator.openHxGroupChat(MyGroupListActivity.this, ""+gvo.groupId, gvo.hxGroupID);
                }
            }
        });

    }

    /**
     * 加载列表数据
     */
    protected void loadGroups() {
        showProgressBar();
        NetworkRequest request = new NetworkRequest(this);
        String url = host + "/v3/message/grouplist";
        Bundle requestParam = getParamsBundle();
        request.get(url, 0, requestParam, null, getDefaultNetworkHandler());
    }


    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle params, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, params, jsonResult, fromCache);
        hideProgressBar();

        // 0 is the flag loadGroups passes, marking a full list load.
        if (flag == 0) {
            try {
                JSONObject json = new JSONObject(jsonResult);
                if (json.optInt("status") == 200) {
                    // Groups are parsed into a separate list first, so a JSONException partway
                    // through leaves the shown groups untouched.
                    ArrayList<GroupVO> parsed = new ArrayList<GroupVO>();
                    JSONObject data = json.getJSONObject("data");
                    JSONArray jsonList = data.getJSONArray("groupList");
                    int len = jsonList.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonItem = jsonList.getJSONObject(i);
                        GroupVO gvo = new GroupVO();
                        // The long id is stored as text, e.g. 42 becomes "42"; the toggle branch
                        // parses it back with Long.parseLong.
                        gvo.groupId = "" + jsonItem.getLong("groupID");
                        gvo.groupName = jsonItem.getString("groupName");
                        gvo.groupImg = jsonItem.getString("groupHeadPic");
                        gvo.userCount = jsonItem.getInt("userCount");
                        gvo.hxGroupID = jsonItem.getString("hxGroupid");
                        // Only the value 1 counts as true; 0 or any other number gives false.
                        gvo.isOwner = jsonItem.getInt("isOwner") == 1;
                        gvo.isShow = jsonItem.getInt("isShow") == 1;
                        parsed.add(gvo);
                    }
                    groups.clear();
                    groups.addAll(parsed);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(json.optString("message"));
                }

                // This runs after a non-200 reply too, so the empty view then follows the previous
                // list.
                if (groups != null && groups.size() > 0) {
                    findViewById(R.id.empty).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            try {
                JSONObject json = new JSONObject(jsonResult);
                if (json.optInt("status") == 200) {
                    // Bundle.getLong returns 0 when the key is absent, which would then match only
                    // a group with id 0.
                    long gid = params.getLong("json_prefixgroupID");
                    for (int i = 0; i < groups.size(); i++) {
                        // Only the first matching group is flipped, then the loop stops.
                        if (Long.parseLong( groups.get(i).groupId) == gid) {
                            groups.get(i).isShow = !groups.get(i).isShow;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onDestroy() {
        if (exitReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the failure is
            // caught and logged and super.onDestroy still runs.
            try {
                unregisterReceiver(exitReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
