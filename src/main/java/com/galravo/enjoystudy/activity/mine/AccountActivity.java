/*
 * Shows the account balance, pending amount and pending course hours in a list header above a
 * paged bill list, and opens recharge, bill history, withdrawal and customer-service calling.
 * Every server call returns through updateUi, which branches on the request code: 0 for a bill
 * page sent by loadBills and 1 for the withdraw check sent by onTiXianClick. pageIndex and hasMore
 * are the shared paging state: onRefresh goes back to page 1, onLoadMore moves forward only while
 * the server reports more pages, and a failed page moves the index back. The with_draw_successful
 * receiver also reloads from page 1.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.BillVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BillListAdapter;
import unnamed.NetworkRequest;

/**
 * 账户页
 */

public class AccountActivity extends BaseActivity implements PullListView.PullListListener {
    /**
     * Backing list shared with billAdapter; updateUi clears it for page 1, appends each page's
     * bills and then notifies the adapter.
     */
    private ArrayList<BillVO> billList;
    private BillListAdapter billAdapter;
    private PullListView billListView;
    private TextView accountAmountText;
    private TextView accountCentsText, waitUseCentsText;
    private TextView waitUseAmountText;
    private TextView waitCourseHourText;

    /**
     * Copied from the response's isMore; 0 means no further pages, and any other value lets
     * onLoadMore fetch the next page and keeps load-more enabled.
     */
    protected int hasMore = 0; //分页相关
    /**
     * 1-based page number sent as "p"; reset by onRefresh, raised by onLoadMore and lowered again
     * when that page fails.
     */
    private int pageIndex = 1; //第几页
    private View emptyView;

