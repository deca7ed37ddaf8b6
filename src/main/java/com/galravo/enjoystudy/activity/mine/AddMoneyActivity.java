/*
 * Recharges the account: the user enters an amount and picks Alipay or WeChat Pay, the server
 * creates a recharge order, and the matching payment SDK carries out the payment. requestPayment
 * sends either the order creation (flag 0) or the payment-success notification (flag 1), and
 * updateUi branches on the same flag. orderNo and remotePayType, returned when the order is
 * created, are shared state that the notification sends back later. Alipay reports through a
 * PayCallback and WeChat through the wchat_success and wchat_fail broadcasts that
 * payResultReceiver handles, and both paths end in AddMoneyResultActivity.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.PayResultVO;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlipayTask;
import unnamed.NetworkRequest;
import unnamed.PayCallback;
import unnamed.StringUtil;
import unnamed.WxApi;
import unnamed.WxApiFactory;

public class AddMoneyActivity extends BaseActivity {

	private ImageView alipayIcon, wechatPayIcon;
	private EditText amountInput;
	/**
	 * 2 for Alipay, 3 for WeChat Pay, 0 when neither icon is enabled.
	 */
	private int payType;
	/**
	 * -1 when the caller passed no preset amount.
	 */
	private double amount;
	private String orderNo;
	/**
	 * Pay type returned with the created order, or set to 3 on a WeChat success broadcast; the
	 * flag-1 notification sends it.
	 */
	private int remotePayType;

    private WxApi wxApi ;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmoney);
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("wchat_success");
		myIntentFilter.addAction("wchat_fail");
		// From API 33 the receiver is registered as not exported; on earlier versions senders must
		// hold this package's PAY_RESULT permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(payResultReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(payResultReceiver, myIntentFilter, getPackageName() + ".permission.PAY_RESULT", null);
		}

		initViews();

		// A preset amount fills the field and locks it; for example, 100.0 shows as "100.0" and
		// cannot be edited.
		amount = getIntent().getDoubleExtra("amount", -1);
		orderNo = getIntent().getStringExtra("orderNo");
		if (amount != -1) {
			amountInput.setText("" + amount);
			amountInput.setEnabled(false);
		} else {
			amountInput.setEnabled(true);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payResultReceiver != null) {
            try {
                unregisterReceiver(payResultReceiver);
                // Set to null after unregistering so the null check above blocks a second
                // unregister.
                payResultReceiver = null;
            } catch (Exception e) {
                //is not registered
            }
        }
    }

    private void initViews() {
        wxApi = WxApiFactory.createApi(this,null);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		setNaviHeadTitle("充值");
		amountInput = (EditText) findViewById(R.id.et_money);
		alipayIcon = (ImageView) findViewById(R.id.iv_alipay);
		wechatPayIcon = (ImageView) findViewById(R.id.iv_wechatpay);
		// The enabled state marks the selected payment method, so Alipay is selected at start.
		wechatPayIcon.setEnabled(false);
	}

	public void onPayClick(View v) {
		payType = 0;
		// Reads the selection from the icons' enabled state; onSelectAlipayClick and
		// onSelectWechatPayClick keep at most one of them enabled.
		if (alipayIcon.isEnabled()) {
			payType = 2;
		} else if (wechatPayIcon.isEnabled()) {
			payType = 3;
		}

		if (amountInput.getText().toString().trim().length() == 0) {
			amountInput.setText("");
			showToast("请输入充值金额!");
		} else if (amountInput.getText().toString().indexOf(".") == 0) {
			amountInput.setText("");
			showToast("充值金额非法!");
		} else if (Double.parseDouble(amountInput.getText().toString().toString()) <= 0) {
			showToast("充值金额必须大于0!");
		} else if (Double.parseDouble(amountInput.getText().toString().toString()) > 50000) {
			showToast("充值金额不能大于50000元");
		} else {
			requestPayment(0);
		}
	}

	/**
	 * 付款请求
	 */
	protected void requestPayment(int flag) {

		NetworkRequest bnr = new NetworkRequest(this);
		Bundle bparams = getParamsBundle();
		Handler bresponseHandler = this.getDefaultNetworkHandler();
		String burl;

		switch (flag) {
		case 0:
			showProgressBar();
			// A caller-supplied order number goes along with the recharge request; without one the
			// field is left out.
			if (!StringUtil.isBlank(orderNo)) {
				bparams.putString("json_prefixorderNo", orderNo);
			}
			bparams.putDouble("json_prefixamount", Double.parseDouble(amountInput.getText().toString()));
			bparams.putInt("json_prefixpayType", payType);
			bparams.putString("json_prefixsystem", "android");
			burl = host + "/v3/student/order/saverecharge";
			bnr.setUseCache(false);
			bnr.sendJsonRequest(burl, 0, bparams, null,
					bresponseHandler);
			break;
		case 1:
			burl = host + "/v3/student/order/paymentnotify";
			bparams.putString("json_prefixorderNo", orderNo);
			bparams.putInt("json_prefixpayType", remotePayType);
			// payStatus 1 reports a successful client-side payment for the order created by the
			// flag-0 request.
			bparams.putInt("json_prefixpayStatus", 1);
			bnr.setUseCache(false);
			bnr.sendJsonRequest(burl, 1, bparams, null, bresponseHandler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult ps, int flag, String url, Bundle model, String data,
			boolean usingCache) {
		super.updateUi(ps, flag, url, model, data, usingCache);

		JSONObject dataJson;
		Intent in;

		try {
			JSONObject json = new JSONObject(data);

			switch(flag) {
			case 0:
				hideProgressBar();
				if (200 == json.optInt("status")) {
					dataJson = json.optJSONObject("data");
					orderNo = dataJson.optString("orderNo");
					remotePayType = dataJson.optInt("payType");
					// The server's pay type, not the local selection, decides which SDK runs: 2
					// starts the Alipay task and 3 builds a WeChat request.
					if (remotePayType == 2) {

						String payString = dataJson.optJSONObject("result").optString("payString");

                        // On success the payment is reported to the server (flag 1). On failure
                        // the result screen opens with result 0 and this screen closes.
                        AlipayTask task = new AlipayTask(this, new PayCallback() {
                            @Override
                            public void onPayEnd(boolean isSuccess, String resultInfo, String memo) {
                                if (isSuccess) {
                                    showProgressBar();
                                    payType = 2;
                                    requestPayment(1);
                                } else {
                                    Intent resultIntent = new Intent(AddMoneyActivity.this, AddMoneyResultActivity.class);
                                    resultIntent.putExtra("result", 0);
                                    resultIntent.putExtra("money", Double.parseDouble(amountInput.getText().toString()));
                                    startActivity(resultIntent);
                                    finish();
                                }
                            }
                        });
                        task.pay(payString);
					} else if (remotePayType == 3) {
						// The WeChat request is built from data.result.payModel; a null
						// PayResultVO shows a failure toast and nothing is sent.
						JSONObject jsonObject = json.optJSONObject("data").optJSONObject("result").optJSONObject("payModel");
						PayResultVO payResultVO = PayResultVO.buildFromJson(jsonObject);
						if (payResultVO != null) {
                            PayReq req = new PayReq();
                            req.appId = payResultVO.appId;
                            req.partnerId = payResultVO.partnerId;
                            req.prepayId = payResultVO.prepayId;
                            req.nonceStr = payResultVO.nonceStr;
                            req.timeStamp = payResultVO.timeStamp;
                            req.packageValue = payResultVO.packageValue;
                            req.sign = payResultVO.sign;
                            // Hands the request to WeChat; the outcome comes back later as a
                            // wchat_success or wchat_fail broadcast.
                            wxApi.sendReq(req);
						} else {
							showToast("支付失败");
						}
					}
				}
				break;
			case 1:
				hideProgressBar();
				if (200 == json.optInt("status")) {
					dataJson = json.optJSONObject("data");
					// Defaults used when the response has no data object: an empty link and
					// showReward 0.
					String linkUrl = "";
					int showReward = 0;
					if (dataJson != null) {
						linkUrl = dataJson.optString("linkUrl");
						showReward = dataJson.optInt("showReward");
					}
					in = new Intent(this, AddMoneyResultActivity.class);
					in.putExtra("result", 1);
					in.putExtra("money", Double.parseDouble(amountInput.getText().toString()));
					in.putExtra("showReward", showReward);
					in.putExtra("linkUrl", linkUrl);
					startActivity(in);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onSelectAlipayClick(View v) {
		alipayIcon.setEnabled(true);
		wechatPayIcon.setEnabled(false);
	}

	public void onSelectWechatPayClick(View v) {
		wechatPayIcon.setEnabled(true);
		alipayIcon.setEnabled(false);
	}

	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A success re-reports the payment as pay type 3; a failure opens the result screen
			// with result 0 and closes this screen.
			if (intent != null) {
				if ("wchat_success".equals(intent.getAction())) {
					remotePayType = 3;
					showProgressBar();
					requestPayment(1);
				} else if ("wchat_fail".equals(intent.getAction())) {
					Intent in = new Intent(AddMoneyActivity.this,
							AddMoneyResultActivity.class);
					in.putExtra("result", 0);
					in.putExtra("money", Double.parseDouble(amountInput.getText().toString()));
					startActivity(in);
					finish();
				}
			}
		}
	};

}
