/*
 * Shows the visitors of the signed-in member as a paged list. get_visitor_list requests page
 * pageNum, and its callback appends the rows to VisitorAdapter, adding a count header on the first
 * page. onScroll raises pageNum and requests again when the last row comes into view, guarded by
 * bLockListView and totalNum. A like tap goes through procLike, which checks balances held in
 * UserManager, sends the like, then stores the balances and the row's new status from the reply.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.profile.MatchingSuccessActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.adapter.UserListAdapter;
import co.jp.bratedex.adapter.VisitorAdapter;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists visitors one page at a time, loading the next page when the list is scrolled to its end,
 * opens a profile on tap and likes from the row.
 */
public class VisitorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    VisitorAdapter m_adapter;
    ListView lsvList;

    /**
     * pageNum is the 1-based page last requested and only grows; totalNum is the server's
     * total_count, refreshed by every successful reply, and together they decide in onScroll
     * whether another page exists.
     */
    int pageNum = 1;
    int totalNum = 0;
    /** Set while a page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visitor);

        initView();
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);

        lsvList = (ListView) findViewById(R.id.lsvList);
        // Likes go on only when f_like_status is below 3 or exactly 7: statuses 0, 1, 2 and 7
        // reach procLike, while 3 to 6 and 8 upward return silently.
        m_adapter = new VisitorAdapter(this, new ArrayList<UserModel>(), new UserListAdapter.OnLikeInterface() {
            @Override
            public void onLikeClick(UserModel m_user) {
                if (m_user.f_like_status >= 3 && m_user.f_like_status != 7)
                    return;
                procLike(m_user);
            }
        });
        lsvList.setAdapter(m_adapter);
        lsvList.setOnScrollListener(this);
        lsvList.setOnItemClickListener(this);

        // The first request runs with pageNum still 1, which is what makes its reply clear the
        // adapter and add the header.
        get_visitor_list();
    }

    private void get_visitor_list() {

        // The lock is set before the request goes out and is cleared by the success or failure
        // callback.
        bLockListView = true;
        showProgress(null);

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();

        // The shared helper is given this screen's listener first, and the request that listener
        // answers is issued at the end of the method.
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) throws JSONException {

                hideProgress();
                // The lock and progress are cleared before any parsing, so a malformed reply
                // caught below still leaves scrolling free to ask for pages.
                bLockListView = false;
                try {
                    int retcode = result.getInt("retcode");
                    String retmsg = result.getString("retmsg");

                    if (retcode == 0) {

                        totalNum = result.getJSONObject("retdata").getInt("total_count");
                        // pageNum is 1 only for the request made from initView, so the clear and
                        // the header happen once per screen.
                        if (pageNum == 1) {

                            m_adapter.clear();
                            ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.item_visitor_header, lsvList, false);
                            TextView tvCount = (TextView) header.findViewById(R.id.tv_count);
                            tvCount.setText("1週間で" + totalNum + "人のお相手が訪れました。");
                            // Passing false as isSelectable keeps the header from producing item
                            // clicks, so onItemClick only sees visitor rows.
                            lsvList.addHeaderView(header, null, false);
                        }

                        // Rows from this page are appended after those already loaded, in the
                        // order the server sent them.
                        JSONArray array = result.getJSONObject("retdata").getJSONArray("list");

                        for (int i = 0; i < array.length(); i++) {

                            m_adapter.add(UserModel.decodeFromJSON(array.getJSONObject(i)));
                        }

                        m_adapter.notifyDataSetChanged();
                    } else {
                        // On a nonzero retcode the server's message is shown and no rows are
                        // added.
                        Toast.makeText(VisitorActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailResponse(JSONObject result) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int errorCode) {

                return true;
            }
        });

        // Sends the signed-in member's id and the page number wanted.
        httpRequestHelper.get_visitor_list(UserManager.getInstance().f_member_id, pageNum);
    }

    private void procLike(final UserModel m_user) {
        // Local checks depend on the row's status: 0 needs at least one like left and 1 needs at
        // least 3 points. For example, status 1 with 2 points stops here with a toast, while
        // statuses 2 and 7 skip both checks.
        if (m_user.f_like_status == 0) {
            if (UserManager.getInstance().f_my_like < 1) {
                Toast.makeText(this, "いいね！が不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (m_user.f_like_status == 1) {
            if (UserManager.getInstance().f_my_point < 3) {
                Toast.makeText(this, "ポイントが不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Unlike paging, a like request does not set bLockListView, so scrolling may still start a
        // page load meanwhile.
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
                        // Both balances are overwritten with the server's values, so later local
                        // checks use what the server reports.
                        UserManager.getInstance().f_my_like = result.getJSONObject("retdata").getInt("f_my_like");
                        UserManager.getInstance().f_my_point = result.getJSONObject("retdata").getInt("f_my_point");
                        // The row is redrawn with the new status in place, as the profile does; a
                        // page 1 reload would add a second header.
                        m_user.f_like_status = result.getJSONObject("retdata").getInt("f_like_status");
                        m_adapter.notifyDataSetChanged();
                        // A reply status of 5 also opens MatchingSuccessActivity with this user as
                        // the "m_user" extra.
                        if (m_user.f_like_status == 5) {
                            Intent intent = new Intent(VisitorActivity.this, MatchingSuccessActivity.class);
                            intent.putExtra("m_user", m_user);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(VisitorActivity.this, retmsg, Toast.LENGTH_SHORT).show();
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
        // The status sent is the one the row had before the tap; the new status comes back in the
        // reply.
        httpRequestHelper.procLike(UserManager.getInstance().f_member_id, m_user.f_member_id, m_user.f_like_status);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the pages loaded so far are copied, so the profile screen receives every row
        // fetched up to now, in list order.
        ArrayList<UserModel> m_users = new ArrayList<UserModel>();
        for (int i=0; i<m_adapter.getCount(); i++) {
            m_users.add(m_adapter.getItem(i));
        }

        // The list has a header row, so the adapter index is one less than the position
        Intent intent = new Intent(VisitorActivity.this, UserProfileActivity.class);
        // The list goes as a Serializable extra along with the tapped row's adapter index.
        intent.putExtra("m_users", m_users);
        intent.putExtra("userIndex", position-1);
        startActivity(intent);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The condition holds when the last row is on screen. For example, with 21 items and 8
        // visible, it holds once firstVisibleItem reaches 13. A total of exactly 1 is only the
        // header with no visitor rows, and is skipped.
        if(firstVisibleItem >= totalItemCount-visibleItemCount && totalItemCount != 1){

            // Pages hold 20 entries; load the next one while more remain
            if(pageNum*20 < totalNum && !bLockListView) {
                // pageNum is raised before the request, so the reply's pageNum == 1 test is false
                // and the rows are appended without a new header. For example, with totalNum 45,
                // pages 2 and 3 load, and at page 3 the test 60 < 45 stops further requests.
                pageNum++;
                get_visitor_list();
            }
        }
    }
}
