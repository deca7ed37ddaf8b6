/*
 * Searches contacts by keyword through the contactssearch endpoint and lists the matches.
 * initViews wires the back button and builds the adapter over the contacts list, then initSearch
 * hooks up the search box. The clear button is visible only while there is text and resets the
 * results, and the search button posts the keyword only when StringUtil.isEmpty reports it
 * non-empty. updateUi replaces the list with the parsed matches and, when there are none, shows a
 * tip built from the keyword stored in the request params. Tapping a result opens that contact's
 * detail screen.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContactAdapter;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.StringUtil;

public class NewContactsActivity extends BaseActivity {


    private PullListView listView;
    private ContactAdapter adapter;
    private ArrayList<ContactsVO> contacts;
    /**
     * Tip shown when a search finds nothing; hidden again when the search box is cleared.
     */
    private TextView emptyTip;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constacts_search);

        initViews();

    }


    private void initViews() {
        findViewById(R.id.ibReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Looked up before initSearch runs, because the clear handler and updateUi both use it.
        emptyTip = (TextView) findViewById(R.id.noneTip);
        contacts = new ArrayList<ContactsVO>();

        listView = (PullListView)findViewById(R.id.listview);

        // The adapter shares the contacts list, so clearing or refilling it in place followed by
        // notifyDataSetChanged updates the screen.
        adapter = new ContactAdapter(this, listView, contacts);

        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ContactsVO uservo = (ContactsVO)parent.getItemAtPosition(position);
                if (uservo != null) {
                    // Opens the detail screen by numeric id, which is 0 if the server left
                    // contactID out.
                    IntentNavigator.openContactsDetail(NewContactsActivity.this, uservo.contactsId);
                }

            }
        });

        // Must come after the list and adapter exist, since the clear handler clears contacts and
        // refreshes the adapter.
        initSearch();
    }




    /**
     * 搜索框
     */
    private void initSearch() {

        final ImageButton clearSearch = (ImageButton) findViewById(R.id.search_clear);
        final EditText et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // e.g. typing "a" shows the clear button and deleting back to empty hides it;
                // INVISIBLE keeps its layout space so the box does not shift.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text also drops the results and the tip, while editing the text by
                // hand leaves the old results shown.
                et_search.getText().clear();
                emptyTip.setVisibility(View.GONE);
                contacts.clear();
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String key = et_search.getText().toString();
                // An empty box sends no request and leaves the current results in place.
                if (!StringUtil.isEmpty(key)) {
                    searchContacts(key);
                }
            }
        });
    }



    /**
     * 搜索
     */
    protected void searchContacts(String key) {

        showProgressBar();
        NetworkRequest request = new NetworkRequest(this);
        String url = host + "/v3/message/contactssearch";
        Bundle requestParam = getParamsBundle();
        // The keyword is kept in the request params so updateUi can read it back for the no-result
        // tip.
        requestParam.putString("json_prefixkey", key);
        // The search uses post, where the other message screens load their lists with get.
        request.post(url, 0, requestParam, null, getDefaultNetworkHandler());
    }


    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle params, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, params, jsonResult, fromCache);
        hideProgressBar();

        try {
            JSONObject json = new JSONObject(jsonResult);
            if (json.optInt("status") == 200) {
                JSONObject data = json.getJSONObject("data");
                JSONArray contactsList = data.getJSONArray("contactsList");
                // The old results are dropped before parsing, so each search replaces rather than
                // adds to the list.
                contacts.clear();
                for (int j = 0; j < contactsList.length(); j++) {
                    ContactsVO uio = new ContactsVO();
                    JSONObject jsonUser = contactsList.getJSONObject(j);
                    // optLong gives 0 and optString gives "" for missing fields, so an incomplete
                    // entry still becomes a row.
                    uio.contactsId = jsonUser.optLong("contactID");
                    uio.userHeadPic = jsonUser.optString("userHeadPic");
                    uio.userName = jsonUser.optString("userName");
                    uio.callName = jsonUser.optString("callName");
                    uio.school = jsonUser.optString("school");
                    uio.grade = jsonUser.optString("grade");

                    contacts.add(uio);
                }
                adapter.notifyDataSetChanged();
                if (contacts.size() > 0) {
                    emptyTip.setVisibility(View.GONE);
                } else {
                    emptyTip.setVisibility(View.VISIBLE);
                    // The keyword comes from the params of the request that produced this reply,
                    // e.g. "li" gives a tip showing “li” rather than whatever the box now holds.
                    String key = params.getString("json_prefixkey");
                    emptyTip.setText(String.format("搜索不到“%s”", key));
                }
            } else {
                // A non-200 status shows the server message and keeps the previous results.
                showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
