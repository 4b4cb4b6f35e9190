/*
 * Shows a paged list of users from the favorite-list request and lets the user send a like from
 * any row. initView builds the list and loads page 1. After that, onScroll asks for the next page
 * once the last row is visible, and each successful reply appends rows, except page 1, which
 * replaces them. pageNum, totalNum and bLockListView are shared by the scroll handler and the
 * request callbacks, so the page number only advances while no request is pending. procLike checks
 * the stored like and point counts, sends the like, stores the counts from the reply, and then
 * either opens the matching screen or reloads from page 1. Tapping a row opens the profile screen
 * with every loaded row.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.profile.MatchingSuccessActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.adapter.UserListAdapter;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the back button, row taps and list scrolling, which is why
 * initView passes this to each view.
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    // ===== Views
    ListView    lsvList;

    // model
    UserListAdapter m_adapter; // user list adapter

    // ===== variables
    int                     pageNum = 1;     // request page number
    int                     totalNum = 0;    // total number of users in favorite
    /** Set while a page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;

    //=================================================================================================================
    /**
     * Callback of launching activity
     *
     * @param savedInstanceState : bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initView();
    }
    //=================================================================================================================

    //=================================================================================================================
    // ========== UI Declaration
    //=================================================================================================================

    /**
     * View Initialization
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        lsvList = (ListView)findViewById(R.id.lsvList);
        // Rows start empty and are filled only by the request callbacks. The like callback lets
        // through statuses below 3 and status 7, so a tap on a row with status 3 to 6 or above 7
        // sends no request.
        m_adapter = new UserListAdapter(this, new ArrayList<UserModel>(), new UserListAdapter.OnLikeInterface() {
            @Override
            public void onLikeClick(UserModel m_user) {
                if(m_user.f_like_status>= 3 && m_user.f_like_status !=7)
                    return;
                procLike(m_user);
            }
        });
        lsvList.setAdapter(m_adapter);
        lsvList.setOnScrollListener(this);
        lsvList.setOnItemClickListener(this);

        // Loads the first page at once; because pageNum starts at 1, the success callback clears
        // the adapter before it adds rows.
        get_favorite_list();
    }


    //=================================================================================================================
    //    ========== API
    //=================================================================================================================

    /**
     * Get favorite user list
     */
    private void get_favorite_list() {
        // Locking before the request goes out stops onScroll from asking for another page while
        // this one is pending. Both the success and the fail callback unlock it.
        bLockListView = true;
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // init attaches this call's callbacks, so it has to run before get_favorite_list sends the
        // request.
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject map) throws JSONException {
                hideProgress();
                bLockListView = false;
                try {
                    int retCode = map.getInt("retcode");
                    String retMsg = map.getString("retmsg");
                    if (retCode == 0) {
                        // total_count drives paging in onScroll. With 45, the list moves from page
                        // 1 to 2 (20 < 45) and from 2 to 3 (40 < 45), then stops, since 60 is not
                        // below 45.
                        totalNum = map.getJSONObject("retdata").getInt("total_count");
                        // Page 1 replaces the list, both on first load and after a like reloads
                        // it; later pages are appended to the rows already shown.
                        if(pageNum==1)
                            m_adapter.clear();
                        JSONArray list = map.getJSONObject("retdata").getJSONArray("list");
                        for(int i=0; i<list.length(); i++){
                            m_adapter.add(UserModel.decodeFromJSON(list.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                    } else {
                        // A nonzero retcode only shows the server's message; the rows stay as they
                        // were.
                        Toast.makeText(FavoriteActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailResponse(JSONObject map) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int errCode) {
                return true;
            }
        });
        // pageNum is read when the request is sent, so onScroll raises it before calling in.
        httpRequestHelper.get_favorite_list(UserManager.getInstance().f_member_id, pageNum);
    }

    /**
     * Checks local balances before sending a like. Status 0 needs at least one stored like, status
     * 1 needs at least three points, and other statuses skip the checks. A failed check shows a
     * toast and sends nothing.
     */
    private void procLike(final UserModel m_user){
        if(m_user.f_like_status == 0){
            if(UserManager.getInstance().f_my_like <1){
                Toast.makeText(this, "がいいね！が不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        }else if(m_user.f_like_status == 1){
            if(UserManager.getInstance().f_my_point < 3){
                Toast.makeText(this, "ポイントが不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        }

        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject map) throws JSONException {
                hideProgress();
                try {
                    int retCode = map.getInt("retcode");
                    String retMsg = map.getString("retmsg");
                    if (retCode == 0) {
                        // The reply refreshes the like and point counts held in UserManager, and
                        // the checks at the top of procLike read those counts on the next tap.
                        UserManager.getInstance().f_my_like = map.getJSONObject("retdata").getInt("f_my_like");
                        UserManager.getInstance().f_my_point = map.getJSONObject("retdata").getInt("f_my_point");
                        // Status 5 in the reply opens the matching screen for the tapped user. Any
                        // other status resets to page 1 and fetches again, so the list is rebuilt
                        // from the server.
                        if(map.getJSONObject("retdata").getInt("f_like_status")==5){
                            Intent intent = new Intent(FavoriteActivity.this, MatchingSuccessActivity.class);
                            intent.putExtra("m_user", m_user);
                            startActivity(intent);
                        }else {
                            pageNum = 1;
                            get_favorite_list();
                        }
                    } else {
                        Toast.makeText(FavoriteActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailResponse(JSONObject map) {
                hideProgress();
            }

            @Override
            public boolean onError(int errCode) {
                return true;
            }
        });
        // The row's current status is sent with both member ids; the local checks above chose what
        // to require based on that same value.
        httpRequestHelper.procLike(UserManager.getInstance().f_member_id, m_user.f_member_id, m_user.f_like_status);
    }

    //=================================================================================================================
    // ========== Click Listener Declaration
    //=================================================================================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * ListView OnItemClickListener
     * @param parent    : ListView
     * @param view      : View
     * @param position  : touched row position
     * @param id        : touched row id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies every loaded row, not only the tapped one, so the profile screen gets the whole
        // list and opens at position. Rows from pages not yet fetched are not included.
        ArrayList<UserModel> m_users = new ArrayList<>();
        for(int i=0; i<m_adapter.getCount(); i++){
            m_users.add(m_adapter.getItem(i));
        }
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("m_users", m_users);
        intent.putExtra("userIndex", position);
        startActivity(intent);
    }
    //=================================================================================================================

    //=================================================================================================================
    // =========== AbsListView OnScrollListener
    //=================================================================================================================
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last row is on screen. Skipping totalItemCount 1 avoids a fetch while
        // only one row is showing. This callback runs on every scroll frame, so bLockListView
        // keeps a page from being asked for again before the last one returns.
        if( firstVisibleItem >= (totalItemCount-visibleItemCount) && totalItemCount != 1){
            // 20 users per page
            if(pageNum*20<totalNum && !bLockListView) {
                pageNum++;
                get_favorite_list();
            }
        }
    }
    //=================================================================================================================

}
