/*
 * Lets the member edit their self-introduction and save it to the server, with a live count of
 * characters left out of 1000. The text can be replaced by a sample picked in
 * IntroduceSampleActivity, which comes back through onActivityResult under request code 1000. The
 * other link opens IntroduceOtherActivity to browse other members. Saving checks the 20 to 1000
 * length range, hides the keypad and sends the text through the shared HttpRequestHelper. On a
 * zero retcode the cached UserManager value is updated and the screen closes.
 */
package co.jp.bratedex.activity.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.common.Util;
import co.jp.bratedex.network.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceChangeActivity extends BaseActivity implements View.OnClickListener {
    EditText edtIntro;
    TextView tvRest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_change);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_sample).setOnClickListener(this);
        findViewById(R.id.tv_other).setOnClickListener(this);

        // The link label depends on the cached f_gender: a value of 1 picks the first label, and
        // any other value picks the second.
        if (UserManager.getInstance().f_gender == 1)
            ((TextView)findViewById(R.id.tv_other)).setText("他の男性会員を見る");
        else
            ((TextView)findViewById(R.id.tv_other)).setText("他の女性会員を見る");

        edtIntro = findViewById(R.id.edt_intro);
        tvRest = findViewById(R.id.tv_rest);

        edtIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recounts the whole field rather than using the change range; for example, 980
                // characters shows 20 left, and 1005 would show -5.
                tvRest.setText("あと" + (1000 - edtIntro.getText().toString().length()) + "文字");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // This setText already fires the watcher above, which writes the count; the next line
        // writes the same count again from the cached value.
        edtIntro.setText(UserManager.getInstance().f_introduce);
        tvRest.setText("あと" + (1000 - UserManager.getInstance().f_introduce.length()) + "文字");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sample:
                intent = new Intent(this, IntroduceSampleActivity.class);
                startActivityForResult(intent, 1000);
                break;
            case R.id.tv_other:
                intent = new Intent(this, IntroduceOtherActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_save:
                // Length counts UTF-16 chars: 19 is rejected, 20 and 1000 are accepted, and 1001
                // is rejected. The toast and return mean no request is sent.
                if(edtIntro.getText().toString().length() < 20 || edtIntro.getText().toString().length() > 1000) {
                    Toast.makeText(this, "自己紹介文は20文字以上~1000文字以内です。", Toast.LENGTH_SHORT).show();
                    return;
                }
                Util.hideKeyPad(this);
                updateIntroduce(edtIntro.getText().toString());
                break;
            default:
                break;
        }
    }

    private void updateIntroduce(final String introduce) {
        showProgress(null);
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        // init runs before the request so that this listener is registered on the singleton when
        // the response arrives.
        instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    // A zero retcode means success; any other value shows the server's retmsg and
                    // keeps the screen open so the member can retry.
                    int retCode = response.getInt("retcode");
                    String retMsg = response.getString("retmsg");
                    if (retCode == 0) {
                        // The cache takes the field's text at response time, not the introduce
                        // argument that was sent.
                        UserManager.getInstance().f_introduce = edtIntro.getText().toString();
                        finish();
                    } else {
                        Toast.makeText(IntroduceChangeActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int statusCode) {
                return true;
            }
        });
        // Sends the member id with the text; the listener above handles whatever the server
        // returns.
        instance.updateIntroduce(UserManager.getInstance().f_member_id, introduce);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only RESULT_OK under request code 1000, which the sample link uses, replaces the text.
        // Leaving the sample screen by back keeps the current text.
        if( resultCode == RESULT_OK ) {
            if (requestCode == 1000) {
                String introduce = data.getStringExtra("introduce");
                edtIntro.setText(introduce);
                // Updates the counter directly from the returned sample, using the same
                // 1000-minus-length rule as the watcher.
                tvRest.setText("あと" + (1000 - introduce.length()) + "文字");
            }
        }
    }

}
