/*
 * Lets the member hide or block another user, received as the serialized "m_user" extra. tvHide
 * and tvBlock act as an exclusive pair of toggles: choosing one deselects the other and sets the
 * description, the note under it, the state label and the submit button's selected state. On
 * submit, the state label's text decides whether addHideUser or addBlockUser runs. Either request
 * closes the screen with RESULT_OK on retcode 0, or shows the server message otherwise.
 */
package co.jp.bratedex.activity.main.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class HideAndBlockActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read from the intent in onCreate; initView reads its fields directly, so the "m_user" extra
     * has to be present.
     */
    UserModel m_user;
    String hide_and_block_description = "お相手を非表示またはブロックの設定ができます。\n" +
            "設定したい内容を上記から選択してください。";
    String hide_description = "非表示は、「特に問題があったわけではないが当面表示しておきたくないお相手」を検索結果やメッセージのリストなどに現れなくする機能です。";
    String block_description = "ブロックをすると、お互いが一切のコンタクトをとることができなくなります。";

    String hide_sub_desc = "※非表示は、各種設定の「非表示ユーザーリスト」から設定解除できます。";
    String block_sub_desc = "※一度、お相手をブロックすると解除することができません。";

    /**
     * These labels are written into tvState and read back on submit, so the shown text is the
     * record of the choice; non_setting matches neither branch, so submit then does nothing.
     */
    String non_setting = "未設定";
    String hide_setting = "非表示";
    String block_setting =  "ブロック";

    CircleImageView ivProfile;
    ImageView ivProfile1;
    TextView tvContent, tvHide, tvBlock, tvState, tvDesc, tvSub, tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hide_block);

        m_user = (UserModel) getIntent().getSerializableExtra("m_user");

        initView();
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        ivProfile = (CircleImageView) findViewById(R.id.iv_profile);
        ivProfile1 = (ImageView) findViewById(R.id.iv_profile1);

        tvContent = (TextView) findViewById(R.id.tv_content);
        tvHide = (TextView) findViewById(R.id.tv_hide);
        tvBlock = (TextView) findViewById(R.id.tv_block);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvDesc = (TextView) findViewById(R.id.tv_description);
        tvSub = (TextView) findViewById(R.id.tv_sub_desc);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        tvHide.setOnClickListener(this);
        tvBlock.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // A photo_status of 1 loads SERVER_URL plus f_photo into the round view; any other value
        // hides it and shows the plain ImageView instead.
        if (m_user.f_photo_status == 1) {

            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + m_user.f_photo, ivProfile, Constant.display_option);
            ivProfile.setVisibility(View.VISIBLE);
            ivProfile1.setVisibility(View.GONE);
        } else {

            ivProfile.setVisibility(View.GONE);
            ivProfile1.setVisibility(View.VISIBLE);
        }
        // Nickname, age and location are joined with spaces into one line.
        tvContent.setText(m_user.f_nickname+ " " + m_user.f_age + "歳 " + m_user.f_location);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_block:

                // Tapping the selected toggle again resets everything to the unset state;
                // INVISIBLE hides the note but keeps its space in the layout.
                if (tvBlock.isSelected()) {
                    tvBlock.setSelected(false);
                    tvDesc.setText(hide_and_block_description);
                    tvSub.setVisibility(View.INVISIBLE);
                    tvState.setText(non_setting);
                    tvSubmit.setSelected(false);
                } else {
                    // Deselecting the other toggle first keeps at most one choice selected at a
                    // time.
                    tvHide.setSelected(false);
                    tvBlock.setSelected(true);
                    tvDesc.setText(block_description);
                    tvSub.setVisibility(View.VISIBLE);
                    tvSub.setText(block_sub_desc);

                    // The block note gets its own colour, different from the hide note's colour
                    // set in the other branch.
                    tvSub.setTextColor(Color.parseColor("#bd3232"));
                    tvState.setText(block_setting);
                    // Submit's selected state only changes its look; its click is always handled,
                    // and the state label decides the outcome.
                    tvSubmit.setSelected(true);
                }
                break;
            case R.id.tv_hide:

                if (tvHide.isSelected()) {
                    tvHide.setSelected(false);
                    tvDesc.setText(hide_and_block_description);
                    tvSub.setVisibility(View.INVISIBLE);
                    tvState.setText(non_setting);
                    tvSubmit.setSelected(false);
                } else {
                    tvBlock.setSelected(false);
                    tvHide.setSelected(true);
                    tvDesc.setText(hide_description);
                    tvSub.setVisibility(View.VISIBLE);
                    tvSub.setText(hide_sub_desc);

                    tvSub.setTextColor(Color.parseColor("#788086"));
                    tvState.setText(hide_setting);
                    tvSubmit.setSelected(true);
                }
                break;
            case R.id.tv_submit:

                // The comparison uses the same String fields that were written into tvState, so
                // the text shown and the branch taken always agree.
                if (tvState.getText().toString().equals(hide_setting)) {

                    addHideUser();
                } else if (tvState.getText().toString().equals(block_setting)) {

                    addBlockUser();
                }
                break;
        }
    }

    private void addHideUser() {

        // addHideUser and addBlockUser differ only in the helper call made at the end; each
        // registers its listener first, then sends the request.
        showProgress(null);

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();

        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) throws JSONException {

                hideProgress();
                try {
                    int retcode = result.getInt("retcode");
                    String retmsg = result.getString("retmsg");

                    if (retcode == 0) {

                        // RESULT_OK is returned without data, so the caller learns only that the
                        // request succeeded, not which action was taken.
                        setResult(RESULT_OK);
                        finish();
                    } else {

                        Toast.makeText(HideAndBlockActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject result) {
                hideProgress();
            }

            @Override
            public boolean onError(int errorCode) {

                return true;
            }
        });

        // Sends the signed-in member's id and the id of the user being hidden.
        httpRequestHelper.addHideUser(UserManager.getInstance().f_member_id, m_user.f_member_id);
    }

    private void addBlockUser() {

        showProgress(null);

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();

        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) throws JSONException {

                hideProgress();
                try {
                    int retcode = result.getInt("retcode");
                    String retmsg = result.getString("retmsg");

                    if (retcode == 0) {

                        setResult(RESULT_OK);
                        finish();
                    } else {

                        Toast.makeText(HideAndBlockActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject result) {
                hideProgress();
            }

            @Override
            public boolean onError(int errorCode) {

                return true;
            }
        });

        // Sends the signed-in member's id and the id of the user being blocked.
        httpRequestHelper.addBlockUser(UserManager.getInstance().f_member_id, m_user.f_member_id);
    }

}
