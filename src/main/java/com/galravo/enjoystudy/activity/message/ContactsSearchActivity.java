/*
 * Searches a contact list that the caller passes in through the intent, and shows matches grouped
 * under first-letter headers. Typing only shows or hides the clear button. A search runs only when
 * the search button is pressed, and it rebuilds displayItems in place so the adapter, which holds
 * that same list, can redraw it. Tapping a contact either returns it to the caller or opens its
 * detail screen, depending on the from_type extra.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import unnamed.ContactMixedAdapter;
import unnamed.IntentNavigator;
import unnamed.StringUtil;

public class ContactsSearchActivity extends BaseActivity {

	private PullListView listView;
	private ContactMixedAdapter contactsAdapter;
	/**
	 * The adapter holds this same list instance, so it is always cleared and refilled rather than
	 * replaced. It mixes String section headers with ContactsVO rows.
	 */
	private ArrayList<Object> displayItems;
	/**
	 * Read once from the "local_data" extra. searchContacts only filters it and skips any entry
	 * that is not a ContactsVO.
	 */
	private ArrayList<Object> allContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constacts_search);
		initList();
		initSearchBox();
	}

	private void initList() {
		findViewById(R.id.ibReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		allContacts = (ArrayList<Object>) getIntent().getSerializableExtra("local_data");
		// 1 returns the chosen contact to the caller, otherwise the contact's detail is opened
		final int from_type = getIntent().getIntExtra("from_type", 0);
		displayItems = new ArrayList<Object>();
		listView = (PullListView) findViewById(R.id.listview);
		contactsAdapter = new ContactMixedAdapter(this, listView, displayItems);
		listView.setAdapter(contactsAdapter);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are Strings, so tapping one gives null and nothing happens.
				ContactsVO uservo = parent.getItemAtPosition(position) instanceof ContactsVO ? (ContactsVO) parent.getItemAtPosition(position) : null;
				if (uservo != null) {
					if (from_type == 1) {
						Intent i = new Intent();
						i.putExtra("cvo", uservo);
						// The caller has to look for result code 2, not RESULT_OK, and read the
						// contact from the "cvo" extra.
						setResult(2, i);
						finish();
					} else {
						IntentNavigator.openContactsDetail(ContactsSearchActivity.this, uservo.contactsId);
					}
				}
			}
		});
	}

	private void initSearchBox() {
		final ImageButton clearSearch = (ImageButton) findViewById(R.id.search_clear);
		final EditText et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the button's space, so the search box does
					// not shift while typing.
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.getText().clear();
				// Emptying the text does not start a search, so the old results are dropped here
				// by hand.
				displayItems.clear();
				contactsAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = et_search.getText().toString();
				// A blank key leaves the previous results on screen.
				if (!StringUtil.isBlank(key)) {
					searchContacts(key);
				}
			}
		});
	}

	protected void searchContacts(String key) {
		displayItems.clear();
		ArrayList<ContactsVO> list = new ArrayList<ContactsVO>();
		int i;
		for (i = 0; i < allContacts.size(); i++) {
			Object val = allContacts.get(i);
			if (val instanceof ContactsVO) {
				ContactsVO cvo = (ContactsVO) val;
				// This is a case-sensitive substring match on userName. For example, the key "an"
				// matches "Zhang" but not "ANNA".
				if (cvo.userName.contains(key)) {
					list.add(cvo);
				}
			}
		}
		// a section header is inserted whenever the first letter changes
		for (i = 0; i < list.size(); i++) {
			ContactsVO cvo = list.get(i);
			// Only neighbours are compared, so grouping follows the order of allContacts. For
			// example, firstChar values A, A, B give the rows A, c1, c2, B, c3.
			if (i > 0) {
				if (!list.get(i - 1).firstChar.equals(cvo.firstChar)) {
					displayItems.add(cvo.firstChar);
				}
			} else {
				displayItems.add(cvo.firstChar);
			}
			displayItems.add(cvo);
		}
		contactsAdapter.notifyDataSetChanged();
	}
}
