/*
 * Shows the member's cached like and point balances and lets them trade a fixed number of points
 * for the same number of likes. An amount button passes its value to exchangePoint, which checks
 * it against the cached balance and either shows a shortage dialog or asks for confirmation;
 * procExPoint is called only when the member confirms. On success the server's new balances
 * overwrite the cached values in UserManager and the two labels. Other buttons open the point
 * history screen or web views for the terms and the privacy policy.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangePointActivity extends BaseActivity implements View.OnClickListener {
    TextView tvPointCnt;
    TextView tvLikeCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_point);

        initView();
    }

    private void initView() {
        tvLikeCnt = (TextView) findViewById(R.id.tv_like_count);
        tvPointCnt = (TextView) findViewById(R.id.tv_point_count);

        // Both labels start from the values cached in UserManager; no fetch is made when the
        // screen opens.
        tvLikeCnt.setText(UserManager.getInstance().f_my_like + "いいね！");
        tvPointCnt.setText(UserManager.getInstance().f_my_point + "pt");

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_point_history).setOnClickListener(this);
        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);

        findViewById(R.id.tv_ex5).setOnClickListener(this);
        findViewById(R.id.tv_ex10).setOnClickListener(this);
        findViewById(R.id.tv_ex20).setOnClickListener(this);
        findViewById(R.id.tv_ex30).setOnClickListener(this);
        findViewById(R.id.tv_ex50).setOnClickListener(this);
        findViewById(R.id.tv_ex100).setOnClickListener(this);
    }

    /**
     * The check uses the cached balance, e.g. 30 points against a balance of 20 shows the shortage
     * dialog and sends nothing, while an exactly equal amount passes. A non-zero retcode from the
     * later request still shows the server's message.
     */
    private void exchangePoint(final int point) {
        if(point > UserManager.getInstance().f_my_point) {
            showDialog("ポイント残高が足りません", "交換には" + point + "ポイント以上必要です。", "閉じる", null);
        }else {
            // The confirmation text states a one-to-one trade, e.g. 5 points for 5 likes; the
            // request is sent only from the confirm button's listener.
            showConfirmDialog("Sekaikoiポイントを交換しますか？", point + "ポイントを「" + point + "いいね！」に交換しますか？", "キャンセル", "交換する", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    procExPoint(point);
                }
            });
        }
    }

    /**
     * Asks the server to trade the given points. On retcode 0 the balances in retdata replace
     * those in UserManager, so anything reading it later sees the new values, and the labels are
     * redrawn from them.
     */
    private void procExPoint(final int point) {
        showProgress(null);

        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");

                    if(retcode == 0) {
                        UserManager.getInstance().f_my_like = jsonObject.getJSONObject("retdata").getInt("f_my_like");
                        UserManager.getInstance().f_my_point = jsonObject.getJSONObject("retdata").getInt("f_my_point");

                        tvLikeCnt.setText(UserManager.getInstance().f_my_like + "いいね！");
                        tvPointCnt.setText(UserManager.getInstance().f_my_point + "pt");

                        Toast.makeText(ExchangePointActivity.this, "ポイントを交換しました", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ExchangePointActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception ex) {
                    // A reply without the expected keys is only logged, with no message shown to
                    // the member.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
            }

            @Override
            public boolean onError(int status) {

                return true;
            }
        });
        instance.procExPoint(UserManager.getInstance().f_member_id, point);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Each amount button maps to a fixed point count, which is passed unchanged to
            // exchangePoint.
            case R.id.tv_ex5:
                exchangePoint(5);
                break;
            case R.id.tv_ex10:
                exchangePoint(10);
                break;
            case R.id.tv_ex20:
                exchangePoint(20);
                break;
            case R.id.tv_ex30:
                exchangePoint(30);
                break;
            case R.id.tv_ex50:
                exchangePoint(50);
                break;
            case R.id.tv_ex100:
                exchangePoint(100);
                break;
            case R.id.tv_point_history:
                startActivity(new Intent(ExchangePointActivity.this, PointHistoryActivity.class));
                break;
            case R.id.tv_use:
                moveToWebView("利用規約", "http://www.app-site.example/rule/");
                break;
            case R.id.tv_privacy:
                moveToWebView("プライバシーポリシー", "http://www.app-site.example/policy/");
                break;
        }
    }
}
