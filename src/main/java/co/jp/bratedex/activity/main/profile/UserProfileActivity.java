/*
 * Shows a swipeable series of user profiles passed in through the Intent, one UserFragment page
 * per entry of m_users, with previous/next arrows, a like-or-chat button and a menu for favorites
 * or hide/block. Server calls go through the shared HttpRequestHelper singleton: each method first
 * installs its listener with init and only then issues the request, so the reply reaches the right
 * handler. Replies write back into the m_users entry at the pager's current position and into the
 * UserManager balances. In search mode, reaching the second-to-last page appends the next page of
 * results to the same list the adapter reads.
 */
package co.jp.bratedex.activity.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.message.ChatDetailActivity;
import co.jp.bratedex.activity.main.message.MyQBChatDialog;
import co.jp.bratedex.activity.main.other.PurchasePointActivity;
import co.jp.bratedex.activity.main.profile.fragment.UserFragment;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every button on this screen by switching on the view id, so each listener
 * registered in initView lands there.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    public ImageView ivSmallPhoto1;
    public CircleImageView ivSmallPhoto;
    public LinearLayout llyHeader;
    public TextView tvNickAgeLocation, tvLike;
    public RelativeLayout rlyLike;
    ImageView ivLeft, ivRight;
    public ImageView ivMenu;
    ViewPager pager;
    /**
     * Backs the pager adapter and is indexed by pager position; it grows in member_list when more
     * search results arrive.
     */
    ArrayList<UserModel> m_users;
    MyPagerAdapter adapter;
    /**
     * Start position taken from the Intent; 0 if absent.
     */
    int userIndex = 0;
    public boolean bFromChat = false;
    public String strProfileType = "";
    /**
     * Search paging state: iPageNum is raised before each fetch and lowered again when that fetch
     * fails, and iTotalNum is compared against it to decide whether more results exist.
     */
    public int iPageNum = 0;
    public int iTotalNum = 0;
    /**
     * Refilled from scratch on each getChatRoom reply.
     */
    ArrayList<MyQBChatDialog> m_arrChatting = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        userIndex = getIntent().getIntExtra("userIndex", 0);
        // initView calls size() and get(0) on this list, so the caller must pass a non-null,
        // non-empty list.
        m_users = (ArrayList<UserModel>) getIntent().getSerializableExtra("m_users");
        bFromChat = getIntent().getBooleanExtra("bFromChat", false);
        strProfileType = getIntent().getStringExtra("strProfileType");
        // Normalised to empty so the equals check in onPageSelected cannot hit null.
        if (strProfileType == null) strProfileType = "";
        iPageNum = getIntent().getIntExtra("pageNum", 0);
        iTotalNum = getIntent().getIntExtra("totalNum", 0);
        initView();
    }

    private void initView() {
        ivSmallPhoto = findViewById(R.id.iv_small_photo);
        ivSmallPhoto1 = findViewById(R.id.iv_small_photo1);
        tvNickAgeLocation = findViewById(R.id.tv_nick_age_location);
        rlyLike = findViewById(R.id.rly_like);
        tvLike = findViewById(R.id.tv_like);
        llyHeader = findViewById(R.id.lly_header);
        ivLeft = findViewById(R.id.iv_prev);
        ivRight = findViewById(R.id.iv_next);
        ivMenu = findViewById(R.id.iv_menu);

        // Arrows start hidden and are shown only where a neighbour exists; with 3 users and index
        // 2 only the left arrow shows, and with a single user neither does.
        ivLeft.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
        if (m_users.size() > 1 && userIndex != m_users.size() - 1) ivRight.setVisibility(View.VISIBLE);
        if (m_users.size() > 1 && userIndex > 0) ivLeft.setVisibility(View.VISIBLE);
        // The like control is hidden when the first listed user has the same f_gender as the
        // logged-in user.
        if (m_users.get(0).f_gender == UserManager.getInstance().f_gender) rlyLike.setVisibility(View.GONE);
        pager = findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        // Keeps every page of the initial list alive instead of recreating off-screen fragments.
        pager.setOffscreenPageLimit(m_users.size());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arrow visibility is recomputed from the position alone, so swipes and button
                // taps end in the same state.
                ivLeft.setVisibility(View.GONE);
                ivRight.setVisibility(View.GONE);
                if (position != 0) ivLeft.setVisibility(View.VISIBLE);
                if (position != m_users.size() - 1) ivRight.setVisibility(View.VISIBLE);
                // Example: search mode, iPageNum 1, iTotalNum 45, 20 users loaded; on reaching
                // position 18, 1*20=20 is below 45, so iPageNum becomes 2 and that page is
                // requested.
                if (strProfileType.equals("search") && iPageNum * 20 < iTotalNum && pager.getCurrentItem() == m_users.size() - 2){
                    iPageNum++;
                    member_list();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.iv_back).setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        rlyLike.setOnClickListener(this);

        // Jumps without animation after the adapter is set; index 0 needs no jump.
        if (userIndex > 0) pager.setCurrentItem(userIndex, false);
    }

    /**
     * Requests page iPageNum for the logged-in member; on success decodes each list entry, appends
     * it to m_users and calls notifyDataSetChanged so getCount and the pager grow.
     */
    private void member_list() {
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) throws JSONException {
                try {
                    int retcode = result.getInt("retcode");
                    String retmsg = result.getString("retmsg");
                    // retcode 0 is treated as success; anything else shows the server's retmsg.
                    if (retcode == 0){
                        JSONArray jsonArray = result.getJSONObject("retdata").getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++){
                            m_users.add(UserModel.decodeFromJSON(jsonArray.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(UserProfileActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // The page was not added, so it is asked again when the rule next fires.
                    iPageNum--;
                }
            }

            @Override
            public void onFailResponse(JSONObject result) {
                // A failed reply rolls the page counter back so the same page is requested again
                // next time.
                iPageNum--;
            }

            @Override
            public boolean onError(int errorCode) {
                return true;
            }
        });
        httpRequestHelper.member_list(UserManager.getInstance().f_member_id, iPageNum);
    }

    /**
     * Sends the current user's f_favorite value to the server, stores the favorite value returned
     * and picks the toast text from whether it is now 1.
     */
    public void procFavorite() {
        // The progress indicator is hidden in both the success and the fail callback.
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) throws JSONException {
                hideProgress();
                try {
                    int retcode = result.getInt("retcode");
                    String retmsg = result.getString("retmsg");
                    if (retcode == 0){
                        m_users.get(pager.getCurrentItem()).f_favorite = result.getJSONObject("retdata").getInt("favorite");
                        String str = "お気に入りに追加しました！";
                        if (m_users.get(pager.getCurrentItem()).f_favorite != 1) str = "お気に入りから削除しました!";

                        Toast.makeText(UserProfileActivity.this, str, Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(UserProfileActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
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
        httpRequestHelper.procFavorite(UserManager.getInstance().f_member_id, m_users.get(pager.getCurrentItem()).f_member_id, m_users.get(pager.getCurrentItem()).f_favorite);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_next:
            {
                // Guard for the last page; when moving from the second-to-last page the target is
                // the last, so the right arrow is hidden (5 users, current 3: moves to 4, right
                // hidden).
                if (pager.getCurrentItem() == m_users.size() - 1) return;
                ivLeft.setVisibility(View.VISIBLE);
                if (pager.getCurrentItem() == m_users.size() - 2) ivRight.setVisibility(View.GONE);
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            break;
            case R.id.iv_prev:
            {
                // Mirror of the next case: moving from page 1 lands on page 0, so the left arrow
                // is hidden.
                if (pager.getCurrentItem() == 0) return;
                ivRight.setVisibility(View.VISIBLE);
                if (pager.getCurrentItem() == 1) ivLeft.setVisibility(View.GONE);
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
            break;
            case R.id.rly_like:
            {
                // Like status routes the tap: below 3 or exactly 7 sends a like through procLike,
                // 5 opens the chat with that user, and any other value does nothing.
                if (m_users.get(pager.getCurrentItem()).f_like_status < 3 || m_users.get(pager.getCurrentItem()).f_like_status == 7) procLike();
                else if (m_users.get(pager.getCurrentItem()).f_like_status == 5) getChatRoom();
            }
            break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_menu:
                // The first entry's label follows f_favorite == 1; choosing it calls procFavorite,
                // and the second opens HideAndBlockActivity with the current user under request
                // code 1000.
                showListAlert(null, new CharSequence[]{m_users.get(pager.getCurrentItem()).f_favorite == 1 ? "お気に入りから削除する" : "お気に入りに追加する", "非表示・ブロックの設定"}, new OnItemAlertClick() {
                    @Override
                    public void onClick(int position) {
                        if (position == 0){
                            procFavorite();
                        }else if (position == 1){
                            Intent intent = new Intent(UserProfileActivity.this, HideAndBlockActivity.class);
                            intent.putExtra("m_user", m_users.get(pager.getCurrentItem()));
                            startActivityForResult(intent, 1000);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Fetches up to 10000 chat dialogs of the logged-in account, newest updated first, wraps each
     * in MyQBChatDialog and opens ChatDetailActivity for each dialog whose target user id matches
     * the current profile's member id.
     */
    private void getChatRoom() {
        showProgress(null);
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.setLimit(10000);
        requestBuilder.setSkip(0);
        requestBuilder.sortDesc("updated_at");

        // The QuickBlox call runs asynchronously; both callbacks hide the progress shown above.
        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle args) {
                hideProgress();

                m_arrChatting.clear();
                for (int i = 0; i < dialogs.size(); i++){
                    m_arrChatting.add(new MyQBChatDialog(dialogs.get(i)));
                }

                for (int i = 0; i < m_arrChatting.size(); i++){
                    if (m_arrChatting.get(i).targetUserInfo().userId == m_users.get(pager.getCurrentItem()).f_member_id){
                        Intent intent = new Intent(UserProfileActivity.this, ChatDetailActivity.class);
                        intent.putExtra("dialog", m_arrChatting.get(i));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onError(QBResponseException e) {
                hideProgress();
                e.printStackTrace();
            }
        });
    }

    /**
     * Checks the balance before contacting the server: status 0 needs at least one f_my_like,
     * status 1 needs at least 3 f_my_point, and other statuses skip the check. Example: status 1
     * with 2 points shows the purchase dialog and returns without a request.
     */
    private void procLike() {
        if (m_users.get(pager.getCurrentItem()).f_like_status == 0){
            if (UserManager.getInstance().f_my_like < 1){
                // Confirming the dialog opens PurchasePointActivity; the like is not retried
                // afterwards.
                showConfirmDialog("がいいね！が不足しています。", "いいね！が不足しています。いいね！購入はコチラ", "キャンセル", "購入", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserProfileActivity.this, PurchasePointActivity.class);
                        startActivity(intent);
                    }
                });
                return;
            }
        }else if (m_users.get(pager.getCurrentItem()).f_like_status == 1){
            if (UserManager.getInstance().f_my_point < 3){
                showConfirmDialog("ポイントが不足しています。", "ポイントが不足しています。ポイント購入はコチラ", "キャンセル", "購入", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserProfileActivity.this, PurchasePointActivity.class);
                        startActivity(intent);
                    }
                });
                return;
            }
        }

        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) throws JSONException {
                hideProgress();
                try {
                    int retcode = result.getInt("retcode");
                    String retmsg = result.getString("retmsg");
                    if (retcode == 0){
                        // The server returns the new like and point balances and the new like
                        // status, which replace the local values so the next procLike check uses
                        // them.
                        UserManager.getInstance().f_my_like = result.getJSONObject("retdata").getInt("f_my_like");
                        UserManager.getInstance().f_my_point = result.getJSONObject("retdata").getInt("f_my_point");
                        m_users.get(pager.getCurrentItem()).f_like_status = result.getJSONObject("retdata").getInt("f_like_status");
                        ((UserFragment) adapter.getItem(pager.getCurrentItem())).updateLikeButton();
                        // Status 5 after the update opens MatchingSuccessActivity with the current
                        // user.
                        if (m_users.get(pager.getCurrentItem()).f_like_status == 5){  // 5: 相思相愛の場合
                            Intent intent = new Intent(UserProfileActivity.this, MatchingSuccessActivity.class);
                            intent.putExtra("m_user", m_users.get(pager.getCurrentItem()));
                            startActivity(intent);
                        }
                    }else {
                        Toast.makeText(UserProfileActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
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
        // The current like status is sent with the request, so the server receives the state the
        // tap was based on.
        httpRequestHelper.procLike(UserManager.getInstance().f_member_id, m_users.get(pager.getCurrentItem()).f_member_id, m_users.get(pager.getCurrentItem()).f_like_status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the hide/block screen started with code 1000 closes this profile screen
        // as well.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            finish();
        }
    }

    /**
     * Builds each page from m_users at that position; getCount reads the live list, so entries
     * appended in member_list become pages after notifyDataSetChanged.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return m_users.size();
        }

        @Override
        public Fragment getItem(int i) {
            return UserFragment.newInstance(m_users.get(i), UserProfileActivity.this);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Pager adapter over prebuilt views: instantiateItem adds the view at a position to the
     * container and returns it as the page key, and destroyItem removes it again.
     */
    class YouPagerAdapter extends PagerAdapter {
        List<View> views;
        Context context;

        public YouPagerAdapter(List<View> views, Context context) {
            this.views = views;
            this.context = context;
        }

        public View getView(int position) {
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }


        @Override
        public int getItemPosition(Object object) {
            // Looks the page up by identity in the current list, so after notifyDataSetChanged a
            // view no longer in the list gets POSITION_NONE and is removed.
            for (int i = 0; i < getCount(); i++) {
                if (object == views.get(i)) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "View " + (position + 1);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page object.
            return view == object;
        }


    }
}
