/*
 * Lets the member edit or reset the short profile message held in UserManager.f_tweet. The text
 * field is loaded from that value, a watcher keeps a remaining-characters counter, and saving
 * checks a 4 to 24 character range before sending. Both save and delete go through
 * HttpRequestHelper.updateTweet and change the stored value only after a zero retcode. Saving
 * closes the screen, so MyPageActivity picks up the new text in its onResume; deleting stays here
 * and shows the default text.
 */
package co.jp.bratedex.activity.main.profile;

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

public class TweetChangeActivity extends BaseActivity implements View.OnClickListener {
    TextView tvRest;
    EditText edtTweet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_change);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);

        edtTweet = (EditText) findViewById(R.id.edt_tweet);
        tvRest = (TextView) findViewById(R.id.tv_rest);
        edtTweet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter is 24 minus the current length, so 10 characters show 14 left and 30
                // characters show -6, since the field is not capped here.
                tvRest.setText("あと" + (24 - edtTweet.getText().toString().length()) + "文字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtTweet.setText(UserManager.getInstance().f_tweet);
        // The counter is also set here so it is right before any typing.
        tvRest.setText("あと" + (24 - UserManager.getInstance().f_tweet.length()) + "文字");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.tv_save: {
                // Only lengths 4 to 24 are sent; a 3-character or 25-character text shows the
                // toast and stays on screen.
                if (edtTweet.getText().toString().length() < 4 || edtTweet.getText().toString().length() > 24) {
                    Toast.makeText(TweetChangeActivity.this, "つぶやきは4文字以上~24文字以内です", Toast.LENGTH_SHORT).show();
                    return;
                }
                Util.hideKeyPad(this);
                updateTweet(edtTweet.getText().toString());
                break;
            }
            case R.id.tv_delete: {
                deleteTweet();
                break;
            }
        }
    }

    private void updateTweet(String tweet) {
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");

                    if (retCode == 0) {
                        // The stored value is read from the field when the reply arrives, not
                        // taken from the string that was sent.
                        UserManager.getInstance().f_tweet = edtTweet.getText().toString();
                        // Closing returns to MyPageActivity, whose onResume shows the saved text.
                        finish();
                    } else {
                        Toast.makeText(TweetChangeActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int n) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
            }
        });

        httpRequestHelper.updateTweet(UserManager.getInstance().f_member_id, tweet);
    }

    private void deleteTweet() {
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");

                    if (retCode == 0) {
                        // After a delete the stored value, the field and the counter are all reset
                        // to the default greeting, and the screen stays open.
                        UserManager.getInstance().f_tweet = "はじめまして!";
                        edtTweet.setText(UserManager.getInstance().f_tweet);
                        tvRest.setText("あと" + (24 - UserManager.getInstance().f_tweet.length()) + "文字");
                    } else {
                        Toast.makeText(TweetChangeActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int n) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
            }
        });

        // Deleting is an update that sends the same default greeting the success branch stores.
        httpRequestHelper.updateTweet(UserManager.getInstance().f_member_id, "はじめまして!");
    }
}
