/*
 * Collects the details needed to bind a bank card, submits them, and then sends the user on to
 * withdrawal. Bank and city come back from two chooser screens through onActivityResult, which
 * stores the bank object and the city and district ids that submitBankCard later sends with the
 * typed owner name, branch and card number. onNextClicked checks the fields in a fixed order and
 * submits only when all of them pass. A successful response returns to the account screen, opens
 * the withdraw-amount screen on top of it and broadcasts with_draw_successful so the account
 * screen reloads.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BankVO;
import com.galravo.enjoystudy.vo.BaseResult;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;

public class AddBankCardStep1Activity extends BaseActivity {

    private EditText cardOwnerInput, cardNumberInput, branchNameInput;

    private TextView bankNameText, cityNameText;

    /**
     * Both default to 0 until the city chooser returns, and then hold its cityID and districtID
     * extras, which are 0 when missing.
     */
    private int cityId, districtId; // 市区id
    /**
     * Set only in onActivityResult; submitBankCard reads its _id, so a bank must have been chosen
     * first.
     */
    private BankVO selectedBank; // 选中的银行id及银行名称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_add_step1);

        initViews();
    }

    private void initViews() {
        setNaviHeadTitle("绑定银行卡");
        cardNumberInput = (EditText) findViewById(R.id.cardNumber);
        cardOwnerInput = (EditText) findViewById(R.id.cardOwner);
        bankNameText = (TextView) findViewById(R.id.bankVal);
        branchNameInput = (EditText) findViewById(R.id.textSubVal);
        cityNameText = (TextView) findViewById(R.id.cityVal);
    }

    public void onNextClicked(View v) {

        // Checks run in order from owner name to card number, bank, branch and city, and only the
        // first failing field shows a toast. The card number passes at 16 or more trimmed
        // characters, and its digits are not checked here.
        boolean isValid = false;
        if (StringUtils.isNotBlank(cardOwnerInput.getText().toString().trim())) {
            if (cardNumberInput.getText().toString().trim().length() >= 16) {
                if (StringUtils.isNotBlank(bankNameText.getText().toString().trim())) {
                    if (StringUtils.isNotBlank(branchNameInput.getText().toString().trim())) {
                        if (StringUtils.isNotBlank(cityNameText.getText().toString().trim())) {
                            isValid = true;
                        } else {
                            showToast("开户城市不能为空");
                        }
                    } else {
                        showToast("支行名称不能为空");
                    }
                } else {
                    showToast("所在银行不能为空");
                }
            } else {
                showToast("请输入正确的银行卡号");
            }
        } else {
            showToast("请输入正确的姓名");
        }

        if (isValid) {
            submitBankCard();
        }
    }

    public void onBankCityClicked(View v) {
        Intent in = new Intent();
        in.setClass(this, ChooseBankCityActivity.class);
        // The chooser screens signal through result codes 0 (city) and 3 (bank), which
        // onActivityResult checks.
        startActivityForResult(in, 0);
    }

    public void onBankNameClicked(View v) {
        Intent in = new Intent();
        in.setClass(this, ChooseBankKindActivity.class);
        startActivityForResult(in, 3);
    }

    private void submitBankCard() {
        showProgressBar();
        Bundle params = this.getParamsBundle();
        NetworkRequest nr = new NetworkRequest(this);
        // The bank id, city and district ids go in as ints; the text fields are sent trimmed, as
        // they were validated.
        params.putInt("json_prefixbankid", selectedBank._id);
        params.putInt("json_prefixcityID", cityId);
        params.putInt("json_prefixdistrictID", districtId);
        params.putString("json_prefixbranchName", branchNameInput.getText().toString().trim());
        params.putString("json_prefixaccountName", cardOwnerInput.getText().toString().trim());
        params.putString("json_prefixbankCardNo", cardNumberInput.getText().toString().trim());
        String url = host + "/v3/student/billing/savebankcardbinding";
        Handler responseHandler = this.getDefaultNetworkHandler();
        nr.setUseCache(false);
        // updateUi does not branch on the request code because this screen sends only this one
        // request.
        nr.sendJsonRequest(url, 0, params, null, responseHandler);
    }

    @Override
    protected void updateUi(BaseResult ps, int reqAction, String burl,
                            Bundle bparams, String responseText, boolean usingCache) {
        super.updateUi(ps, reqAction, burl, bparams, responseText, usingCache);
        hideProgressBar();
        try {
            JSONObject json = new JSONObject(responseText);
            if (json.optInt("status") == 200) {

                final Intent i = new Intent();
                // FLAG_ACTIVITY_CLEAR_TOP brings the existing account screen forward and closes
                // the activities above it, including this one.
                i.setClass(this, AccountActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("hasbankcard", true);
                this.startActivity(i);

                // Started after the account screen so the withdraw-amount screen opens on top of
                // it.
                final Intent in = new Intent();
                in.setClass(this, WithDrawInputAmountActivity.class);
                JSONObject jsonData = json.optJSONObject("data");
                if (jsonData != null) {
                    // getDouble throws JSONException when maxAmount is missing, so the withdraw
                    // screen and the broadcast are skipped even though the account screen has
                    // already been started.
                    double balance = jsonData.getDouble("maxAmount");
                    String bankCardShortName = jsonData.optString("bankcard");
                    in.putExtra("balance", balance);
                    in.putExtra("bankCardShortName", bankCardShortName);
                    in.putExtra("bankInfo", jsonData.toString());
                }
                startActivity(in);

                // AccountActivity's receiver reloads its balance and bills when it gets this
                // broadcast.
                Intent in4 = new Intent("with_draw_successful");
                sendBroadcast(in4);
            } else {
                showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code the chooser returned, not on the request code: 3 carries a
        // BankVO under "bank", and 0 carries the city name and ids. A null data intent leaves the
        // fields unchanged.
        if (resultCode == 3) {
            if (data != null) {
                selectedBank = (BankVO) data.getSerializableExtra("bank");
                bankNameText.setText(selectedBank.name);
            }
        } else if (resultCode == 0) {
            if (data != null) {
                String city = data.getStringExtra("city");
                cityNameText.setText(city);
                cityId = data.getIntExtra("cityID", 0);
                districtId = data.getIntExtra("districtID", 0);
            }
        }
    }

}
