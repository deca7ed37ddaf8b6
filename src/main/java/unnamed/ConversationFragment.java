/*
 * Lists the user's chat conversations from the EMChatManager singleton, with pinned conversations
 * shown first. loadConversations drops group messages that ChatHelper marks as not for this user,
 * then skips empty conversations and sorts the rest. Pinned user names are kept as one
 * colon-joined string under "toTopId" in PrefsStore; the context menu pins, unpins or deletes a
 * conversation. refreshAdapter refills the shared conversations list and runs on activity
 * creation, resume, new-message broadcasts, pull-to-refresh and each menu action. The adapter is
 * built once, and later refreshes only hand it the list and notify it.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.message.NewChatEntryActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表
 */
public class ConversationFragment extends NaviBarFragment implements
		AdapterView.OnItemClickListener, PullListView.PullListListener {

	private PullListView conversationListView;
	private ConversationAdapter adapter;
	private ArrayList<EMConversation> conversations;

	private MessageReceiver messageReceiver;
	private String[] toTopIds;

	/**
	 * On a new-message broadcast, this updates the unread badge if the host is a
	 * MainFrameTabActivity; a failed cast is caught, so the list is refreshed either way.
	 */
	class MessageReceiver extends BroadcastReceiver {
		private MessageReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				MainFrameTabActivity mainActivity = (MainFrameTabActivity) activity;
				mainActivity.onUnreadMessagesChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			refreshAdapter();
		}
	}

	@Override
	public void onDestroy() {
		// The receiver exists only after onActivityCreated has run, so it is unregistered only if
		// it was created.
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// refreshAdapter runs before initViews so the adapter exists when initViews sets it on the
		// list.
		refreshAdapter();
		initViews();
		registerMessageReceiver();
	}

	private void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 4 places this receiver among others for the same action when the broadcast is
		// delivered as ordered.
		intentFilter.setPriority(4);
		getActivity().registerReceiver(messageReceiver, intentFilter);
	}

	private void initViews() {
		setNaviTitle("消息");
		setRightBtnText("发起聊天");
		hideLeftBtn();
		conversationListView = (PullListView) getView().findViewById(R.id.lv);
		conversationListView.setAdapter(adapter);
		conversationListView.setPullLoadEnable(true);
		conversationListView.supportAutoLoad(false);
		conversationListView.setPullRefreshEnable(true);
		conversationListView.setPullListViewListener(this);
		conversationListView.setOnItemClickListener(this);
		setListView(conversationListView);
		registerForContextMenu(conversationListView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The position is reduced by 1 on the assumption that the list has one header row above
		// the first conversation.
		EMConversation toTopUser = (EMConversation) adapter
				.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1);
		String idString = PrefsStore.getCircleValue(getActivity(), "toTopId");
		if (!TextUtils.isEmpty(idString)) {
			toTopIds = idString.split(":");
		} else {
			toTopIds = null;
		}
		ConnectVO connectVO = DbUtils.getConnect(getActivity(),
				toTopUser.getUserName());
		// There are four possible menus: not pinned or already pinned, each with a variant for
		// contacts whose userType is 3.
		if (indexOfId(toTopIds, toTopUser.getUserName()) == -1) {
			if (connectVO != null && connectVO.userType == 3) {
				getActivity().getMenuInflater().inflate(
						R.menu.history_msg_undelete_top, menu);
			} else {
				getActivity().getMenuInflater().inflate(
						R.menu.history_msg_top, menu);
			}
		} else {
			if (connectVO != null && connectVO.userType == 3) {
				getActivity().getMenuInflater().inflate(
						R.menu.history_msg_undelete_top_already, menu);
			} else {
				getActivity().getMenuInflater().inflate(
						R.menu.history_msg_top_already, menu);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isHandled = false;
		// Delete is handled fully here and returns true without passing to super. Pin and unpin
		// fall through to super's result.
		if (item.getItemId() == R.id.delete) {
			EMConversation tobeDeleteUser = (EMConversation) adapter
					.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position
							- 1);
			deleteConversation(tobeDeleteUser);
			refreshAdapter();
			isHandled = true;
		} else {
			if (item.getItemId() == R.id.toTop) {
				// toTop
				EMConversation toTopUser = (EMConversation) adapter
						.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position
								- 1);
				String idString = PrefsStore.getCircleValue(getActivity(),
						"toTopId");
				if (!TextUtils.isEmpty(idString)) {
					// Pinning appends the name to the stored string; for example, "a" plus "b"
					// becomes "a:b".
					PrefsStore.setCircleValue(getActivity(), "toTopId", idString
							+ ":" + toTopUser.getUserName());
				} else {
					PrefsStore.setCircleValue(getActivity(), "toTopId",
							toTopUser.getUserName());
				}
				refreshAdapter();

			} else if (item.getItemId() == R.id.toTopCancel) {
				// toTopCancel
				EMConversation toTopUser = (EMConversation) adapter
						.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position
								- 1);
				String idString = PrefsStore.getCircleValue(getActivity(),
						"toTopId");
				// Unpinning removes ":name" if present, otherwise the bare name. With "a:b",
				// unpinning b leaves "a", while unpinning a leaves ":b". The split then yields
				// ["", "b"], which indexOfId still matches.
				if (idString.contains(":" + toTopUser.getUserName())) {
					idString = idString.replaceAll(":" + toTopUser.getUserName(),
							"");
				} else {
					idString = idString.replaceAll(toTopUser.getUserName(), "");
				}
				PrefsStore.setCircleValue(getActivity(), "toTopId", idString);
				refreshAdapter();
			}
			isHandled = super.onContextItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * The conversation is removed from the chat store, from the invite-message table and from the
	 * adapter's list. The caller then rebuilds the list anyway.
	 */
	private void deleteConversation(EMConversation tobeDeleteUser) {
		boolean isGroup = tobeDeleteUser.isGroup();
		EMChatManager.getInstance().deleteConversation(
				tobeDeleteUser.getUserName(), isGroup);
		InviteMessageDao inviteMessgeDao = new InviteMessageDao(getActivity());
		inviteMessgeDao.deleteMessage(tobeDeleteUser.getUserName());
		adapter.conversations.remove(tobeDeleteUser);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAdapter();
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		Intent i = new Intent();
		i.setClass(activity, NewChatEntryActivity.class);
		startActivity(i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 with RESULT_OK triggers a redraw.
		if (requestCode == 101
				&& resultCode == Activity.RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}

	private void refreshAdapter() {
		updateConversationList();
		if (adapter == null) {
			adapter = new ConversationAdapter(activity, conversations,
					conversationListView, new ConversationAdapter.ConversationListener() {

						@Override
						public void onFetchUserInfo(String userId) {
							ChatHelper.loadContactInfo(activity, userId, 0,
									new ChatHelper.RequestOverCallback() {

										@Override
										public void onRequestOver(Object object) {
											adapter.notifyDataSetChanged();
										}
									});
						}

						@Override
						public void onFetchGroupInfo(String groupId) {
							ChatHelper.loadContactInfo(activity, groupId, 1,
									new ChatHelper.RequestOverCallback() {

										@Override
										public void onRequestOver(Object object) {
											adapter.notifyDataSetChanged();
										}
									});
						}
					});
		} else {
			// After the first call this is the same list object that updateConversationList
			// refilled in place.
			adapter.conversations = conversations;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list instance is reused (cleared and refilled) rather than replaced, so the adapter's
	 * reference always sees the current contents.
	 */
	private void updateConversationList() {
		if (conversations == null) {
			conversations = new ArrayList<EMConversation>();
		} else {
			conversations.clear();
		}
		conversations.addAll(loadConversations());
	}

	private ArrayList<EMConversation> loadConversations() {

		ArrayList<EMConversation> chatHistoryLists = new ArrayList<EMConversation>();
		try {
			Hashtable<String, EMConversation> conversations = EMChatManager
					.getInstance().getAllConversations();

			for (EMConversation conversation : conversations.values()) {
				if (conversation.isGroup())
					removeInvalidGroupMessages(conversation);
				// Group filtering runs first, so a group whose messages were all removed drops out
				// here as empty.
				if (conversation.getAllMessages().size() != 0) {
					chatHistoryLists.add(conversation);
				}
			}
			sortConversations(chatHistoryLists);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return chatHistoryLists;
	}

	/**
	 * Each message's "data" attribute is parsed into a MsgSelfDefineVO and removed when ChatHelper
	 * reports it is not for this user. Messages lacking the attribute or holding bad JSON are left
	 * in place.
	 */
	private void removeInvalidGroupMessages(EMConversation emConversation) {
		List<EMMessage> emMessages = emConversation.getAllMessages();
		for (int i = 0; i < emMessages.size(); i++)
			try {
				JSONObject jObject = new JSONObject(
						emMessages.get(i).getStringAttribute("data"));
				MsgSelfDefineVO msgVO = MsgSelfDefineVO
						.buildFromJson(jObject);
				if (ChatHelper.isMessageNotForMe(msgVO))
					emConversation.removeMessage(emMessages.get(i).getMsgId());
			} catch (EaseMobException e) {
			} catch (JSONException e) {
			}
	}

	/**
	 * Returns the array position of id, or -1 when id is empty, the array is null or there is no
	 * match.
	 */
	private int indexOfId(String[] ids, String id) {
		if (TextUtils.isEmpty(id) || ids == null) {
			return -1;
		}
		for (int i = 0; i < ids.length; i++) {
			if (id.equals(ids[i])) {
				return i;
			}
		}
		return -1;
	}

	private void sortConversations(List<EMConversation> chatHistoryLists) {
		// The pinned ids are read once here, before sorting, and the comparator uses this copy.
		String idString = PrefsStore.getCircleValue(getActivity(), "toTopId");
		if (!TextUtils.isEmpty(idString)) {
			toTopIds = idString.split(":");
		} else {
			toTopIds = null;
		}
		// 置顶的会话在前，其余按最后一条消息的时间倒序
		Collections.sort(chatHistoryLists, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation con1, EMConversation con2) {

				if (toTopIds != null && toTopIds.length > 0) {
					int one = indexOfId(toTopIds, con1.getUserName());
					int two = indexOfId(toTopIds, con2.getUserName());
					if (one == -1 && two != -1) {
						// con1较靠后
						return 1;
					} else if (one != -1 && two == -1) {
						// con2较靠后
						return -1;
					} else if (one != -1 && two != -1) {
						// When both are pinned, the higher index sorts first. With ids ["a","b"],
						// comparing a (0) to b (1) returns 1, so the most recently pinned, b, goes
						// on top.
						return one >= two ? -1 : 1;
					}
					// 出现都不在的情况
				}

				// When neither or both-equal cases fall through, the newer last message sorts
				// first: times 200 vs 100 return -1 for the 200 conversation.
				EMMessage lastMessage2 = con2.getLastMessage();
				EMMessage lastMessage1 = con1.getLastMessage();
				if (lastMessage2.getMsgTime() == lastMessage1.getMsgTime()) {
					return 0;
				} else if (lastMessage2.getMsgTime() < lastMessage1
						.getMsgTime()) {
					return -1;
				} else {
					return 1;
				}
			}

		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh first ensures a chat login and clears the adapter's pending info loads,
		// so contact info can be fetched again.
		ChatHelper.loginChatIfNeeded(activity);
		adapter.pendingLoadIds.clear();
		refreshAdapter();
		stopRefreshing();
	}

	@Override
	public void onLoadMore(int type) {
	}

	private void stopRefreshing() {
		// The stop calls are posted to the list's queue so they run after the current refresh
		// handling returns.
		conversationListView.post(new Runnable() {
			@Override
			public void run() {
				conversationListView.stopRefresh();
				conversationListView.stopLoadMore();
				conversationListView.setRefreshTime("刚刚");
				conversationListView.notifyLoadMore(false);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so the index maps into the adapter's conversation list; a tap
		// on a header gives a negative index and is ignored.
		int index = position - conversationListView.getHeaderViewsCount();
		if (index >= 0) {
			EMConversation vo = adapter.conversations.get(index);
			if (vo != null) {
				IntentNavigator.openConversation(activity, vo, -1);
			}
		}
	}
}
