package com.galravo.enjoystudy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.fragment.MineFragment;

import unnamed.ConversationFragment;
import unnamed.HoneyHomeFragment;
import unnamed.PrefsStore;
import unnamed.TeacherTabFragment;

/**
 * 主界面：底部四个标签（老师、消息、疯觅、我），消息标签显示未读数，我的标签显示优惠码提示
 */
public class MainFrameTabActivity extends BaseActivity implements View.OnClickListener {
	/** 我的页面点过优惠码后发出，清空“我”标签上的提示 */
	public static final String COUPON_CLICK_ACTION = "com.galravo.enjoystudy.action.COUPON_CLICK";
	/** 打开聊天时发出，刷新未读消息数 */
	public static final String READ_MESSAGE_ACTION = "com.galravo.enjoystudy.action.READ_MESSAGE";

	private Fragment[] fragments;
	private View[] tabItems;
	private int currentTab = -1;
	private TextView newsRoundTxt;
	private TextView mineRoundTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_frame);
		newsRoundTxt = (TextView) findViewById(R.id.main_tab_newsRoundTxt);
		mineRoundTxt = (TextView) findViewById(R.id.main_tab_mineRoundTxt);
		tabItems = new View[]{findViewById(R.id.tabitem1), findViewById(R.id.tabitem2),
				findViewById(R.id.tabitem3), findViewById(R.id.tabitem4)};
		for (View tab : tabItems) {
			tab.setOnClickListener(this);
		}

		// 四个标签页一次加入，切换时只显示/隐藏，各页的状态和广播接收保留
		fragments = new Fragment[]{TeacherTabFragment.newInstance(false), new ConversationFragment(),
				new HoneyHomeFragment(), new MineFragment()};
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			transaction.add(R.id.flContent, fragment);
			transaction.hide(fragment);
		}
		transaction.commit();
		selectTab(0);

		IntentFilter filter = new IntentFilter();
		filter.addAction(COUPON_CLICK_ACTION);
		filter.addAction(READ_MESSAGE_ACTION);
		registerReceiver(tabReceiver, filter);
		onUnreadMessagesChanged();
		mineRoundTxt.setVisibility(PrefsStore.isCouponClicked(this) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabItems.length; i++) {
			if (tabItems[i] == v) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			transaction.hide(fragments[currentTab]);
		}
		transaction.show(fragments[index]);
		transaction.commit();
		for (int i = 0; i < tabItems.length; i++) {
			tabItems[i].setSelected(i == index);
		}
		currentTab = index;
	}

	/**
	 * 新消息到达或读过消息后调用：消息标签显示所有会话的未读数之和
	 */
	public void onUnreadMessagesChanged() {
		int count = 0;
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		if (count > 0) {
			newsRoundTxt.setText(count > 99 ? "99+" : String.valueOf(count));
			newsRoundTxt.setVisibility(View.VISIBLE);
		} else {
			newsRoundTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * 聊天等页面由 IntentNavigator 以本 Activity 启动，结果交给启动它的当前标签页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0 && currentTab >= 0) {
			fragments[currentTab].onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(tabReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (COUPON_CLICK_ACTION.equals(intent.getAction())) {
				mineRoundTxt.setVisibility(View.GONE);
			} else if (READ_MESSAGE_ACTION.equals(intent.getAction())) {
				onUnreadMessagesChanged();
			}
		}
	};
}
