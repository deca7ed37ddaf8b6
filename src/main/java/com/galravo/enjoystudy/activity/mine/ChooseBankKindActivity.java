/*
 * Lists the banks from MyApplication.bankList, with paging and pull-to-refresh turned off. Tapping
 * one returns that BankVO under the "bank" extra with result code 3 and closes the screen.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BankVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import unnamed.BankListAdapter;

/**
 * 选择银行类型
 */
public class ChooseBankKindActivity extends BaseActivity {
	private PullListView listView;
	private BankListAdapter adapter;
	private ArrayList<BankVO> banks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_kind_city_list);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("选择开户行");
		banks = MyApplication.bankList;
		listView = (PullListView) findViewById(R.id.listView);
		adapter = new BankListAdapter(ChooseBankKindActivity.this, banks);
		listView.setAdapter(adapter);
		// The list is already in memory, so both pull-to-load and pull-to-refresh are disabled,
		// along with auto-load.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.supportAutoLoad(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read through the parent's adapter rather than by indexing banks. A
				// null item, or one that is not a BankVO, is ignored and the screen stays open.
				BankVO bvo = (BankVO) parent.getItemAtPosition(position);
				if (bvo != null && bvo instanceof BankVO) {
					Intent intent = new Intent();
					intent.putExtra("bank", bvo);
					setResult(3, intent);
					finish();
				}
			}
		});
	}
}
