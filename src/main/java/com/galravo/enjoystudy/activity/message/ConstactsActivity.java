/*
 * Shows the signed-in user's chat contacts as a list. onCreate runs loadData before initViews so
 * the contacts list exists before the adapter is built on it. loadContacts copies users from the
 * application's chat-user map, skips blacklisted names and the two special keys, and sorts the
 * rest by username. It then puts the special entries back at the top. Tapping a row opens
 * ContactsDetailActivity with the row's username as a numeric contactId.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMContactManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.UserListAdapter;

public class ConstactsActivity extends BaseActivity {

    /** 联系人列表 */
    private ArrayList<User> contacts;
    /** 黑名单列表 */
    private List<String> blackList;
    protected UserListAdapter adapter;
    private ListView listView;
    private RelativeLayout searchLayout;
    private RelativeLayout searchLayout2;
    private EditText searchEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must run before initViews: initListView hands the contacts list to the adapter, so the
        // list has to be created and filled first.
        loadData();
        initViews();
        setListeners();
    }

    protected int getLayoutId() {
        return R.layout.activity_constacts;
    }

    protected void initViews() {
        initNavi();
        findSearchViews();
        initListView();
        // The header goes in after the adapter is set, so it sits at list position 0 and every
        // contact row is shifted down by one.
        addHeaderView();
    }

    protected void addHeaderView() {
        View headerView = View.inflate(this, R.layout.contacts_headerview, null);
        // The header is added with no data object, so getItemAtPosition returns null for it; the
        // null check in the click listener relies on this.
        listView.addHeaderView(headerView);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv);
        adapter = new UserListAdapter(this, contacts);
        listView.setAdapter(adapter);
    }

    protected void findSearchViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchLayout2 = (RelativeLayout) findViewById(R.id.rl_search2);
        searchEditText = (EditText) findViewById(R.id.et_search);
    }

    protected void initNavi() {
        setNaviHeadTitle("联系人");
        setNaviRightButton("添加");
    }

    protected void loadData() {

        // Must be assigned before loadContacts runs, because the filter calls blackList.contains
        // for every map key.
        blackList = EMContactManager.getInstance().getBlackListUsernames();
        contacts = new ArrayList<User>();
        loadContacts();
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView's position already counts the header, so the header tap arrives
                // here as null rather than as a User.
                User user = (User) parent.getItemAtPosition(position);
                if (user == null) {
                    return;
                }
                Intent constactsDetail = new Intent(ConstactsActivity.this, ContactsDetailActivity.class);
                constactsDetail.putExtra("isFriend", true);
                // The username is parsed as a long, so a non-numeric username throws
                // NumberFormatException here instead of opening the detail page.
                constactsDetail.putExtra("contactId", Long.parseLong(user.getUsername()));
                startActivity(constactsDetail);
            }
        });
        if (searchLayout != null) {
            searchLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void onFriendRequestClick(View v) {
        Intent friendRequest = new Intent(this, FriendRequestActivity.class);
        startActivity(friendRequest);
    }

    // 跳转到群聊选择页
    public void onAddGroupChatClick(View v) {
        Intent selectContacts = new Intent(this, SelectContactsActivity.class);
        startActivity(selectContacts);
    }

    public void onSystemMsgClick(View v) {
        showToast("系统消息");
    }

    public void onOnlineCustomerClick(View v) {
        showToast("在线客服");
    }

    @Override
    public void onRightNaviBtnClick(View v) {
    }

    /**
     * 从好友列表里获取contacts
     */
    private void loadContacts() {
        // Clearing first means calling this again rebuilds the list rather than appending
        // duplicates.
        contacts.clear();
        Map<String, User> users = MyApplication.getInstance().getChatUsers();
        if (users != null) {
            Iterator<Map.Entry<String, User>> itr = users.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, User> obj = itr.next();
                // 添加非黑名单
                if (!obj.getKey().equals("item_new_friends") && !obj.getKey().equals("item_groups")
                        && !blackList.contains(obj.getKey())) {
                    // Only entries that are not one of the two special keys and whose key is not
                    // in the blacklist reach the list that gets sorted.
                    contacts.add(obj.getValue());
                }
            }
            Collections.sort(contacts, new Comparator() {

                @Override
                public int compare(Object x0, Object x1) {
                    return compareByUsername((User) x0, (User) x1);
                }

                public int compareByUsername(User lhs, User rhs) {
                    // String.compareTo orders by UTF-16 code unit, so for example "Bob" sorts
                    // before "alice" and digits sort before letters.
                    return lhs.getUsername().compareTo(rhs.getUsername()); // 按照name排序
                }
            }); // 对用户按照字母升序排序

            if (users.get("item_groups") != null) { // 存在则放在顶部,不存在则忽略
                // Inserted at index 0 before the new-friends entry, so when both exist the final
                // order is new friends, groups, then the sorted contacts.
                contacts.add(0, users.get("item_groups"));
            }
            if (users.get("item_new_friends") != null) { // 存在则放在顶部,不存在则忽略
                contacts.add(0, users.get("item_new_friends"));
            }
        }
    }

}
