/*
 * Hosts the main screen: five tab containers swap a fresh fragment into fragment_place, tagged so
 * it can be found again later. On creation it selects the first tab, shows PickUpActivity once per
 * calendar day, and starts a QuickBlox chain. That chain signs in, signing up first on a 401, then
 * reports the QuickBlox id to the backend and, if the backend accepts, registers a push
 * subscription for this device. A result flagged as logout runs the reverse: delete this device's
 * subscription, clear user data, return to LoginActivity. Pressing back twice within two seconds
 * ends the process.
 */
package co.jp.bratedex.activity.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.login.LoginActivity;
import co.jp.bratedex.activity.main.fragments.CommunityFragment;
import co.jp.bratedex.activity.main.fragments.LikeFragment;
import co.jp.bratedex.activity.main.fragments.MessageFragment;
import co.jp.bratedex.activity.main.fragments.OtherFragment;
import co.jp.bratedex.activity.main.fragments.SearchFragment;
import co.jp.bratedex.activity.main.other.MemStatusActivity;
import co.jp.bratedex.activity.main.other.PickUpActivity;
import co.jp.bratedex.activity.main.profile.MyPageActivity;
import co.jp.bratedex.common.PrefHelper;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.network.HttpRequestHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBNotificationChannel;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves all five tab containers and dispatches on the view id in onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These strings serve both as FragmentManager tags and as the values stored in _selectedFrag.
     */
    public static final String FRAGMENT_SEARCH = "FRAGMENT_SEARCH";
    public static final String FRAGMENT_COMMUNITY = "FRAGMENT_COMMUNITY";
    public static final String FRAGMENT_LIKE = "FRAGMENT_LIKE";
    public static final String FRAGMENT_MESSAGE = "FRAGMENT_MESSAGE";
    public static final String FRAGMENT_OTHER = "FRAGMENT_OTHER";

    TextView tvTab1, tvTab2, tvTab3, tvTab4, tvTab5;
    /**
     * True only during the two seconds after a first back press; the handler's message 0 sets it
     * back to false.
     */
    private boolean m_bFinish = false;

    /**
     * Ordered like tabs 1 to 5; removeAllFrags walks it to look up every tab fragment by tag.
     */
    String[] fragments = new String[]{FRAGMENT_SEARCH, FRAGMENT_COMMUNITY, FRAGMENT_LIKE, FRAGMENT_MESSAGE, FRAGMENT_OTHER};
    /**
     * Starts empty, so the first selectFrag call never takes the early return.
     */
    public String _selectedFrag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        tvTab1 = (TextView) findViewById(R.id.tv_tab1);
        tvTab2 = (TextView) findViewById(R.id.tv_tab2);
        tvTab3 = (TextView) findViewById(R.id.tv_tab3);
        tvTab4 = (TextView) findViewById(R.id.tv_tab4);
        tvTab5 = (TextView) findViewById(R.id.tv_tab5);

        findViewById(R.id.rly_tab1).setOnClickListener(this);
        findViewById(R.id.rly_tab2).setOnClickListener(this);
        findViewById(R.id.rly_tab3).setOnClickListener(this);
        findViewById(R.id.rly_tab4).setOnClickListener(this);
        findViewById(R.id.rly_tab5).setOnClickListener(this);

        // performClick runs onClick at once, so the first tab's fragment is placed before the
        // QuickBlox login begins; because _selectedFrag is still empty, removeAllFrags runs first.
        findViewById(R.id.rly_tab1).performClick();

        loginQB();

        // The pattern gives a key of "recommend_" plus day.month.year, so a new key appears each
        // calendar day.
        SimpleDateFormat dtf =  new SimpleDateFormat("dd.MM.yyyy");
        String dateText;
        try {
            dateText = dtf.format(new Date());
            boolean isSelected = PrefHelper.getPrefValueBoolean("recommend_" + dateText);

            // The flag is written before PickUpActivity starts, so closing that screen still keeps
            // it from opening again on the same day.
            if(!isSelected){
                PrefHelper.setPrefValueBoolean("recommend_" + dateText, true);
                Intent intent = new Intent(this, PickUpActivity.class);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginQB(){
        // The password is set to the id before the QBUser is built, so login and password hold the
        // same value.
        UserManager.getInstance().f_password = UserManager.getInstance().f_facebook_id;
        final QBUser user = new QBUser(UserManager.getInstance().f_facebook_id, UserManager.getInstance().f_password);
        // On success, the id passed on is read from the local user object built above, not from
        // the returned qbUser.
        QBUsers.signIn(user).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                qbAccount(user.getId());
            }
            @Override
            public void onError(QBResponseException e) {
                e.printStackTrace();
                // Only a 401 leads to sign-up; any other error is just logged, so qbAccount and
                // the push subscription never run.
                if (e.getHttpStatusCode() == 401) {
                    user.setEmail(UserManager.getInstance().f_email);
                    user.setFullName(UserManager.getInstance().f_nickname);
                    // Sign-up sends the email and nickname as well, then signs in again with the
                    // same login and password; a failure in either step is only logged.
                    QBUsers.signUp(user).performAsync(new QBEntityCallback<QBUser>() {
                        @Override
                        public void onSuccess(QBUser qbUser, Bundle bundle) {
                            QBUsers.signIn(user).performAsync(new QBEntityCallback<QBUser>() {
                                @Override
                                public void onSuccess(QBUser qbUser, Bundle bundle) {
                                    qbAccount(user.getId());
                                }
                                @Override
                                public void onError(QBResponseException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                        @Override
                        public void onError(QBResponseException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        });
    }
    /**
     * Stores the id in UserManager and creates the push subscription only when the backend answers
     * retcode 0; any other code shows retmsg in a toast. init runs before the request so the
     * shared helper reports to this listener.
     */
    private void qbAccount(final int quickbloxid) {
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject object) throws JSONException {
                try {
                    int nResult = object.getInt("retcode");
                    String retmsg = object.getString("retmsg");

                    if(nResult ==0){
                        UserManager.getInstance().quickbloxid = quickbloxid;
                        qbCreateSubscription();
                    }else{
                        Toast.makeText(MainActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailResponse(JSONObject object) {
                hideProgress();
            }
            @Override
            public boolean onError(int iResult) {
                return true;
            }
        });
        instance.qbAccount(UserManager.getInstance().f_member_id, quickbloxid);
    }

    private void qbCreateSubscription() {
        // The subscription uses the GCM channel in the development environment, with ANDROID_ID as
        // the device UDID and the Firebase token as the registration id.
        QBSubscription subscription = new QBSubscription(QBNotificationChannel.GCM);
        subscription.setEnvironment(QBEnvironment.DEVELOPMENT);

        String deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        subscription.setDeviceUdid(deviceId);

        String token = FirebaseInstanceId.getInstance().getToken();
        subscription.setRegistrationID(token);


        // Success needs no handling and an error is only logged; nothing retries, so a failed
        // subscription stays missing until the next login.
        QBPushNotifications.createSubscription(subscription).performAsync(new QBEntityCallback<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> qbSubscriptions, Bundle bundle) {

            }

            @Override
            public void onError(QBResponseException e) {
                e.printStackTrace();
            }
        });

    }
    /**
     * Looks up this device's subscription by the same ANDROID_ID that qbCreateSubscription sent.
     * Every path ends in exactly one hideProgress and logOut pair, so logout goes ahead whether or
     * not the delete works.
     */
    private void qbUnregisterSubscription() {

        showProgress(null);
        QBPushNotifications.getSubscriptions().performAsync(new QBEntityCallback<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> qbSubscriptions, Bundle bundle) {
                String deviceId = Settings.Secure.getString(MainActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Stops at the first match; with three subscriptions where the second matches,
                // only the second is deleted and the third is never checked.
                for (int i = 0; i < qbSubscriptions.size(); i++) {
                    if (qbSubscriptions.get(i).getDevice().getId().equals(deviceId)) {
                        QBPushNotifications.deleteSubscription(qbSubscriptions.get(i).getId()).performAsync(new QBEntityCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid, Bundle bundle) {
                                hideProgress();
                                logOut();
                            }

                            @Override
                            public void onError(QBResponseException e) {
                                e.printStackTrace();

                                hideProgress();
                                logOut();
                            }
                        });
                        // the delete callback finishes the logout
                        return;
                    }
                }
                hideProgress();
                logOut();
            }

            @Override
            public void onError(QBResponseException e) {
                e.printStackTrace();

                // 404: no subscription to delete; on any other error the logout goes on too
                hideProgress();
                logOut();
            }
        });
    }

    /**
     * Blanks the stored facebook_id and password, then finishes this activity so back from
     * LoginActivity does not return here.
     */
    private void logOut() {
        UserManager.getInstance().releaseUserData();

        PrefHelper.setPrefValue("facebook_id", "");
        PrefHelper.setPrefValue("password", "");

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Each fragment found is removed in its own committed transaction. These commits are queued
     * before the replace that selectFrag commits next.
     */
    public void removeAllFrags() {
        Fragment f;
        for (int i = 0; i < fragments.length; i++) {
            f = getFragmentManager().findFragmentByTag(fragments[i]);
            if (f != null) {
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0).remove(f).commit();
            }
        }
    }

    /**
     * Clears every tab highlight, then sets the one for tag. It builds a new fragment each time
     * and passes data as its arguments (null from the one-argument overload). It replaces under
     * tag so onActivityResult can find it. The early return compares by reference, which matches
     * because callers pass the constants above.
     */
    public void selectFrag(String tag, Bundle data) {
        if (tag == _selectedFrag)
            return;
        tvTab1.setSelected(false);
        tvTab2.setSelected(false);
        tvTab3.setSelected(false);
        tvTab4.setSelected(false);
        tvTab5.setSelected(false);

        _selectedFrag = tag;
        Fragment f = null;
        if (tag == FRAGMENT_SEARCH) {
            tvTab1.setSelected(true);
            f = new SearchFragment();
        } else if (tag == FRAGMENT_COMMUNITY) {
            tvTab2.setSelected(true);
            f = new CommunityFragment();
        } else if (tag == FRAGMENT_LIKE) {
            tvTab3.setSelected(true);
            f = new LikeFragment();
        } else if (tag == FRAGMENT_MESSAGE) {
            tvTab4.setSelected(true);
            f = new MessageFragment();
        } else if (tag == FRAGMENT_OTHER) {
            tvTab5.setSelected(true);
            f = new OtherFragment();
        }

        f.setArguments(data);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, 0, 0);
        ft.replace(R.id.fragment_place, f, tag);
        ft.commit();
    }

    /**
     * Same as selecting with no arguments for the new fragment.
     */
    public void selectFrag(String tag) {
        selectFrag(tag, null);
    }

    @Override
    public void onClick(View v) {

        // Each case removes fragments only when switching to a different tab; tapping the current
        // tab reaches selectFrag, which returns early and leaves the screen unchanged.
        switch (v.getId()) {
            case R.id.rly_tab1:
                if (!_selectedFrag.equals(FRAGMENT_SEARCH))
                    removeAllFrags();
                selectFrag(FRAGMENT_SEARCH);
                break;
            case R.id.rly_tab2:
                if (!_selectedFrag.equals(FRAGMENT_COMMUNITY))
                    removeAllFrags();
                selectFrag(FRAGMENT_COMMUNITY);

                break;
            case R.id.rly_tab3:
                if (!_selectedFrag.equals(FRAGMENT_LIKE))
                    removeAllFrags();
                selectFrag(FRAGMENT_LIKE);
                break;
            case R.id.rly_tab4:
                if (!_selectedFrag.equals(FRAGMENT_MESSAGE))
                    removeAllFrags();
                selectFrag(FRAGMENT_MESSAGE);
                break;
            case R.id.rly_tab5:
                if (!_selectedFrag.equals(FRAGMENT_OTHER))
                    removeAllFrags();
                selectFrag(FRAGMENT_OTHER);
                break;
        }
    }

    /**
     * Created on the thread that builds the activity, so message 0 is handled there and clears the
     * exit flag.
     */
    Handler m_hndBackKey = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0)
                m_bFinish = false;
        }
    };

    /**
     * First press shows the toast and arms the flag for 2000 ms. For example, a second press at
     * 1.5 s finishes and kills the process, but a press at 2.5 s finds the flag cleared and shows
     * the toast again.
     */
    @Override
    public void onBackPressed() {
        if (m_bFinish == false) {
            m_bFinish = true;
            Toast.makeText(this, getResources().getString(R.string.app_finish_message), Toast.LENGTH_SHORT).show();
            m_hndBackKey.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Only RESULT_OK results are handled, keyed by request code: 1000 with logout true starts
     * unsubscription and logout, 2000 notifies the community fragment, 3000 refreshes the search
     * list, and 4000 acts on the "banner" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                if (data.getBooleanExtra("logout", false)) {
                    qbUnregisterSubscription();
                }
            } else if (requestCode == 2000) {
                // The fragment is looked up by the tag selectFrag gave it, and the result is used
                // directly.
                CommunityFragment f = (CommunityFragment) getFragmentManager().findFragmentByTag(FRAGMENT_COMMUNITY);
                f.createCommunityDone();
            } else if (requestCode == 3000) {
                SearchFragment fragment = (SearchFragment) getFragmentManager().findFragmentByTag(FRAGMENT_SEARCH);
                fragment.refreshList();
            } else if (requestCode == 4000) {
                // A missing extra gives 3, which matches no branch below, so nothing happens.
                int nBanner = data.getIntExtra("banner", 3);
                if (nBanner == 1) {
                    Intent intent = new Intent(this, MemStatusActivity.class);
                    intent.putExtra("verify", true);
                    startActivity(intent);
                } else if (nBanner == 2) {
                    // Same as tapping the search tab, but passes "search" true as an argument. If
                    // search is already selected, selectFrag returns early and the bundle is not
                    // delivered.
                    if (!_selectedFrag.equals(FRAGMENT_SEARCH))
                        removeAllFrags();
                    Bundle bundle= new Bundle();
                    bundle.putBoolean("search", true);
                    selectFrag(FRAGMENT_SEARCH, bundle);
                } else if (nBanner == 4) {
                    Intent intent = new Intent(this, MyPageActivity.class);
                    startActivity(intent);
                } else if (nBanner == 5) {
                    Intent intent = new Intent(this, MemStatusActivity.class);
                    startActivity(intent);
                } else if (nBanner == 6) {
                    if (!_selectedFrag.equals(FRAGMENT_SEARCH))
                        removeAllFrags();
                    // Plain search tab selection with no arguments.
                    selectFrag(FRAGMENT_SEARCH);
                }
            }
        }
    }
}
