/*
 * Shown after a match. It displays both members' photos, or an alternative image view when a photo
 * is not available. Each time the screen resumes, it creates a private QuickBlox chat dialog with
 * the matched user, tagged with "chatroom" custom data that holds JSON for both users' ids,
 * QuickBlox ids and nicknames. The message button fetches the member's dialogs, keeps those with
 * no last message, and opens ChatDetailActivity for the one whose target user is the matched
 * member. The continue button just closes the screen, and the back key is ignored.
 */
package co.jp.bratedex.activity.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.message.ChatDetailActivity;
import co.jp.bratedex.activity.main.message.MyQBChatDialog;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogCustomData;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchingSuccessActivity extends BaseActivity implements View.OnClickListener {
    CircleImageView ivMyPhoto;
    CircleImageView ivUserPhoto;
    ImageView ivMyPhoto1;
    ImageView ivUserPhoto1;
    TextView tvMessage;
    UserModel m_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching_success);
        // The matched user arrives from the caller as the serializable extra "m_user". initView
        // and both chat requests read it, so it must be present.
        m_user = (UserModel) getIntent().getSerializableExtra("m_user");

        initView();
    }

    private void initView() {
        ivMyPhoto = (CircleImageView) findViewById(R.id.iv_my_photo);
        ivUserPhoto = (CircleImageView) findViewById(R.id.iv_user_photo);
        ivMyPhoto1 = (ImageView) findViewById(R.id.iv_my_photo1);
        ivUserPhoto1 = (ImageView) findViewById(R.id.iv_user_photo1);
        tvMessage = findViewById(R.id.tv_message);
        tvMessage.setOnClickListener(this);
        findViewById(R.id.tv_continue).setOnClickListener(this);

        // A photo_status of 1 loads the photo into the circular view; any other value hides that
        // view and shows the plain ImageView instead. The same rule is applied to the matched user
        // below.
        if (UserManager.getInstance().f_photo_status == 1) {
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + UserManager.getInstance().f_photo, ivMyPhoto, Constant.display_option);
            ivMyPhoto.setVisibility(View.VISIBLE);
            ivMyPhoto1.setVisibility(View.GONE);
        } else {
            ivMyPhoto.setVisibility(View.GONE);
            ivMyPhoto1.setVisibility(View.VISIBLE);
        }
        if (m_user.f_photo_status == 1) {
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + m_user.f_photo, ivUserPhoto, Constant.display_option);
            ivUserPhoto.setVisibility(View.VISIBLE);
            ivUserPhoto1.setVisibility(View.GONE);
        } else {
            ivUserPhoto.setVisibility(View.GONE);
            ivUserPhoto1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including each return to this screen, so a create request is sent
        // each time.
        createChatRoom();
    }

    @Override
    public void onBackPressed() { }

    private void createChatRoom() {
        showProgress(null);
        QBChatDialog chatDialog = new QBChatDialog();
        chatDialog.setType(QBDialogType.PRIVATE);
        final List<Integer> list=new ArrayList<>();
        // The matched user is the only occupant listed, and their QuickBlox id is narrowed to int.
        list.add((int)m_user.quickbloxid);
        chatDialog.setOccupantsIds(list);
        // These two JSON objects become the dialog's userinfo1 (the current member) and userinfo2
        // (the matched user). This is the data that MyQBChatDialog's targetUserInfo reads later.
        JSONObject userinfo1 = new JSONObject();
        JSONObject userinfo2 = new JSONObject();
        try {
            userinfo1.put("userid", UserManager.getInstance().f_member_id);
            userinfo1.put("qbuserid", UserManager.getInstance().quickbloxid);
            userinfo1.put("name", UserManager.getInstance().f_nickname);

            userinfo2.put("userid", m_user.f_member_id);
            userinfo2.put("qbuserid", m_user.quickbloxid);
            userinfo2.put("name", m_user.f_nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The custom data class name "chatroom" is set in the constructor and also stored again as
        // a class_name field.
        QBDialogCustomData data = new QBDialogCustomData("chatroom");
        data.putString("userinfo1", userinfo1.toString());
        data.putString("userinfo2", userinfo2.toString());
        data.putString("class_name", "chatroom");
        chatDialog.setCustomData(data);

        QBRestChatService.createChatDialog(chatDialog).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog chatDialog, Bundle args) {
                hideProgress();
                tvMessage.setEnabled(true);
            }

            @Override
            public void onError(QBResponseException errors) {
                errors.printStackTrace();
                hideProgress();
                Toast.makeText(MatchingSuccessActivity.this, "QB Create Private Dialog Error : " + errors.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                // After a failed creation the message button is disabled until a later creation
                // (on resume) succeeds.
                tvMessage.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message:
                getChatRoom();
                break;
            case R.id.tv_continue:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Filled by getChatRoom with only the dialogs that have no last message yet.
     */
    ArrayList<MyQBChatDialog> m_arrChatting = new ArrayList<>();
    private void getChatRoom() {
        showProgress(null);
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        // A limit of 10000 with skip 0 fetches a single large page, sorted with the most recently
        // updated dialogs first.
        requestBuilder.setLimit(10000);
        requestBuilder.setSkip(0);
        requestBuilder.sortDesc("updated_at");
        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle args) {
                hideProgress();
                m_arrChatting.clear();
                for (int k = 0; k < dialogs.size(); k++) {
                    // Only dialogs without a last message are kept, which narrows the list to
                    // dialogs nobody has written in yet, such as the one created on resume.
                    if (dialogs.get(k).getLastMessage() == null)
                        m_arrChatting.add(new MyQBChatDialog(dialogs.get(k)));
                }
                for (int k =0; k < m_arrChatting.size(); k++) {
                    // Matches on the member id stored in the dialog's custom data. If no dialog
                    // matches, the screen stays open with the progress hidden.
                    if (m_arrChatting.get(k).targetUserInfo().userId == m_user.f_member_id) {
                        Intent intent = new Intent(MatchingSuccessActivity.this, ChatDetailActivity.class);
                        // The wrapped dialog is handed to the chat screen as the "dialog" extra,
                        // and this screen then closes.
                        intent.putExtra("dialog", m_arrChatting.get(k));
                        startActivity(intent);
                        finish();
                        break;
                    }
                }

            }

            @Override
            public void onError(QBResponseException errors) {
                hideProgress();
                errors.printStackTrace();
                Toast.makeText(MatchingSuccessActivity.this, "QB Get Dialogs Error : " + errors.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
