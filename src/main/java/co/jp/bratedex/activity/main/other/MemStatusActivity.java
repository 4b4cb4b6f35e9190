/*
 * Shows the signed-in member's profile and account state, read from the shared UserManager
 * singleton, and links to the screens for buying points, upgrading membership, premium and
 * identity checks. Widgets are bound once in initView, while onResume refills them each time the
 * screen comes back, so changes made on the purchase screens show without a reload. The identity
 * path runs from a button to an image picker started with request code 1000, whose returned file
 * name onActivityResult passes to uploadIdentifyPhoto for an upload through HttpRequestHelper.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.profile.ImageSelectActivity;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.network.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MemStatusActivity extends BaseActivity implements View.OnClickListener {

    CircleImageView ivProfile;
    ImageView ivProfile1;
    TextView tvNick, tvAge, tvLocation, tvLikeCnt, tvPointCnt, tvMemStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memstatus);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        ivProfile = (CircleImageView) findViewById(R.id.iv_profile);
        ivProfile1 = (ImageView) findViewById(R.id.iv_profile1);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvLikeCnt = (TextView) findViewById(R.id.tv_like_count);
        tvPointCnt = (TextView) findViewById(R.id.tv_point_count);
        tvMemStatus = (TextView) findViewById(R.id.tv_mem_status);

        findViewById(R.id.tv_point).setOnClickListener(this);
        findViewById(R.id.tv_membership).setOnClickListener(this);
        findViewById(R.id.tv_premium).setOnClickListener(this);
        findViewById(R.id.tv_identify).setOnClickListener(this);
        findViewById(R.id.tv_restore).setOnClickListener(this);

        // A true "verify" extra opens the image picker as soon as the screen is built, by
        // simulating a tap on the identify button so it takes the same request-code path as a
        // manual tap.
        if (getIntent().getBooleanExtra("verify", false)) {
            findViewById(R.id.tv_identify).performClick();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a photo status of 1 loads the server photo into the round view; any other value
        // hides it and shows the plain placeholder view, so exactly one of the two is visible.
        if (UserManager.getInstance().f_photo_status == 1) {
            m_imageLoader.displayImage(Constant.SERVER_URL + UserManager.getInstance().f_photo, ivProfile,Constant.display_option);
            ivProfile.setVisibility(View.VISIBLE);
            ivProfile1.setVisibility(View.GONE);
        } else {
            ivProfile.setVisibility(View.GONE);
            ivProfile1.setVisibility(View.VISIBLE);
        }

        tvNick.setText(UserManager.getInstance().f_nickname);
        tvAge.setText(UserManager.getInstance().f_age + "歳");
        tvLocation.setText(UserManager.getInstance().f_location);

        tvLikeCnt.setText("" + UserManager.getInstance().f_my_like);
        tvPointCnt.setText("" + UserManager.getInstance().f_my_point);

        // Builds a two- or three-line status: paid or free, then verified or not, then a premium
        // line only when f_premium is 1; for example membership 0, verification 1 and premium 1
        // give three lines.
        String mem_status = UserManager.getInstance().f_membership == 0?"無料会員" : "有料会員";

        mem_status += "\n" + (UserManager.getInstance().f_verification == 0?"本人未確認" : "本人確認");
        if (UserManager.getInstance().f_premium == 1) {
            mem_status += "\n" + "プレミアム";
        }
        tvMemStatus.setText(mem_status);

        // Each offer button is hidden once its flag is 1, so a paid, premium or verified member no
        // longer sees the matching action; any other value keeps it shown.
        findViewById(R.id.tv_membership).setVisibility(UserManager.getInstance().f_membership == 1?View.GONE : View.VISIBLE);
        findViewById(R.id.tv_premium).setVisibility(UserManager.getInstance().f_premium == 1?View.GONE : View.VISIBLE);
        findViewById(R.id.tv_identify).setVisibility(UserManager.getInstance().f_verification == 1?View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_identify:
                // Request code 1000 ties this launch to the check in onActivityResult, so changing
                // one means changing the other.
                startActivityForResult(new Intent(MemStatusActivity.this, ImageSelectActivity.class), 1000);
                break;
            case R.id.tv_membership:
                startActivity(new Intent(MemStatusActivity.this, MembershipUpgradeActivity.class));
                break;
            case R.id.tv_point:
                startActivity(new Intent(MemStatusActivity.this, PurchasePointActivity.class));
                break;
            case R.id.tv_premium:
                startActivity(new Intent(MemStatusActivity.this, PremiumActivity.class));
                break;
        }
    }

    /**
     * Shows progress, registers a one-off listener on the shared HttpRequestHelper and only then
     * starts the upload. A non-zero retcode shows the server's message as a toast; any exception
     * while reading the reply is only printed.
     */
    private void uploadIdentifyPhoto(final String path) {
        showProgress(null);

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();

        httpRequestHelper.init(MemStatusActivity.this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");
                    if (retCode == 0) {
                        UserManager.getInstance().f_verification = 0;
                    } else {
                        Toast.makeText(MemStatusActivity.this, retMsg, Toast.LENGTH_SHORT).show();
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

        httpRequestHelper.uploadIdentifyPhoto(UserManager.getInstance().f_member_id, path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picker results are dropped before the request code is checked, so no
        // upload starts without a picked image.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1000) {
            uploadIdentifyPhoto(data.getStringExtra("filename"));
        }
    }
}
