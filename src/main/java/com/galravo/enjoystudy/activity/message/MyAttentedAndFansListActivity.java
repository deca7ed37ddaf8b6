/*
 * Fetches a list of contacts grouped by first character and shows it, with the list type taken
 * from the VIEW_TYPE extra. onCreate builds the adapter over the shared items list and then calls
 * loadContacts, which sends the type to the contactslist endpoint. updateUi parses the reply into
 * String header entries, each followed by its ContactsVO rows, appends them to items and refreshes
 * the adapter. Tapping a contact row opens a chat with that contact, and onSearchClicked hands the
 * whole mixed list to ContactsSearchActivity.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContactMixedAdapter;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

public class MyAttentedAndFansListActivity extends BaseActivity {


    private PullListView listView;
    private ContactMixedAdapter adapter;
    /**
     * Holds both kinds of row: String headers and ContactsVO contacts, in display order.
     */
    private ArrayList<Object> items;
    /**
     * 0 for the followed list, any other value for the fans list; NewChatEntryActivity passes 0 or
     * 1.
     */
    private int viewType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constacts_base);

        // Must run before loadContacts, because the request reads viewType and updateUi fills
        // items and refreshes the adapter that are created here.
        initViews();

        loadContacts();
    }


    private void initViews() {

        // A missing extra defaults to 0, which selects the first title.
        viewType = getIntent().getIntExtra("VIEW_TYPE", 0);
        if (viewType == 0) {
            setNaviHeadTitle("我关注的");
        } else  {
            setNaviHeadTitle("我的粉丝");
        }

        items = new ArrayList<Object>();

        listView = (PullListView)findViewById(R.id.listview);

        // The adapter gets this same list object, so rows appended to items later appear once
        // notifyDataSetChanged is called.
        adapter = new ContactMixedAdapter(this, listView, items);

        listView.setAdapter(adapter);
        // Pull-to-refresh is off, so the list is loaded only by the request made in onCreate.
        listView.setPullRefreshEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object obj = parent.getItemAtPosition(position);
                // Header rows are Strings and fail the instanceof check, so tapping a header does
                // nothing.
                if (obj != null && obj instanceof ContactsVO) {
                    ContactsVO cvo = (ContactsVO) obj;
                    // The numeric id is turned into a String by concatenation, e.g. 1024 becomes
                    // "1024".
                    IntentNavigator.openChat(MyAttentedAndFansListActivity.this, ""+cvo.contactsId, cvo.userName, -1);

                }
            }
        });
    }

    /**
     * 加载列表数据
     */
    protected void loadContacts() {

        showProgressBar();
        NetworkRequest request = new NetworkRequest(this);
        String url = host + "/v3/message/contactslist";
        Bundle requestParam = getParamsBundle();
        // The type is sent as text, e.g. viewType 1 becomes "1".
        requestParam.putString("type", ""+viewType);
        request.get(url, 0, requestParam, null, getDefaultNetworkHandler());
    }


    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle params, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, params, jsonResult, fromCache);
        hideProgressBar();

        try {
            JSONObject json = new JSONObject(jsonResult);
            // On a non-200 status the list is left as is and the server message is shown. A
            // JSONException is logged, and any rows added before the failing item stay and are shown.
            if (json.optInt("status") == 200) {
                // getJSONObject and getJSONArray throw when the key is missing, which lands in the
                // catch below.
                JSONObject data = json.getJSONObject("data");
                JSONArray jsonList = data.getJSONArray("charList");
                int len = jsonList.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonItem = jsonList.getJSONObject(i);
                    String firstChar = jsonItem.getString("firstChar");
                    JSONArray contactsList = jsonItem.getJSONArray("contactsList");

                    // The header goes in before its contacts, so {firstChar:"A", contactsList:[x,
                    // y]} yields items "A", x, y.
                    items.add(firstChar);
                    for (int j = 0; j < contactsList.length(); j++) {
                        ContactsVO uio = new ContactsVO();
                        JSONObject jsonUser = contactsList.getJSONObject(j);
                        // The opt readers give 0 or "" for missing fields instead of throwing, so
                        // one incomplete contact does not stop the parse.
                        uio.contactsId = jsonUser.optLong("contactID");
                        uio.userHeadPic = jsonUser.optString("userHeadPic");
                        uio.userName = jsonUser.optString("userName");
                        uio.callName = jsonUser.optString("callName");
                        uio.school = jsonUser.optString("school");
                        uio.grade = jsonUser.optString("grade");
                        uio.firstChar = firstChar;

                        // items is never cleared in this method, so each successful reply adds to
                        // whatever the list already holds.
                        items.add(uio);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }

    }

    public void onSearchClicked(View v) {
            Intent i = new Intent();
            i.setClass(mApp, ContactsSearchActivity.class);
            // The mixed list is sent as it is, headers included.
            i.putExtra("local_data", items);
            startActivity(i);
    }


}
