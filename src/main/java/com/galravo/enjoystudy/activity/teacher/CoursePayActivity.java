/*
 * Takes an order from Intent extras and lets the user split its amount between the account balance
 * and one third-party channel, Alipay or WeChat Pay. onClick flips the three flags useBalance,
 * useAli and useWx, and refreshPayView turns them into balanceAmount, aliAmount, wxAmount and the
 * check icons. requestPay posts that split to the payment endpoint. updateUi then either ends the
 * flow or starts the Alipay SDK or a WeChat PayReq. A reported third-party success, from the
 * AliPay callback or the "wchat_success" broadcast, sets payType and calls requestPaymentNotify,
 * whose reply opens the result screen and finishes the activity.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.PayResultVO;
import com.galravo.enjoystudy.vo.ShareNewVO;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AliPay;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.PayCallback;
import unnamed.WxApi;
import unnamed.WxApiFactory;

public class CoursePayActivity extends BaseActivity implements View.OnClickListener {
    private TextView priceText;
    private TextView leaveText;
    private ImageView leaveCheck;
    private TextView aliPriceText;
    private ImageView aliCheck;
    private ImageView wxCheck;
    private TextView wxPriceText;
    private Button payButton;
    private String orderNo;
    /**
     * Total to pay, read once in onCreate; it defaults to 0 when the extra is absent.
     */
    private double orderAmount;
    /**
     * Account balance available. When it is at least orderAmount, the balance alone settles the
     * order.
     */
    private double accountAmount;
    /**
     * aliAmount and wxAmount hold the share sent to each channel and are recomputed on every
     * refreshPayView call; the unselected channel's amount is 0.
     */
    private double aliAmount;
    private double wxAmount;
    private WxApi payApi;
    /**
     * 2 for Alipay or 3 for WeChat, set only once that channel reports success;
     * requestPaymentNotify and the summary text in updateUi case 1 read it.
     */
    private int payType;
    private long billingId;
    private String recommendTip;
    private ShareNewVO shareNode;
    private TextView leaveHintText;
    private boolean isZhangDanInter;

    /**
     * Starts as balance plus Alipay. After any refreshPayView at most one of useAli and useWx is
     * true, and both are false only when the balance covers the whole order.
     */
    private boolean useBalance = true;
    private boolean useAli = true;
    private boolean useWx = false;
    /**
     * Portion taken from the balance: orderAmount when the balance is large enough, otherwise
     * accountAmount, and 0 when the balance is unchecked.
     */
    private double balanceAmount = 0.0;

    /**
     * 0 leads to the pay result screen on success; any other value leads to the share success
     * screen, and only when shareNode is non-null.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        orderNo = getIntent().getStringExtra("orderNo");
        orderAmount = getIntent().getDoubleExtra("orderAmount", 0.0d);
        accountAmount = getIntent().getDoubleExtra("accountAmount", 0.0d);
        type = getIntent().getIntExtra("type", 0);
        billingId = getIntent().getLongExtra("billingID", 0);
        recommendTip = getIntent().getStringExtra("recommendTip");
        shareNode = (ShareNewVO) getIntent().getSerializableExtra("shareNode");
        isZhangDanInter = getIntent().getBooleanExtra("isZhangDanInter", false);

        initViews();
        IntentFilter myIntentFilter = new IntentFilter();
        // Both actions are handled in payResultReceiver and carry the WeChat outcome that follows
        // payApi.sendReq.
        myIntentFilter.addAction("wchat_success");
        myIntentFilter.addAction("wchat_fail");
        // As in AddMoneyActivity: on API 33 and above RECEIVER_NOT_EXPORTED keeps the receiver
        // app-internal. Below that, only senders holding the package's PAY_RESULT permission can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, myIntentFilter, getPackageName() + ".permission.PAY_RESULT", null);
        }
    }


    private void initViews() {
        // payApi is kept for updateUi, which sends the WeChat PayReq through it.
        payApi = WxApiFactory.create(this, null);
        payApi.registerApp("YOUR_WECHAT_APP_ID");//这个id要换成自己的

        priceText = (TextView) findViewById(R.id.tvMoney);
        leaveHintText = (TextView) findViewById(R.id.tvPayLeaveText);
        leaveText = (TextView) findViewById(R.id.tvPayLeave);
        leaveCheck = (ImageView) findViewById(R.id.ivCheckLeave);
        aliPriceText = (TextView) findViewById(R.id.tvMoneyAli);
        aliCheck = (ImageView) findViewById(R.id.ivCheckAli);
        wxCheck = (ImageView) findViewById(R.id.ivCheckWx);
        wxPriceText = (TextView) findViewById(R.id.tvMoneyWchat);
        payButton = (Button) findViewById(R.id.btnPay);

        this.initTitle();

        leaveCheck.setOnClickListener(this);
        aliCheck.setOnClickListener(this);
        wxCheck.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // An exact 0.0 balance, including a missing extra, starts with the balance unchecked, so
        // refreshPayView gives the whole order to Alipay.
        if (accountAmount == 0.0) {
            useBalance = false;
            leaveCheck.setImageResource(R.drawable.uncheck);
        }
        // Uses the raw double rather than formatPrice, so a balance of 12.5 shows as 12.5, not
        // 12.50.
        leaveHintText.setText("余额支付（余额：" + accountAmount + "元）");
        refreshPayView();
    }

    /**
     * Recomputes the split from the flags and normalizes them; initViews and every onClick branch
     * call it. Example: orderAmount 100 and accountAmount 30 with balance and Alipay checked gives
     * balanceAmount 30, aliAmount 70 and wxAmount 0.
     */
    public void refreshPayView() {
        priceText.setText(formatPrice(orderAmount) + "元");
        if (useBalance) {
            leaveCheck.setImageResource(R.drawable.check);
            // The balance covers everything, e.g. accountAmount 150 against orderAmount 100 gives
            // balanceAmount 100. Both channels are cleared, so requestPay sends only a payType 1
            // entry.
            if (accountAmount >= orderAmount) {   //余额足够支付全款
                balanceAmount = orderAmount;
                leaveText.setText("余额支付" + formatPrice(balanceAmount) + "元，剩下0元使用其他方式支付");

                aliAmount = 0;
                wxAmount = 0;
                useAli = false;
                useWx = false;
                aliCheck.setImageResource(R.drawable.uncheck);
                wxCheck.setImageResource(R.drawable.uncheck);
                wxPriceText.setVisibility(View.INVISIBLE);
                aliPriceText.setVisibility(View.INVISIBLE);
            } else {
                balanceAmount = accountAmount;
                leaveText.setText("余额支付" + formatPrice(accountAmount) + "元，剩下" + formatPrice(orderAmount - accountAmount) + "元使用其他方式支付");

                if (useAli) {
                    // Rounds the remainder to cents: 100 - 30.3 may come out as 69.6999…, times
                    // 100 rounds to 6970, and dividing by 100.0 gives 69.7.
                    aliAmount = Math.round((orderAmount - accountAmount) * 100) / 100.0;
                    wxAmount = 0;
                    aliPriceText.setText("(支付" + formatPrice(aliAmount) + "元）");
                    aliPriceText.setVisibility(View.VISIBLE);

                    useAli = true;
                    aliCheck.setImageResource(R.drawable.check);
                    useWx = false;
                    wxCheck.setImageResource(R.drawable.uncheck);
                    wxPriceText.setVisibility(View.INVISIBLE);

                }else if(useWx){
                    wxAmount = Math.round((orderAmount - accountAmount) * 100) / 100.0;
                    aliAmount = 0;
                    wxPriceText.setText("(支付" + formatPrice(wxAmount) + "元）");
                    wxPriceText.setVisibility(View.VISIBLE);

                    useWx = true;
                    wxCheck.setImageResource(R.drawable.check);
                    useAli = false;
                    aliCheck.setImageResource(R.drawable.uncheck);
                    aliPriceText.setVisibility(View.INVISIBLE);
                }else{
                    if(useAli == false && useWx == false){
                        aliAmount = Math.round((orderAmount - accountAmount) * 100) / 100.0;
                        wxAmount = 0;
                        aliPriceText.setText("(支付" + formatPrice(aliAmount) + "元）");
                        aliPriceText.setVisibility(View.VISIBLE);

                        useAli = true;
                        aliCheck.setImageResource(R.drawable.check);
                        useWx = false;
                        wxCheck.setImageResource(R.drawable.uncheck);
                        wxPriceText.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } else {
            // Balance unchecked: the full orderAmount goes unrounded to the chosen channel, or to
            // Alipay if none is chosen.
            balanceAmount = 0;
            leaveText.setText("余额支付0元，剩下" + formatPrice(orderAmount) + "元使用其他方式支付");
            leaveCheck.setImageResource(R.drawable.uncheck);

            if (useAli) {
                aliAmount = orderAmount;
                wxAmount = 0;
                aliPriceText.setText("(支付" + formatPrice(aliAmount) + "元）");
                aliPriceText.setVisibility(View.VISIBLE);

                useAli = true;
                aliCheck.setImageResource(R.drawable.check);
                useWx = false;
                wxCheck.setImageResource(R.drawable.uncheck);
                wxPriceText.setVisibility(View.INVISIBLE);

            }else if(useWx){
                aliAmount = 0;
                wxAmount = orderAmount;
                wxPriceText.setText("(支付" + formatPrice(wxAmount) + "元）");
                wxPriceText.setVisibility(View.VISIBLE);

                useWx = true;
                wxCheck.setImageResource(R.drawable.check);
                useAli = false;
                aliCheck.setImageResource(R.drawable.uncheck);
                aliPriceText.setVisibility(View.INVISIBLE);
            }else{
                if(useAli == false && useWx == false){
                    aliAmount = orderAmount;
                    wxAmount = 0;
                    aliPriceText.setText("(支付" + formatPrice(aliAmount) + "元）");
                    aliPriceText.setVisibility(View.VISIBLE);

                    useAli = true;
                    aliCheck.setImageResource(R.drawable.check);
                    useWx = false;
                    wxCheck.setImageResource(R.drawable.uncheck);
                    wxPriceText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Zero prints as "0". Other values get two decimals with DecimalFormat's default half-even
     * rounding, e.g. 5 gives "5.00" and 69.7 gives "69.70".
     */
    public String formatPrice(double price) {
        return price == 0 ? "0" : new DecimalFormat("0" + ".00").format(price);
    }

    private void initTitle() {
        setNaviHeadTitle("支付");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                this.requestPay(101);
                break;
            case R.id.ivCheckLeave:
                // Unchecking the balance when no channel is selected, as happens when the balance
                // covered the whole order, selects Alipay so the order still has a payer.
                // Rechecking it keeps the channel flags, and refreshPayView clears them if the
                // balance suffices.
                if(useBalance == true){
                    useBalance = false;
                    if(useAli == false && useWx == false){
                        useAli = true;
                        useWx = false;
                    }
                }else{
                    useBalance = true;
                }
                refreshPayView();
                break;
            case R.id.ivCheckAli:
                // The tap is ignored only when Alipay is already the sole payer. Tapping a checked
                // Alipay moves to WeChat. Tapping an unchecked one drops the balance if the
                // balance alone would cover the order, because refreshPayView would otherwise
                // clear Alipay again.
                if(useWx == true || useAli == false || useBalance == true){
                    if (useAli == true) {
                        useAli = false;
                        useWx = true;
                    } else {
                        if (useBalance && accountAmount >= orderAmount) {
                            useBalance = false;
                        }
                        useAli = true;
                        useWx = false;
                    }
                    refreshPayView();
                }
                break;
            case R.id.ivCheckWx:
                // Mirror of the Alipay case: the tap is ignored only when WeChat is the sole
                // payer, and selecting WeChat drops a balance that would cover the whole order.
                if(useWx == false || useAli == true || useBalance == true){
                    if (useWx == true) {
                        useWx = false;
                        useAli = true;
                    } else {
                        if (useBalance && accountAmount >= orderAmount) {
                            useBalance = false;
                        }
                        useWx = true;
                        useAli = false;
                    }
                    refreshPayView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flag 101 names both the request and the updateUi case that handles its reply. paymentList
     * holds one entry per checked method (payType 1 balance, 2 Alipay, 3 WeChat) with amounts from
     * the last refreshPayView; e.g. balance 30 plus Alipay 70 gives
     * [{payType:1,amount:30},{payType:2,amount:70}].
     */
    protected void requestPay(int flag) {
        switch (flag) {
            case 101:
                // The activity shows its own progress bar, so the request's indicator is turned
                // off below; updateUi or the catch block hides it.
                this.showProgressBar();
                try {
                    NetworkRequest request = new NetworkRequest(this);
                    Bundle params = this.getParamsBundle();
                    JSONObject json = new JSONObject();
                    json.put("orderNo", orderNo);
                    json.put("orderAmount", orderAmount);
                    json.put("system", "android");
                    JSONArray jsonArray = new JSONArray();
                    if (useBalance) {
                        JSONObject obj = new JSONObject();
                        obj.put("payType", 1);
                        obj.put("amount", balanceAmount);
                        jsonArray.put(obj);
                    }
                    if (useAli) {
                        JSONObject obj = new JSONObject();
                        obj.put("payType", 2);
                        obj.put("amount", aliAmount);
                        jsonArray.put(obj);
                    }
                    if (useWx) {
                        JSONObject obj = new JSONObject();
                        obj.put("payType", 3);
                        obj.put("amount", wxAmount);
                        jsonArray.put(obj);
                    }
                    json.put("paymentList", jsonArray);

                    params.putString("json_post_body", json.toString());

                    String url = host + "/v3/student/order/payment";

                    Handler handler = this.getDefaultNetworkHandler();
                    request.setProgressVisible(false);
                    request.send(url, flag, params, null, handler);
                } catch (Exception e) {
                    this.hideProgressBar();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reports payStatus 1 for the channel in payType, which callers set just before calling. It
     * uses request flag 1, so its reply lands in updateUi case 1.
     */
    public void requestPaymentNotify() {
        try {
            NetworkRequest request = new NetworkRequest(this);
            Bundle params = this.getParamsBundle();
            params.putString("json_prefixorderNo", orderNo);
            params.putInt("json_prefixpayType", payType);
            params.putInt("json_prefixpayStatus", 1);

            String url = host + "/v3/student/order/paymentnotify";

            Handler handler = this.getDefaultNetworkHandler();
            request.setProgressVisible(false);
            request.send(url, 1, params, null, handler);
        } catch (Exception e) {
            this.hideProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Handles the replies to both requests by flag. Any exception while parsing a reply or
     * navigating is printed and dropped, leaving the activity open.
     */
    @Override
    protected void updateUi(BaseResult result, final int flag, String url, Bundle requestArgs,
                            String dataJson, boolean isCache) {
        super.updateUi(result, flag, url, requestArgs, dataJson, isCache);
        if (this == null || this.isFinishing()) {
            return;
        }
        this.hideProgressBar();

        try {
            JSONObject json = new JSONObject(dataJson);
            switch (flag) {
                // Reply to requestPaymentNotify; a status of 200 means the third-party payment was
                // recorded.
                case 1:
                    if (json.optInt("status") == 200) {
                        JSONObject resultObj = json.optJSONObject("data");
                        String jumpUrl = "";
                        int showReward = 0;
                        if (resultObj != null) {
                            jumpUrl = resultObj.optString("linkUrl");
                            showReward = resultObj.optInt("showReward");
                        }
						// Summary built from payType and the current amounts as raw doubles; for
						// any payType other than 2 or 3 it stays empty.
						String ss = "";
						if(payType == 2){
							if(useBalance){
								ss = "余额（支付" + balanceAmount + "元）,支付宝（支付" + aliAmount + "元）";
							}else{
								ss = "支付宝（支付" + aliAmount + "元）";
							}
						}else if(payType == 3){
							if(useBalance){
								ss = "余额（支付" + balanceAmount + "元）,微信（支付" + wxAmount + "元）";
							}else{
								ss = "微信（支付" + wxAmount + "元）";
							}
						}
						// Same branching as the paid case of flag 101; the activity finishes
						// whichever screen, if any, opens.
						if(type == 0){
	                        IntentNavigator.openPayResult(this,1,orderAmount, ss,"" + billingId,"",isZhangDanInter,showReward,jumpUrl);
						}else{
							if(shareNode != null){
								IntentNavigator.openSilkFlagSendSuccess(this, recommendTip,shareNode);
							}
						}
						finish();
                    } else {
                        this.showToast(json.optString("message"));
                    }
                    break;
                // Reply to requestPay; paymentStatus in data says whether the order is already
                // settled.
                case 101:
                    if (json.optInt("status") == 200) {
                        JSONObject resultObj = json.optJSONObject("data");
                        resultObj.optString("orderNo");
                        int status = resultObj.optInt("paymentStatus");
                        if (status == 0) {//未支付
                            // A balance-only order that comes back unpaid is shown as a failed
                            // balance payment with result status 2.
                            if(useBalance && !useAli && !useWx){//余额支付失败
								IntentNavigator.openPayResult(this,2,orderAmount,"余额支付失败","" + billingId,"余额支付失败",isZhangDanInter,0,"");
                            }else{
                                // The channel is taken from the reply's payType, not from the
                                // local flags.
                                if (resultObj.optInt("payType") == 2) {
                                    String alipay = resultObj.optJSONObject("result").optString("payString");
                                    // On success the callback sets payType 2 and reports it to the
                                    // server. On failure it opens the result screen with the SDK's
                                    // description and finishes.
                                    AliPay aliPay = new AliPay(this, new PayCallback() {
                                        @Override
                                        public void onPayEnd(boolean result, String msg, String des) {
                                            if (result) {
                                                CoursePayActivity.this.showProgressBar();
                                                payType = 2;
                                                CoursePayActivity.this.requestPaymentNotify();
                                            } else {
												IntentNavigator.openPayResult(CoursePayActivity.this,2,orderAmount,"支付宝支付","" + billingId,des,isZhangDanInter,0,"");
                                                finish();
                                            }
                                        }
                                    });
                                    aliPay.pay(alipay);
                                } else if (resultObj.optInt("payType") == 3) {
                                    // The server's payModel fields are copied into the PayReq, and
                                    // the outcome comes back later as a broadcast to
                                    // payResultReceiver.
                                    PayResultVO payResult = PayResultVO.buildFromJson(resultObj.optJSONObject("result").optJSONObject("payModel"));
                                    if (payResult != null) {
                                        PayReq req = new PayReq();
                                        req.appId = payResult.appId;
                                        req.partnerId = payResult.partnerId;
                                        req.prepayId = payResult.prepayId;
                                        req.nonceStr = payResult.nonceStr;
                                        req.timeStamp = payResult.timeStamp;
                                        req.packageValue = payResult.packageValue;
                                        req.sign = payResult.sign;
                                        payApi.sendReq(req);
                                    } else {
                                        this.showToast("支付失败");
                                    }
                                }
                            }
                        } else if (status == 1) {//已经支付成功
							// The order was already settled when requested, so the summary labels
							// the full orderAmount as a balance payment.
							String ss = "余额（支付" + orderAmount + "元）";
							if(type == 0){
								IntentNavigator.openPayResult(this,1,orderAmount,ss, "" + billingId,"",isZhangDanInter,0,"");
							}else{
								if(shareNode != null){
									IntentNavigator.openSilkFlagSendSuccess(this, recommendTip,shareNode);
								}
							}
							finish();
                        }
                    } else {
                        this.showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //结果广播
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        // On success, sets payType 3 and reports it through requestPaymentNotify. On failure,
        // opens the result screen with status 2 while this activity stays open.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            if ("wchat_success".equals(intent.getAction())) {
                payType = 3;
                CoursePayActivity.this.showProgressBar();
                CoursePayActivity.this.requestPaymentNotify();

            } else if ("wchat_fail".equals(intent.getAction())) {
				IntentNavigator.openPayResult(CoursePayActivity.this,2,orderAmount,"微信支付","" + billingId,"微信支付失败",isZhangDanInter,0,"");
            }
        }
    };

    // 关闭广播
    @Override
    protected void onDestroy() {
        if (payResultReceiver != null) {
            try {
                unregisterReceiver(payResultReceiver);
            } catch (Exception e) {
                // 忽略注销失败
            }
        }
        super.onDestroy();
    }
}