    /**
     * Filled from the withdraw-check response (request code 1) and passed on to the withdraw
     * screen.
     */
    private boolean isBankCardBound;
    private double maxWithdrawAmount;
    private String bankCardShortName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads bills from the first page every time the screen becomes visible,
        // including right after onCreate, so balances reflect recharges or withdrawals made on
        // other screens.
        onRefresh();
    }

    private void initViews() {
        setNaviHeadTitle("账户");
        setNaviRightButton("客服");
        // AddBankCardStep1Activity broadcasts with_draw_successful after a card is bound, and this
        // screen then reloads its balance and bills; onDestroy unregisters the receiver.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("with_draw_successful");
        registerReceiver(balanceUpdateReceiver, myIntentFilter);

        billListView = (PullListView) findViewById(R.id.lv);
        waitUseAmountText = (TextView) findViewById(R.id.tv_waitmoney_count);
        waitUseCentsText = (TextView) findViewById(R.id.tv_waitmoney_f);
        waitCourseHourText = (TextView) findViewById(R.id.tv_courseCount);
        billList = new ArrayList<>();
        // The header lookups made in initHeaderView replace the three text views found just above,
        // so updateUi writes the pending amount and course hours into the header.
        initHeaderView();
        billAdapter = new BillListAdapter(this, billList, billListView);
        billListView.setAdapter(billAdapter);
        billListView.setPullLoadEnable(true);
        billListView.setPullRefreshEnable(true);
        billListView.supportAutoLoad(true);
        billListView.setPullListViewListener(this);
        // Stays visible until updateUi hides it after the first load, which onResume starts.
        showProgressBar();
    }

    private void initHeaderView() {
        View headerView = View.inflate(this, R.layout.account_header, null);
        accountAmountText = (TextView) headerView.findViewById(R.id.tv_money_count);
        accountCentsText = (TextView) headerView.findViewById(R.id.tv_money_f);
        waitUseAmountText = (TextView) headerView.findViewById(R.id.tv_waitmoney_count);
        waitUseCentsText = (TextView) headerView.findViewById(R.id.tv_waitmoney_f);
        waitCourseHourText = (TextView) headerView.findViewById(R.id.tv_courseCount);
        billListView.addHeaderView(headerView);
    }

    private BroadcastReceiver balanceUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is caught and ignored.
        if (balanceUpdateReceiver != null) {
            try {
                unregisterReceiver(balanceUpdateReceiver);
            } catch (Exception e) {
                // is not registered
            }
        }
    }

    /**
     * Asks the server whether a bank card is bound before withdrawing; request code 1 makes
     * updateUi open either the card-binding screen or the amount screen.
     */
    public void onTiXianClick(View v) {
        showProgressBar();
        NetworkRequest nr = new NetworkRequest(this);
        Bundle params = this.getParamsBundle();
        Handler responseHandler = this.getDefaultNetworkHandler();
        String url = host + "/v3/student/billing/withdraw";
        nr.setUseCache(false);
        nr.sendRequest(url, 1, params, null, responseHandler);
    }

    public void onRechargeClick(View v) {
        Intent addInt = new Intent(this, AddMoneyActivity.class);
        startActivity(addInt);
    }

    public void onHistoryBillClick(View v) {
        Intent billInt = new Intent(this, HistoryBillActivity.class);
        startActivity(billInt);
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes updateUi clear the list before adding the new results.
        pageIndex = 1;
        loadBills(0);
    }

    @Override
    public void onLoadMore(int type) {

        // When the last response had isMore 0, no request is sent and the pull indicators are just
        // stopped.
        if (hasMore == 0) {
            finishRefreshAndLoad();
        } else {
            pageIndex++;
            loadBills(0);
        }

    }


    private void finishRefreshAndLoad() {
        // Posted to the list view so the indicator updates run on the UI thread after any pending
        // layout work.
        billListView.post(new Runnable() {
            @Override
            public void run() {
                billListView.stopRefresh();
                billListView.stopLoadMore();
                billListView.setRefreshTime("刚刚");
                // Turns load-more off when hasMore is 0 and keeps it on otherwise.
                billListView.notifyLoadMore(hasMore == 0 ? false : true);
            }
        });
    }


    /***
     * 请求各种类型的数据
     *
     * @param reqAction 请求的业务类型
     *                   0： 账单数据
     */
    protected void loadBills(int reqAction) {
        // Only request code 0 sends a request; any other code returns without contacting the
        // server.
        NetworkRequest bnr = new NetworkRequest(this);
        Bundle bparams = this.getParamsBundle();
        Handler bresponseHandler = this.getDefaultNetworkHandler();
        String burl;

        switch (reqAction) {
            case 0: /* 请求进帐数据 */
                // The current pageIndex is sent as a string, so onRefresh and onLoadMore must set
                // it before calling here.
                bparams.putString("p", "" + pageIndex);
                burl = host + "/v3/student/billing/list";
                bnr.setUseCache(false);
                bnr.sendRequest(burl, 0, bparams, null, bresponseHandler);
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult ps, int reqAction, String burl,
                            Bundle bparams, String responseText, boolean usingCache) {
        super.updateUi(ps, reqAction, burl, bparams, responseText, usingCache);

        // Hides the progress bar for both request codes, including the withdraw check started in
        // onTiXianClick.
        hideProgressBar();
        try {
            JSONObject res = new JSONObject(responseText);
            switch (reqAction) {
                case 0:
                    hideProgressBar();
                    if (res.optInt("status") == 200) {
                        // Page 1 replaces the list; later pages append to it.
                        if (pageIndex == 1) {
                            billList.clear();
                        }
                        JSONObject billingInfoObj = res.optJSONObject("data");
                        // Formats to two decimals, for example 123.4 becomes "123.40", which the
                        // split below shows as "123" and ".40".
                        String accountAmount = String.format("%.2f", billingInfoObj.optDouble("accountAmount"));
                        // Sends the formatted balance to any receiver of
                        // intent.action.update_userdata, tagged with send_type 9.
                        Intent in = new Intent("intent.action.update_userdata").putExtra("content", accountAmount).putExtra("send_type", 9);
                        sendBroadcast(in);

                        String waitCourseHour = billingInfoObj.optString("waitCourseHour");
                        String waitUseAmount = billingInfoObj.optString("waitUseAmount");

                        // isMore is read from the top-level response, not from the data object.
                        hasMore = res.optInt("isMore");

                        JSONArray dataArr = billingInfoObj.optJSONArray("billingList");
                        for (int i = 0; i < dataArr.length(); i++) {
                            billList.add(BillVO.buildFromJson(dataArr.optJSONObject(i)));
                        }

                        // Splits at the last dot so the integer and decimal parts go into separate
                        // text views; with no dot the whole string is shown and the cents are set
                        // to ".00".
                        if (accountAmount.contains(".")) {
                            accountAmountText.setText(accountAmount.substring(0, accountAmount.lastIndexOf(".")));
                            accountCentsText.setText(accountAmount.substring(accountAmount.lastIndexOf("."), accountAmount.length()));
                        } else {
                            accountAmountText.setText(accountAmount);
                            accountCentsText.setText(".00");
                        }

                        waitCourseHourText.setText(waitCourseHour);
                        // waitUseAmount is the raw server string and is not reformatted: "12.5"
                        // shows "12" and ".5", and "50" shows "50" and ".00".
                        if (waitUseAmount.contains(".")) {
                            waitUseAmountText.setText(waitUseAmount.substring(0, waitUseAmount.lastIndexOf(".")));
                            waitUseCentsText.setText(waitUseAmount.substring(waitUseAmount.lastIndexOf("."), waitUseAmount.length()));
                        } else {
                            waitUseAmountText.setText(waitUseAmount);
                            waitUseCentsText.setText(".00");
                        }

                        billAdapter.notifyDataSetChanged();
                        // Inflates the empty-state stub when no bills exist; when bills exist, any
                        // empty view inflated earlier is hidden.
                        if (billList.size() == 0) {
                            View v = findViewById(R.id.empty);
                            if (v != null) {
                                emptyView = ((ViewStub) v).inflate();
                            }
                        } else {
                            if (emptyView != null)
                                emptyView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Moves a failed later page back so the next load-more asks for the same
                        // page again.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        showToast(res.optString("message"));
                    }

                    // Runs for both success and failure statuses so the pull-to-refresh and
                    // load-more indicators always stop.
                    finishRefreshAndLoad();
                    break;
                case 1:
                    if (res.optInt("status") == 200) {
                        JSONObject jsonData = res.optJSONObject("data");
                        if (jsonData != null) {

                            // isBinding 1 means a card is bound; any other value or a missing
                            // field counts as unbound.
                            isBankCardBound = jsonData.optInt("isBinding") == 1;
                            // getDouble throws JSONException when maxAmount is missing; control
                            // then jumps to the catch block and no screen is opened.
                            maxWithdrawAmount = jsonData.getDouble("maxAmount");
                            bankCardShortName = jsonData.optString("bankcard");

                            if (!isBankCardBound) {
                                final Intent in1 = new Intent();
                                in1.setClass(this, AddBankCardStep1Activity.class);
                                startActivity(in1);
                            } else {
                                final Intent in = new Intent();
                                in.setClass(this, WithDrawInputAmountActivity.class);
                                in.putExtra("balance", maxWithdrawAmount);
                                in.putExtra("bankCardShortName", bankCardShortName);
                                in.putExtra("bankInfo", jsonData.toString());
                                startActivity(in);
                            }
                        }

                    } else {
                        showToast(res.optString("message"));
                    }


                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A parse failure on a bill page moves the page back just as a failed status does; the
            // pull indicators are not stopped on this path.
            if (reqAction == 0 && pageIndex > 1) {
                pageIndex--;
            }
            e.printStackTrace();
        }
    }

    /**
     * Default dial number, replaced by the service.online.phone config value when that key is
     * present.
     */
    String servicePhone = "4001234567";

    @Override
    public void onRightNaviBtnClick(View v) {

        String alertStr = "咨询投诉请拨打客服电话（9:00-22:00）";
        // Both the hint text and the number come from the application's config map when their keys
        // exist, and otherwise keep their defaults.
        if (MyApplication.getInstance().configMap.containsKey("service.online.phone.hinttext")) {
            alertStr = MyApplication.getInstance().configMap.get("service.online.phone.hinttext");
        }

        if (MyApplication.getInstance().configMap.containsKey("service.online.phone")) {
            servicePhone = MyApplication.getInstance().configMap.get("service.online.phone");
        }

        new AlertDialog.Builder(this).setTitle("拨打客服电话").setMessage(
                alertStr).setPositiveButton("呼出",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // ACTION_CALL places the call directly instead of opening the dialer, and
                        // needs the CALL_PHONE permission.
                        Intent intent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + servicePhone));
                        AccountActivity.this.startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
