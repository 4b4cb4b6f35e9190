/*
 * Shows a one-to-one chat screen for the dialog passed in the intent extra "dialog". On create it
 * fetches a list of forbidden words, then the other participant's profile and communities. Only
 * once the profile (m_user) is known does it log in to the QuickBlox chat service, attach message
 * and connection listeners, and load history PAGE_LIMIT messages at a time, newest page first,
 * with older pages prepended when the user scrolls to the top. onPause detaches the listeners and
 * logs out, and onResume logs in again once m_user is set, so each return to the screen
 * reconnects. Outgoing text is checked against the forbidden words before it is sent.
 */
package co.jp.bratedex.activity.main.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.profile.HideAndBlockActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.adapter.ChatCommunityAdapter;
import co.jp.bratedex.adapter.ChatMsgAdapter;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.HorizontalListView;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.common.Util;
import co.jp.bratedex.model.CommunityModel;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page size of each history request and the step by which skipPagination moves per request.
     */
    final int PAGE_LIMIT = 50;
    /**
     * Offset of the next history page. It advances by PAGE_LIMIT as soon as a request is queued
     * and steps back on error, so successive requests use skip 0, 50, 100.
     */
    int skipPagination = 0;

    TextView tvTitle;
    LinearLayout llyNoData;
    EditText edtContent;
    TextView tvSend;
    ListView lsvList;
    ChatMsgAdapter m_msg_adapter;
    CircleImageView ivProfile;
    UserModel m_user;
    HorizontalListView hlsvCommunityList;
    ChatCommunityAdapter m_community_adapter;

    private ConnectionListener chatConnectionListener;
    private QBChatDialogMessageListener chatMessageListener;

    /**
     * Forbidden words, matched case-insensitively as substrings of outgoing text; until getNGWord
     * succeeds the list is empty and no text is blocked.
     */
    ArrayList<String> m_arrNGWord = new ArrayList<>();

    long enterRoomTime = 0L;

    /**
     * Other participant, read from the dialog's custom data; its userId drives the profile request
     * and its qbuserId is set on the push event.
     */
    MyQBChatDialog.QBUserInfo targetUser;

    /**
     * Dialog wrapper taken from the intent extra, or from saved state if the extra left it null.
     */
    MyQBChatDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);

        // Every later step dereferences mDialog, so the activity depends on this extra being
        // present.
        mDialog = (MyQBChatDialog)this.getIntent().getSerializableExtra("dialog");

        enterRoomTime = System.currentTimeMillis();

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        llyNoData = (LinearLayout) findViewById(R.id.lly_no_data);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        ivProfile = (CircleImageView) findViewById(R.id.iv_profile);
        ivProfile.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        edtContent = (EditText) findViewById(R.id.edt_content);

        lsvList = (ListView) findViewById(R.id.lsvList);

        // Picks whichever participant is not the logged-in member; getUserModel later reads its
        // userId.
        targetUser = mDialog.targetUserInfo();

        llyNoData.setVisibility(View.GONE);

        // The header holds the horizontal community list and takes list position 0, so a scroll
        // check on the first visible position means the header is in view.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.item_chat_header, lsvList, false);

        hlsvCommunityList = (HorizontalListView) header.findViewById(R.id.hlvCommunityList);
        m_community_adapter = new ChatCommunityAdapter(this, new ArrayList<CommunityModel>());
        hlsvCommunityList.setAdapter(m_community_adapter);

        lsvList.addHeaderView(header, null, false);

        // Starts the chain getNGWord, then getUserModel, then initChat; no chat is set up until
        // both requests have returned.
        getNGWord();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume m_user is still null and login waits for getUserModel; on later
        // resumes, after onPause has logged out, this reconnects.
        if (m_user != null) initChat();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop listening for changes
        QBChatService.getInstance().removeConnectionListener(chatConnectionListener);
        // Pairs with setListenerToRootView, which adds a new listener on every successful login;
        // without this removal, listeners would pile up across resumes.
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(rootLayoutListener);

        // Detaches the incoming message listener so that messages no longer reach this adapter
        // while the screen is paused.
        releaseChat();

        // Logging out here is what makes initChat's not-logged-in branch run again on the next
        // resume.
        if (QBChatService.getInstance().isLoggedIn()) {
            try {
                QBChatService.getInstance().logout();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseChat() {
        QBChatService.getInstance().getIncomingMessagesManager().removeDialogMessageListrener(chatMessageListener);
    }

    /**
     * Called after any chat failure so the user cannot type or send without a working connection.
     */
    private void disableUI() {
        edtContent.setEnabled(false);
        tvSend.setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        // Stores the dialog under the same key onCreate reads, so onRestoreInstanceState can
        // recover it.
        if (mDialog != null) {
            savedInstanceState.putSerializable("dialog", mDialog);
        }

        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Falls back to saved state only when onCreate found no dialog in the intent.
        if (mDialog == null) {
            mDialog = (MyQBChatDialog)savedInstanceState.getSerializable("dialog");
        }
    }

    private void initChat() {

        // All setup runs inside the login callback, so listeners and history are set up once per
        // login.
        if (!QBChatService.getInstance().isLoggedIn()) {
            showProgress(null);
            // Login and password are both set to UserManager's f_facebook_id, and the chat user id
            // comes from quickbloxid.
            QBUser user = new QBUser(UserManager.getInstance().f_facebook_id, UserManager.getInstance().f_facebook_id);
            user.setId((int) UserManager.getInstance().quickbloxid);
            QBChatService.getInstance().login(user, new QBEntityCallback() {
                @Override
                public void onSuccess(Object o, Bundle bundle) {
                    // Binds the dialog to the live chat service, which it needs before it can send
                    // messages or mark them read.
                    mDialog.mDlg.initForChat(QBChatService.getInstance());
                    initChatMessageListener();
                    initChatConnectionListener();
                    QBChatService.getInstance().addConnectionListener(chatConnectionListener);
                    // The scroll listener is attached before the first page loads; that page's
                    // callback also hides the progress shown before login.
                    initListView();
                    loadChatHistory();
                }

                @Override
                public void onError(QBResponseException e) {
                    hideProgress();
                    disableUI();
                    e.printStackTrace();
                    Toast.makeText(ChatDetailActivity.this, "QB Chat Login : " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initListView() {
        lsvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads the next older page only when scrolling stops with the first row (the
                    // header) flush at the top, i.e. the oldest loaded message has been reached.
                    if (absListView.getFirstVisiblePosition() == 0 && absListView.getChildCount() > 0 && absListView.getChildAt(0).getTop() == 0) {
                        loadChatHistory();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {}
        });

        setListenerToRootView();
    }

    boolean isOpened = false;
    ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener;
    public void setListenerToRootView(){
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height the content view lost against the window root. For example, a 1920 px
                // root with a 1100 px content view gives 820, above the 100 px threshold.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // a large height difference usually means the soft keyboard is shown
                    // On the first layout with the keyboard up, jump to the end so the newest
                    // message stays visible above the keyboard.
                    if (lsvList != null && !isOpened)
                        lsvList.setSelection(lsvList.getCount());

                    isOpened = true;
                    lsvList.setSelection(lsvList.getCount() - 1);
                } else if (isOpened == true) {
                    isOpened = false;
                }
            }
        });
    }

    private void loadChatHistory() {
        // Asks for PAGE_LIMIT messages sorted newest first, skipping those already loaded; the
        // second call uses skip 50 and returns messages 51 to 100 counted back from the newest.
        QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
        customObjectRequestBuilder.setSkip(skipPagination);
        customObjectRequestBuilder.setLimit(PAGE_LIMIT);
        customObjectRequestBuilder.sortDesc("date_sent");

        QBRestChatService.getDialogMessages(mDialog.mDlg, customObjectRequestBuilder).performAsync(new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
                hideProgress();
                // An empty page shows the no-data view only before an adapter exists, that is,
                // when the dialog has no messages at all.
                if (messages.size() == 0) {
                    if (m_msg_adapter == null) llyNoData.setVisibility(View.VISIBLE);
                } else {
                    llyNoData.setVisibility(View.GONE);
                }
                // Reversed so the page runs oldest to newest, the order the list displays.
                Collections.reverse(messages);
                if (m_msg_adapter == null) {
                    m_msg_adapter = new ChatMsgAdapter(ChatDetailActivity.this, messages, m_user);
                    lsvList.setAdapter(m_msg_adapter);
                    // First page: the list jumps to its last row, the newest message.
                    lsvList.setSelection(lsvList.getCount() - 1);
                } else {
                    // An older page is inserted at indexes 0 to n-1 in order, so it stays
                    // chronological above the existing rows. Selecting messages.size()-1 keeps the
                    // view near the boundary between the new page and the rows already shown
                    // instead of jumping to the top.
                    for (int i = 0; i < messages.size(); i++) m_msg_adapter.insert(messages.get(i), i);
                    m_msg_adapter.notifyDataSetChanged();
                    lsvList.setSelection(messages.size() - 1);
                }
            }

            @Override
            public void onError(QBResponseException errors) {
                // Undoes the advance made at the end of loadChatHistory, so the next attempt asks
                // for the same page again.
                skipPagination -= PAGE_LIMIT;

                hideProgress();

                disableUI();
                errors.printStackTrace();
                Toast.makeText(ChatDetailActivity.this, "QB Load Chat History : " + errors.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Runs right after the request is queued and before its callback, so the offset already
        // points past this page when onSuccess or onError runs.
        skipPagination += PAGE_LIMIT;
    }

    private void initChatMessageListener() {
        chatMessageListener = new QBChatDialogMessageListener() {
            @Override
            public void processMessage(String s, QBChatMessage qbChatMessage, Integer integer) {
                // The listener receives messages from every dialog; only messages for this dialog
                // are shown and marked read.
                if (qbChatMessage.getDialogId().equals(mDialog.mDlg.getDialogId())) {
                    showMessage(qbChatMessage);

                    try {
                        // Sends a read receipt for the shown message; failures are only logged.
                        mDialog.mDlg.readMessage(qbChatMessage);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void processError(String s, QBChatException e, QBChatMessage qbChatMessage, Integer integer) {
                Log.d("Tag", "processError");
            }
        };
        QBChatService.getInstance().getIncomingMessagesManager().addDialogMessageListener(chatMessageListener);
    }

    private void initChatConnectionListener() {
        chatConnectionListener = new ConnectionListener() {
            @Override
            public void connected(XMPPConnection xmppConnection) {
                Log.d("Tag", "connected");
            }

            @Override
            public void authenticated(XMPPConnection xmppConnection, boolean b) {
                Log.d("Tag", "authenticated");
            }

            @Override
            public void connectionClosed() {
                Log.d("Tag", "connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.d("Tag", "connectionClosedOnError");
            }

            @Override
            public void reconnectionSuccessful() {
                Log.d("Tag", "reconnectionSuccessful");

                // After a reconnect, the offset restarts at 0, so the next scroll to the top
                // requests the newest page again.
                skipPagination = 0;
            }

            @Override
            public void reconnectingIn(int i) {
                Log.d("Tag", "reconnectingIn");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.d("Tag", "reconnectionFailed");
            }
        };
    }

    /**
     * Appends at the end of the list; while the adapter is still null, before the first history
     * page, the message is not added to the list.
     */
    public void showMessage(QBChatMessage message) {
        llyNoData.setVisibility(View.GONE);

        if (m_msg_adapter != null) {
            m_msg_adapter.add(message);
            lsvList.setSelection(lsvList.getCount() - 1);
        }
    }

    /**
     * Fetches the forbidden words, then goes on to getUserModel after a success, a nonzero
     * retcode, a parse exception or a fail response.
     */
    private void getNGWord() {

        HttpRequestHelper requestHelper = HttpRequestHelper.getInstance();
        requestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    if (retcode == 0) {
                        // Cleared before refilling so that a repeated request does not duplicate
                        // words.
                        m_arrNGWord.clear();
                        JSONObject retdata = response.getJSONObject("retdata");
                        JSONArray jsonArray = retdata.getJSONArray("array");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            m_arrNGWord.add(jsonArray.getJSONObject(i).getString("f_ng_word"));
                        }
                    } else {
                        Toast.makeText(ChatDetailActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getUserModel();
            }

            @Override
            public boolean onError(int errorType) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject response) {
                getUserModel();
            }
        });
        requestHelper.getNGWord();
    }

    /**
     * Loads the other participant's profile and communities; any failure closes the screen,
     * because chat needs m_user.
     */
    private void getUserModel() {

        HttpRequestHelper requestHelper = HttpRequestHelper.getInstance();
        requestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    if (retcode == 0) {
                        JSONObject retdata = response.getJSONObject("retdata");
                        m_user = UserModel.decodeFromJSON(retdata.getJSONObject("member"));
                        tvTitle.setText(m_user.f_nickname);
                        // f_photo is a path appended to the server base URL.
                        ImageLoader.getInstance().displayImage(Constant.SERVER_URL + m_user.f_photo, ivProfile, Constant.display_option);
                        JSONArray jsonArray = retdata.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            m_community_adapter.add(CommunityModel.decodeFromJSON(jsonArray.getJSONObject(i)));
                        }
                        m_community_adapter.notifyDataSetChanged();
                        // On first entry, chat starts only here, because onResume skipped it while
                        // m_user was null.
                        initChat();
                    } else {
                        Toast.makeText(ChatDetailActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ChatDetailActivity.this, R.string.data_parse_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public boolean onError(int errorType) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject response) {
                finish();
            }
        });
        requestHelper.getUserModel(targetUser.userId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_menu:
                // The menu has a single item; position 0 opens the hide and block settings for
                // this user.
                showListAlert(null, new CharSequence[]{"非表示・ブロックの設定"}, new OnItemAlertClick() {
                    @Override
                    public void onClick(int position) {
                        if (position == 0) {
                            Intent intent = new Intent(ChatDetailActivity.this, HideAndBlockActivity.class);
                            intent.putExtra("m_user", m_user);
                            startActivity(intent);
                        }
                    }
                });
                break;
            case R.id.iv_profile:
                ArrayList<UserModel> users = new ArrayList<>();
                users.add(m_user);
                Intent intent = new Intent(this, UserProfileActivity.class);
                // The profile screen takes a list, so the single user is wrapped in one.
                intent.putExtra("m_users", users);
                intent.putExtra("bFromChat", true);
                startActivity(intent);
                break;
            case R.id.tv_send:
                Util.hideKeyPad(this);
                // Empty text sends nothing; whitespace-only text still goes through.
                if (edtContent.getText().toString().isEmpty()) {
                    return;
                }
                boolean hasNG = false;
                for (int i = 0; i < m_arrNGWord.size(); i++) {
                    // Case-insensitive substring match: a word "abc" blocks "xABCx".
                    if (edtContent.getText().toString().toLowerCase().contains(m_arrNGWord.get(i).toLowerCase())) {
                        hasNG = true;
                        break;
                    }
                }
                if (hasNG) {
                    Toast.makeText(this, "ブロックされた単語が含まれています。", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendChatMessage(edtContent.getText().toString());
                break;
            default:
                break;
        }
    }

    private void sendChatMessage(final String text) {
        QBChatMessage chatMessage = new QBChatMessage();
        chatMessage.setBody(text);
        chatMessage.setSenderId((int) UserManager.getInstance().quickbloxid);
        chatMessage.setProperty("send_to_chat", "1");

        // date_sent is set in seconds, hence the division; 1234567 ms becomes 1234.
        long time = System.currentTimeMillis() / 1000;
        chatMessage.setDateSent(time);

        // A markable message allows read receipts, which this screen itself sends for incoming
        // messages.
        chatMessage.setMarkable(true);

        try {
            mDialog.mDlg.sendMessage(chatMessage);

            edtContent.setText("");

            // Only private dialogs add the sent message to the list here; other dialog types are
            // not added by this method.
            if (QBDialogType.PRIVATE.equals(mDialog.mDlg.getType())) {
                showMessage(chatMessage);
            }

            QBEvent qbEvent = new QBEvent();
            qbEvent.setUserId((int) targetUser.qbuserId);
            qbEvent.setEnvironment(QBEnvironment.DEVELOPMENT);
            qbEvent.setNotificationType(QBNotificationType.PUSH);
            qbEvent.setMessage(text);

        } catch (SmackException.NotConnectedException e) {
            Toast.makeText(this, "Can't send a message, You are not connected to chat", Toast.LENGTH_LONG).show();
        }
    }
}
