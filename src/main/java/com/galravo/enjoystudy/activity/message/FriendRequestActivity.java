/*
 * Shows the friend-request messages stored through InviteMessageDao in a list with pulling and
 * auto-loading turned off. The messages are loaded before the list is set up because the adapter
 * is built on that list. Opening the screen resets the unread count of the new-friends chat entry.
 * The refresh and load-more callbacks are left empty.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.InviteMessage;
import com.galravo.enjoystudy.chat.User;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.List;

import unnamed.InviteMessageAdapter;
import unnamed.InviteMessageDao;

/**
 * 好友请求列表
 */
public class FriendRequestActivity extends BaseActivity implements PullListView.PullListener {
    private PullListView listView;
    private InviteMessageAdapter adapter;
    private List<InviteMessage> inviteMessages;
	private InviteMessageDao inviteMessageDao;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// Must run first, since initListView hands inviteMessages to the adapter.
		loadInviteMessages();
		initListView();
    }
    
    private void loadInviteMessages() {
		inviteMessageDao = new InviteMessageDao(this);
		inviteMessages = inviteMessageDao.getMessages();
	}
    
    private void initListView() {
		setNaviHeadTitle("好友请求");
		listView = (PullListView) findViewById(R.id.lv);
		// With pull-to-load, pull-to-refresh and auto-load all disabled, the empty onRefresh and
		// onLoadMore have nothing to handle.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.supportAutoLoad(false);
		listView.setPullListViewListener(this);
		setPullListView(listView);
		adapter = new InviteMessageAdapter(this, inviteMessages, listView);
		// the requests are now seen, so the new-friends entry (when the roster has one) is reset
		User newFriends = (User) MyApplication.getInstance().getChatUsers().get("item_new_friends");
		if (newFriends != null) newFriends.setUnreadCount(0);
		listView.setAdapter(adapter);
    }

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore(int type) {
		
	}

}
