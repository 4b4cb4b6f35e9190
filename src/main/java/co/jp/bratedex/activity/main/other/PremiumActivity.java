/*
 * Offers a premium subscription through the billing library's BillingProcessor and links to the
 * terms and privacy pages. Tapping upgrade starts a subscription. When the library reports the
 * purchase through onProductPurchased, the app tells its server with upgradePremium and, on
 * retcode 0, marks the user premium in the UserManager singleton. onActivityResult must hand
 * results to the processor so the purchase flow can finish and report back.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.network.HttpRequestHelper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumActivity extends BaseActivity implements View.OnClickListener, BillingProcessor.IBillingHandler{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        initView();
    }

    /**
     * Created in initView with the in-app key resource and this activity as its handler, so it
     * exists before any button can be tapped.
     */
    BillingProcessor bp;
    private void initView(){
        bp = new BillingProcessor(this, getString(R.string.inapp_service_key), this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_upgrade).setOnClickListener(this);
        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back : {
                finish();
                break;
            }
            case R.id.tv_upgrade : {
                // Starts the subscription flow; the result comes back later through
                // onActivityResult and then onProductPurchased.
                bp.subscribe(this, "skk_plan_premium");
                break;
            }
            case R.id.tv_use : {
                moveToWebView("利用規約", "http://www.matchapp.example/rule/");
                break;
            }
            case R.id.tv_privacy : {
                moveToWebView("プライバシーポリシー", "http://www.matchapp.example/policy/");
                break;
            }
            default:break;
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Runs for any product the library reports, and the server call carries only the member
        // id.
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int ret_code = response.getInt("retcode");
                    String ret_msg = response.getString("retmsg");
                    if (ret_code == 0) {
                        // The local flag changes only on retcode 0, so a server error leaves the
                        // user's premium state as it was.
                        UserManager.getInstance().f_premium = 1;
                        Toast.makeText(PremiumActivity.this, "プレミアム会員に登録されました。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PremiumActivity.this, ret_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int error_code) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject errResponse) {
                hideProgress();
            }
        });
        httpRequestHelper.upgradePremium(UserManager.getInstance().f_member_id);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees each result first; only results it does not handle reach the base
        // class.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
