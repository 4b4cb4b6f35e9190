/*
 * Shows a paged list of users returned by the receive-like-list request, lets the viewer send a
 * like to a listed user, and opens profiles on tap. initView wires the adapter and listeners, then
 * loads page 1; get_receive_like_list fetches page pageNum and either replaces or extends the
 * adapter's contents, and onScroll advances pageNum near the end of the list while more items
 * remain. procLike checks the counters kept on UserManager, sends the like, stores the returned
 * counters, then either opens the matching screen or reloads from page 1. The fields pageNum,
 * totalNum and bLockListView are shared by all these paths, and the singleton HttpRequestHelper is
 * given a new listener before each request.
 */
package co.jp.bratedex.activity.main.like;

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

public class PrevLikeMeActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener  {
    /**
     * Holds every loaded page in order; onItemClick copies its items to the profile screen.
     */
    UserListAdapter m_adapter;
    ListView lsvList;
    /**
     * One-based page index sent with each list request; procLike resets it to 1 so the list
     * reloads from the start.
     */
    int pageNum = 1;
    /**
     * Server's total_count, compared with pageNum * 20 in onScroll; it stays 0 until the first
     * successful load, so no further page is requested before then.
     */
    int totalNum = 0;
    /** Set while a page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prev_like_me);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        lsvList = (ListView)findViewById(R.id.lsvList);
        m_adapter = new UserListAdapter(this, new ArrayList<UserModel>(), new UserListAdapter.OnLikeInterface() {
            @Override
            public void onLikeClick(UserModel model) {
                // Only statuses below 3 or exactly 7 trigger a request; taps on rows with other
                // statuses do nothing.
                if (model.f_like_status < 3 || model.f_like_status == 7) {
                    procLike(model);
                }
            }
        });

        lsvList.setAdapter(m_adapter);
        lsvList.setOnScrollListener(this);
        lsvList.setOnItemClickListener(this);

        get_receive_like_list();
    }

    private void get_receive_like_list() {
        bLockListView = true;
        showProgress(null);
        HttpRequestHelper httpHelper = HttpRequestHelper.getInstance();
        // The helper is a shared instance, so its listener must be set by init before the request
        // call at the end of this method.
        httpHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject results) throws JSONException {
                hideProgress();
                bLockListView = false;
                try {
                    int result = results.getInt("retcode");
                    String resultMsg = results.getString("retmsg");
                    if (result == 0) {
                        totalNum = results.getJSONObject("retdata").getInt("total_count");

                        // Page 1 replaces the contents, both on the first load and on a reload
                        // after a like; later pages are appended.
                        if (pageNum == 1) {
                            m_adapter.clear();
                        }
                        JSONArray array = results.getJSONObject("retdata").getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            m_adapter.add(UserModel.decodeFromJSON(array.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PrevLikeMeActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject results) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int statusCode) {
                return true;
            }
        });

        httpHelper.get_receive_like_list(UserManager.getInstance().f_member_id, pageNum);
    }

    private void procLike(final UserModel user) {
        // Status 0 needs at least one like in f_my_like and status 1 needs at least 3 points; any
        // other allowed status goes straight to the request.
        if(user.f_like_status == 0){
            if(UserManager.getInstance().f_my_like < 1){
                Toast.makeText(PrevLikeMeActivity.this, "がいいね！が不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        } else if(user.f_like_status == 1){
            if(UserManager.getInstance().f_my_point < 3){
                Toast.makeText(PrevLikeMeActivity.this, "ポイントが不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        }

        showProgress(null);
        HttpRequestHelper httpHelper = HttpRequestHelper.getInstance();
        httpHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject results) throws JSONException {
                hideProgress();

                try {
                    int result = results.getInt("retcode");
                    String resultMsg = results.getString("retmsg");
                    if (result == 0) {
                        // The local counters are overwritten with the server's values, so the next
                        // pre-checks in this method use them.
                        UserManager.getInstance().f_my_like = results.getJSONObject("retdata").getInt("f_my_like");
                        UserManager.getInstance().f_my_point = results.getJSONObject("retdata").getInt("f_my_point");

                        // A returned status of 5 opens the matching screen for this user; any
                        // other value reloads the list from page 1 so the rows show updated
                        // statuses.
                        if (results.getJSONObject("retdata").getInt("f_like_status") == 5) {
                            Intent intent = new Intent(PrevLikeMeActivity.this, MatchingSuccessActivity.class);
                            intent.putExtra("m_user", user);
                            startActivity(intent);
                        } else {
                            pageNum = 1;
                            get_receive_like_list();
                        }
                    } else {
                        Toast.makeText(PrevLikeMeActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject results) {
                hideProgress();
            }

            @Override
            public boolean onError(int statusCode) {
                return true;
            }
        });

        // The user's current status is sent along with both member ids.
        httpHelper.procLike(UserManager.getInstance().f_member_id, user.f_member_id, user.f_like_status);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All loaded users are copied so the profile screen can move through the same list,
        // starting at the tapped position.
        ArrayList<UserModel> m_users = new ArrayList<>();
        for (int i = 0; i < m_adapter.getCount(); i++) {
            m_users.add(m_adapter.getItem(i));
        }
        Intent intent = new Intent(PrevLikeMeActivity.this, UserProfileActivity.class);
        intent.putExtra("m_users", m_users);
        intent.putExtra("userIndex", position);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page of 20 when the end of the list is reached.
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 1) {
            // For example, with totalNum 45 at page 2, 40 < 45 loads page 3; at page 3, 60 is not
            // below 45, so loading stops. The lock keeps repeated scroll events from skipping
            // pages while a request is pending.
            if (pageNum * 20 < totalNum && !bLockListView) {
                pageNum = pageNum + 1;
                get_receive_like_list();
            }
        }
    }
}
