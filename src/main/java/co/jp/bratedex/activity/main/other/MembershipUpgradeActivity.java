/*
 * Sells membership subscriptions through a Google Play in-app billing library and reports each
 * completed purchase both to AppsFlyer analytics and to the app server. A tap on a plan image
 * starts a subscription for a fixed product ID; the billing library receives its result through
 * onActivityResult and then calls onProductPurchased. That method maps the product ID to a yen
 * price, logs the purchase event and sends the price to the server, whose success reply sets the
 * shared UserManager membership flag to 1.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.network.HttpRequestHelper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipUpgradeActivity extends BaseActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {

    BillingProcessor bp;
    ImageView ivBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_upgrade);
        initView();
    }

    private void initView() {
        // The billing processor is created with this activity as its handler, so purchase and
        // error callbacks come back to the methods of this class.
        bp = new BillingProcessor(this, getString(R.string.inapp_service_key), this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        ivBg = (ImageView) findViewById(R.id.iv_bg);
        // A gender value of 1 selects the male background; any other value selects the female one.
        ivBg.setBackgroundResource(UserManager.getInstance().f_gender == 1? R.drawable.paid_male_img1 : R.drawable.paid_female_img1);

        findViewById(R.id.iv_plan1).setOnClickListener(this);
        findViewById(R.id.iv_plan3).setOnClickListener(this);
        findViewById(R.id.iv_plan6).setOnClickListener(this);
        findViewById(R.id.iv_plan12).setOnClickListener(this);

        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_plan1:
                // Product IDs here must match the ones checked in onProductPurchased, or the
                // purchase is priced at 0.
                bp.subscribe(this, "skk_plan_monthly_one");
                break;
            case R.id.iv_plan3:
                bp.subscribe(this, "skk_plan_monthly_three");
                break;
            case R.id.iv_plan6:
                bp.subscribe(this, "skk_plan_monthly_six");
                break;
            case R.id.iv_plan12:
                bp.subscribe(this, "skk_plan_monthly_twelve");
                break;
            case R.id.tv_use:
                // Opens the terms-of-use page in a web view under its Japanese title; the privacy
                // case below does the same for the privacy policy.
                moveToWebView("利用規約", "http://www.matchapp.example/rule/");
                break;
            case R.id.tv_privacy:
                moveToWebView("プライバシーポリシー", "http://www.matchapp.example/policy/");
                break;
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The price stays 0 for any product ID not listed, and that 0 is then sent to both
        // analytics and the server; for example "skk_plan_monthly_three" yields 11400.
        int price = 0;
        if (productId.equals("skk_plan_monthly_one")) {
            price = 8800;
        }

        else if (productId.equals("skk_plan_monthly_three")) {
            price = 11400;
        }

        else if (productId.equals("skk_plan_monthly_six")) {
            price = 18000;
        }

        else if (productId.equals("skk_plan_monthly_twelve")) {
            price = 30000;
        }

        // The AppsFlyer event carries the revenue in JPY, a gender-based content type and the
        // member ID as a string.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_content_type", UserManager.getInstance().f_gender == 1?"male_purchase" : "female_purchase");
        eventValue.put("af_content_id", "" + UserManager.getInstance().f_member_id);
        eventValue.put("af_currency","JPY");
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", eventValue);

        showProgress(null);

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();

        // The response listener is registered before upgradePlan starts the request; a non-zero
        // retcode shows the server's message instead of changing the membership flag.
        httpRequestHelper.init(MembershipUpgradeActivity.this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");
                    if (retCode == 0) {
                        UserManager.getInstance().f_membership = 1;
                        Toast.makeText(MembershipUpgradeActivity.this, "有料会員に登録されました。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MembershipUpgradeActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();

            }

            @Override
            public boolean onError(int code) {
                return true;
            }
        });

        httpRequestHelper.upgradePlan(UserManager.getInstance().f_member_id, price);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first; only results it does not claim reach the
        // base class.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }
}
