/*
 * Sells points through the billing library and shows the user's current point balance. The buy
 * button starts a purchase. onProductPurchased maps the product id to a point amount and a price,
 * reports them to the server with buyCoin, and on retcode 0 stores the balance the server returns
 * in UserManager and on the label. onActivityResult hands results to the BillingProcessor first so
 * the purchase can be reported back.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.network.HttpRequestHelper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePointActivity extends BaseActivity implements View.OnClickListener, BillingProcessor.IBillingHandler{

    /**
     * Created in initView before the buttons are wired; both onClick and onActivityResult rely on
     * it.
     */
    BillingProcessor bp;

    TextView tvPointCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_point);

        initView();
    }

    private void initView(){
        bp = new BillingProcessor(this, getString(R.string.inapp_service_key), this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvPointCnt = (TextView)findViewById(R.id.tv_point_count);
        // The balance shown when the screen opens comes from the UserManager singleton, not from a
        // server request.
        tvPointCnt.setText(UserManager.getInstance().f_my_point + " pt");
        findViewById(R.id.iv_buy100).setOnClickListener(this);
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
            case R.id.iv_buy100 : {
                // Uses purchase rather than subscribe, for a one-time item; the outcome returns
                // through onActivityResult.
                bp.purchase(this, "skk_point_item_100");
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
        // Both values stay 0 for any product id other than the one listed, and buyCoin is still
        // called with them; for the listed item it sends 200 points and a price of 8800.
        int coin = 0, itemPrice = 0;
        if(productId.equals("skk_point_item_100")) {
            coin = 200;
            itemPrice = 8800;
        }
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
                        // The server's total replaces the local balance rather than being added to
                        // it, and the label is refreshed from that total.
                        UserManager.getInstance().f_my_point = response.getJSONObject("retdata").getInt("f_my_point");
                        tvPointCnt.setText(UserManager.getInstance().f_my_point + " pt");
                        Toast.makeText(PurchasePointActivity.this, "購入処理が完了しました！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PurchasePointActivity.this, ret_msg, Toast.LENGTH_SHORT).show();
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
        httpRequestHelper.buyCoin(UserManager.getInstance().f_member_id, coin, itemPrice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results must reach the processor first; anything it does not claim goes on to
        // the base activity.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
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
}
