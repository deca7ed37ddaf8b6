/*
 * Lets the user pick contacts from a list fetched from the server, in one of two modes: collecting
 * several contacts as avatar tags and broadcasting them back, or, in share mode, posting a group
 * card share for one tapped contact and opening a chat with the result. onCreate reads the extras,
 * then initViews requests the list. updateUi fills contacts and localData from the reply. Taps
 * arrive through the adapter's OnSelectListener, and picks made on the search screen come back
 * through onActivityResult into the same selectedContacts set. The flag given to each request (0
 * for the list, 1 for the share) picks the branch of updateUi that handles its reply.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.vo.GroupCardVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout.LabelLayoutParams;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContactSelectAdapter;
import unnamed.DimenUtil;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

public class SelectContactsActivity extends BaseActivity {
    private AutoLineBreakLayout selectedContainer;
    private ListView contactListView;
    /**
     * Mixes first-character header strings with ContactsVO entries in server order (for example
     * "A", contact, contact, "B", contact) and is handed whole to the search screen.
     */
    private ArrayList<Object> localData;
    /**
     * Being a TreeSet, it orders and dedupes contacts by their natural ordering, so contains and
     * remove depend on ContactsVO's compareTo, not on equals.
     */
    private TreeSet<ContactsVO> selectedContacts;
    private ArrayList<ContactsVO> contacts;
    private ContactSelectAdapter contactsAdapter;
    private boolean isShare = false;//true 团队回馈分享链接要做的特殊操作，不需要选中功能
    private long groupId;
    /**
     * Set when a share request is sent, so that the flag 1 reply knows whose chat to open; a later
     * tap overwrites it.
     */
    private ContactsVO pendingContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);

        isShare = getIntent().getBooleanExtra("isShare", false);
        // Falls back to 0 when the extra is absent; it is only used in share mode.
        groupId = getIntent().getLongExtra("groupId",0);

        initViews();
        setListeners();
    }

    private void initViews() {
        localData=new ArrayList<Object>();
        selectedContacts=new TreeSet<ContactsVO>();
        setNaviHeadTitle("选择联系人");
        // The button label carries the number of selected contacts.
        setNaviRightButton("完成( 0 )");
        selectedContainer = (AutoLineBreakLayout) findViewById(R.id.albl);
        contactListView = (ListView) this.findViewById(R.id.lv);

        contacts = new ArrayList<>();
        // The adapter gets this same list, so rows appended in updateUi appear after
        // notifyDataSetChanged.
        contactsAdapter = new ContactSelectAdapter(this, contacts, contactListView);
        contactListView.setAdapter(contactsAdapter);

        // 0 is the only request type that loadContactList handles.
        loadContactList(0);
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        // The broadcast is limited to this app's package and carries the whole selected set as a
        // Serializable extra.
        sendBroadcast(new Intent(
                "intent.action.receive.contactsdata").putExtra("contacts", selectedContacts)
                .setPackage(getPackageName()));
        finish();
    }

    private void setListeners() {
        contactsAdapter.setListener(new ContactSelectAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position, boolean[] selectStatus) {
                // In share mode a tap does not toggle anything; it shares straight to that single
                // contact.
                if (isShare){
                    pendingContact = contacts.get(position);
                    List<Long>ids = new ArrayList<Long>();
                    ids.add(contacts.get(position).contactsId);

                    sendGroupCardShare(groupId,ids);
                }else {
                    // selectStatus is the adapter's array, flipped in place: if position 3 goes
                    // from false to true, a tag tagged 3 is added and the contact joins the set.
                    selectStatus[position] = !selectStatus[position];

                    if (!selectStatus[position]) {
                        // Tags are found by the Integer position that addContactTag stored on
                        // them.
                        View view = selectedContainer.findViewWithTag(position);

                        if (view != null)
                            selectedContainer.removeView(view);

                        selectedContacts.remove(contacts.get(position));
                    } else {
                        addContactTag(position, contacts.get(position));
                        selectedContacts.add(contacts.get(position));
                    }

                    setNaviRightButton("完成 ( " + selectedContacts.size() + " )");
                    contactsAdapter.notifyDataSetChanged();
                }
            }
        });

        findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent contactsSearch=new Intent(SelectContactsActivity.this,ContactsSearchActivity.class);
                contactsSearch.putExtra("local_data", localData);
                contactsSearch.putExtra("from_type", 1);
                // The reply comes back to onActivityResult, which does not check the request code.
                startActivityForResult(contactsSearch, 0);
            }
        });
    }

    public void sendGroupCardShare( long groupId, List<Long> ids){

        showProgressBar();
        try {
            NetworkRequest request = new NetworkRequest(this);
            Bundle bundle = getParamsBundle();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupID",groupId);
            JSONArray jsonArray = new JSONArray();
            // A null or empty id list sends an empty userids array.
            if (ids != null && ids.size() > 0){
                for (int i = 0; i < ids.size(); i++){
                    // Each id is sent as a string, so 42 becomes "42".
                    jsonArray.put(i, "" + String.valueOf(ids.get(i)));
                }
            }
            jsonObject.put("userids",jsonArray);
            jsonObject.put("type",1);

            bundle.putString("json_post_body", jsonObject.toString());

            final String url = host + "/v3/message/savegroupcardshare";

            Handler handler = getDefaultNetworkHandler();

            // Flag 1 sends the reply to the share branch of updateUi.
            request.post(url, 1, bundle,null, handler);

        } catch (Exception e) {
            // The progress bar is hidden here only when building the request throws; otherwise
            // updateUi hides it.
            hideProgressBar();
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returned Intent is handled, whatever the result code.
        if (data != null) {
            ContactsVO userVO = (ContactsVO) data.getSerializableExtra("cvo");

            // A contact that is already selected is ignored: it gets no second tag and no row
            // update.
            if (!selectedContacts.contains(userVO)) {
                selectedContacts.add(userVO);
                setNaviRightButton("完成( " + selectedContacts.size() + " )");
                // The tag uses the contact's index in contacts, which is -1 when indexOf finds no
                // equal entry.
                addContactTag(contacts.indexOf(userVO), userVO);
            } else {
                return;
            }

            // Marks the matching row as selected so the list agrees with the tags, and stops at
            // the first match.
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).equals(userVO)) {
                    contactsAdapter.getSelected()[i] = true;
                    contactsAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private void addContactTag(int position, ContactsVO userVO) {
        final int space = DimenUtil.dpToPx(this, 12);
        // This fits seven avatars with eight gaps per row: on a 1080px screen with a 36px gap,
        // (1080 - 288) / 7 = 113px.
        final int width = (mScreenWidth - space * 8) / 7;

        final View view = View.inflate(this, R.layout.item_imageview, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);

        LabelLayoutParams lp = new AutoLineBreakLayout.LabelLayoutParams(
                width, width, space, space);

        AsyncImgLoadEngine.getInstance(this).displayResource(userVO.userHeadPic, iv, R.drawable.default_avatar, null);

        view.setLayoutParams(lp);
        // The tag lets onSelect find and remove this view when the row is deselected.
        view.setTag(position);

        selectedContainer.addView(view, lp);
    }

    protected void loadContactList( int requestType){
        NetworkRequest request = new NetworkRequest(this);

        Bundle bundle = getParamsBundle();

        Handler handler = getDefaultNetworkHandler();

        switch (requestType) {
            case 0:
                // The contactsType extra is sent as a string "type" parameter and defaults to "0".
                bundle.putString("type", String.valueOf(getIntent().getIntExtra("contactsType", 0)));
                final String url = host + "/v3/message/contactslist";
                // Caching is off, so each open fetches a fresh list.
                request.setCacheEnabled(false);
                request.get(url, 0, bundle,null, handler);
                break;
        }
    }


    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);

        // Runs for both flags, so both the list load and the share end the progress display.
        hideProgressBar();

        if(flag ==0){
            try {
                JSONObject json = new JSONObject(jsonResult);
                if(json.optInt("status") == 200) {
                    // Expects data.charList, where each group has a firstChar and a contactsList;
                    // each contact is built with the group's character in upper case.
                    JSONArray charArray = json.optJSONObject("data").optJSONArray("charList");
                    for(int i = 0;i<charArray.length();i++){
                        JSONObject charJson = charArray.optJSONObject(i);
                        String firstChar = charJson.optString("firstChar");
                        // Each header string goes in before its contacts, which keeps the grouping
                        // in localData.
                        localData.add(firstChar);
                        JSONArray contactsArray = charJson.optJSONArray("contactsList");
                        for(int k = 0;k < contactsArray.length();k++){
                            ContactsVO contactsVO =  ContactsVO.buildFromJson(contactsArray.optJSONObject(k),firstChar.toUpperCase());
                            contacts.add(contactsVO);
                            localData.add(contactsVO);
                        }
                    }
                    // Gets the final count only after every group has been appended.
                    contactsAdapter.setSelected(contacts.size());
                    contactsAdapter.notifyDataSetChanged();
                }else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (flag == 1){ // 群名片分享结果
            try {
                JSONObject json = new JSONObject(jsonResult);

                if(json.optInt("status") == 200) {
                    // Only a share sent from a tap in share mode sets pendingContact.
                    if (pendingContact != null) {
                        JSONObject jsonObject = json.optJSONObject("systemMessage");
                        if (jsonObject != null){
                            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                            GroupCardVO groupCardVO = null;
                            if (jsonObject2 != null)
                               groupCardVO =  GroupCardVO.buildBeanFromJson(jsonObject2);
                            // Opens the chat with the contact's id as a string and its name; if
                            // systemMessage or its data is missing, nothing opens.
                            if (groupCardVO != null)
                            IntentNavigator.openChatWithGroupCard(this,pendingContact.contactsId + "",pendingContact.userName,-1,groupCardVO);

                        }
                    }

                }else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
