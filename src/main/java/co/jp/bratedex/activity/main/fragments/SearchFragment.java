/*
 * Lists other members for searching in either a grid or a list that hold the same users, loaded
 * page by page. initView builds both adapters, shows the grid, opens the search-condition screen
 * if the fragment arguments ask for it, and calls loginToday; only a successful loginToday reply
 * starts the first page load through refreshList. member_list fetches the page in pageNum and
 * clears both adapters when that page is 1, while bLockListView keeps onScroll from starting a
 * second request while one is pending. Likes go through procLike, which checks the local balance,
 * sends the like, and then either opens the match screen or reloads from page 1. Each request gets
 * its callbacks by calling init on the shared HttpRequestHelper just before it is sent.
 */
package co.jp.bratedex.activity.main.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.profile.MatchingSuccessActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.activity.main.search.SearchConditionActivity;
import co.jp.bratedex.adapter.UserGridAdapter;
import co.jp.bratedex.adapter.UserListAdapter;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    MainActivity m_mainAct;
    ImageView ivBonus, ivSearch, ivMode;
    TextView tvTotalCnt;
    ListView lvList;
    GridView gvList;

    UserListAdapter m_list_adapter;
    UserGridAdapter m_grid_adapter;

    /**
     * One-based page requested by the next member_list call; onScroll increments it, while
     * refreshList and procLike reset it to 1.
     */
    int pageNum = 1;
    /**
     * total_count from the last member_list reply; onScroll compares it with pageNum to tell
     * whether more pages remain, and tvTotalCnt shows it.
     */
    int totalNum = 0;
    /**
     * True from the moment member_list sends a request until its reply arrives.
     */
    boolean bLockListView = false;

    public SearchFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        m_mainAct = (MainActivity) getActivity();
        initView(rootView);
        return rootView;
    }

    /**
     * Nothing reloads on resume; the list is loaded from initView through loginToday.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View rootView) {
        ivBonus = rootView.findViewById(R.id.iv_bonus);
        ivSearch = rootView.findViewById(R.id.iv_search);
        ivMode = rootView.findViewById(R.id.iv_mode);
        tvTotalCnt = rootView.findViewById(R.id.tv_total_count);

        ivSearch.setOnClickListener(this);
        ivMode.setOnClickListener(this);

        lvList = rootView.findViewById(R.id.lsvList);
        gvList = rootView.findViewById(R.id.gvList);

        // Only the list adapter gets a like callback; the grid adapter is built without one.
        m_list_adapter = new UserListAdapter(m_mainAct, new ArrayList<UserModel>(), new UserListAdapter.OnLikeInterface() {
            @Override
            public void onLikeClick(final UserModel user) {

                // Statuses 3 and above are ignored except 7, which goes on to procLike along with
                // 0, 1 and 2. For example, status 4 does nothing and status 7 sends a like
                // request.
                if(user.f_like_status >= 3 && user.f_like_status != 7)
                {
                    // no like action for these statuses
                }
                else {
                    procLike(user);
                }
            }
        });
        lvList.setAdapter(m_list_adapter);
        lvList.setOnScrollListener(this);
        lvList.setOnItemClickListener(this);

        m_grid_adapter = new UserGridAdapter(m_mainAct, new ArrayList<UserModel>());
        gvList.setAdapter(m_grid_adapter);
        gvList.setOnScrollListener(this);
        gvList.setOnItemClickListener(this);

        // Grid mode is the starting state, which matches ivMode being unselected.
        lvList.setVisibility(View.GONE);
        gvList.setVisibility(View.VISIBLE);

        ivMode.setSelected(false);
        ivSearch.setSelected(false);

        tvTotalCnt.setText("");

        ivBonus.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        // A true "search" argument opens SearchConditionActivity at once by simulating a tap on
        // the search icon.
        if(bundle != null && bundle.getBoolean("search", false))
        {
            ivSearch.performClick();
        }

        // Runs before any member list request; the list is loaded only from its success path.
        loginToday();
    }

    /**
     * Resetting to page 1 makes member_list clear both adapters before adding the reply.
     */
    public void refreshList() {
        pageNum = 1;
        member_list();
    }

    private void loginToday() {

        m_mainAct.showProgress(null);
        HttpRequestHelper iface = HttpRequestHelper.getInstance();
        // init replaces the shared helper's listener, so it must run before the loginToday call
        // that uses it.
        iface.init(m_mainAct, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject avObject) throws JSONException {
                m_mainAct.hideProgress();
                try {
                    int retcode = avObject.getInt("retcode");
                    String retmsg = avObject.getString("retmsg");

                    if (retcode == 0) {
                        // The point balance from the reply overwrites the value in UserManager,
                        // which other screens read, such as OtherFragment in onResume.
                        UserManager.getInstance().f_my_point = avObject.getJSONObject("retdata").getInt("f_my_point");
                        int bonusType = avObject.getJSONObject("retdata").getInt("f_type");
                        if(bonusType == 0)
                        {
                            ivBonus.setVisibility(View.GONE);
                        }
                        else {
                            ivBonus.setVisibility(View.VISIBLE);
                            // f_type selects the bonus image: 1 gives day1, 2 gives day2, and any
                            // other non-zero value gives day3.
                            ivBonus.setImageResource(bonusType == 1 ? R.drawable.login_bonus_day1 : bonusType == 2 ? R.drawable.login_bonus_day2 : R.drawable.login_bonus_day3);

                            // The banner hides itself after 2000 ms through a Handler created on
                            // the callback's thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ivBonus.setVisibility(View.GONE);
                                }
                            }, 2000);
                        }

                        // Only this success path loads the members; a non-zero retcode shows
                        // retmsg and leaves the list empty.
                        refreshList();
                    } else {

                        // retmsg from the reply is shown as it is.
                        Toast.makeText(m_mainAct, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject avObject) {
                m_mainAct.hideProgress();
            }

            @Override
            public boolean onError(int errorCode) {
                return true;
            }
        });
        iface.loginToday(UserManager.getInstance().f_member_id);
    }

    private void member_list() {
        // Cleared when the reply arrives, whether it succeeds, fails or errors.
        bLockListView = true;

        m_mainAct.showProgress(null);
        HttpRequestHelper iface = HttpRequestHelper.getInstance();
        iface.init(m_mainAct, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject avObject) throws JSONException {
                m_mainAct.hideProgress();
                // The lock is released before parsing, so a malformed reply still lets scrolling
                // request pages again.
                bLockListView = false;
                try {
                    int retcode = avObject.getInt("retcode");
                    String retmsg = avObject.getString("retmsg");

                    if (retcode == 0) {
                        // Stored before the adapters change so the next onScroll check uses the
                        // new total.
                        totalNum = avObject.getJSONObject("retdata").getInt("total_count");
                        // Page 1 replaces the contents; later pages append to what is already
                        // loaded.
                        if(pageNum == 1) {
                            m_grid_adapter.clear();
                            m_list_adapter.clear();
                        }

                        JSONArray jsonArr = avObject.getJSONObject("retdata").getJSONArray("list");
                        for(int i = 0; i < jsonArr.length(); i++) {
                            // Each JSON object is decoded once for each adapter, so both get the
                            // same users in the same order, which onItemClick relies on when it
                            // reads from the grid adapter in either mode.
                            m_grid_adapter.add(UserModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                            m_list_adapter.add(UserModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                        }
                        m_grid_adapter.notifyDataSetChanged();
                        m_list_adapter.notifyDataSetChanged();
                        // For example, a total_count of 35 shows "35人".
                        tvTotalCnt.setText(totalNum +"人");

                        int searchcase = avObject.getJSONObject("retdata").getInt("searchcase");
                        // The search icon is highlighted when the reply's searchcase is above
                        // zero.
                        ivSearch.setSelected(searchcase > 0);

                    } else {

                        Toast.makeText(m_mainAct, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject avObject) {
                bLockListView = false;
                m_mainAct.hideProgress();
            }

            @Override
            public boolean onError(int errorCode) {
                bLockListView = false;
                m_mainAct.hideProgress();
                return true;
            }
        });
        iface.member_list(UserManager.getInstance().f_member_id, pageNum);
    }

    private void procLike(final UserModel user)
    {
        // Local checks before sending: status 0 needs at least 1 like in f_my_like, and status 1
        // needs at least 3 points; any other status goes straight to the request. For example,
        // status 1 with f_my_point 2 shows the shortage toast and sends nothing.
        if(user.f_like_status == 0) {
            if (UserManager.getInstance().f_my_like < 1) {
                Toast.makeText(m_mainAct, "がいいね！が不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        }
        else if(user.f_like_status == 1) {
            if (UserManager.getInstance().f_my_point < 3) {
                Toast.makeText(m_mainAct, "ポイントが不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        }

        m_mainAct.showProgress(null);
        HttpRequestHelper iface = HttpRequestHelper.getInstance();
        iface.init(m_mainAct, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject avObject) throws JSONException {
                m_mainAct.hideProgress();
                try {
                    int retcode = avObject.getInt("retcode");
                    String retmsg = avObject.getString("retmsg");

                    if (retcode == 0) {
                        // The server's new balances overwrite the local ones after a like.
                        UserManager.getInstance().f_my_like = avObject.getJSONObject("retdata").getInt("f_my_like");
                        UserManager.getInstance().f_my_point = avObject.getJSONObject("retdata").getInt("f_my_point");

                        int like_status = avObject.getJSONObject("retdata").getInt("f_like_status");
                        // Status 5 opens MatchingSuccessActivity with the liked user; any other
                        // status reloads from page 1 so the changed like state shows in the list.
                        if(like_status == 5)    // matched
                        {
                            Intent intent = new Intent(m_mainAct, MatchingSuccessActivity.class);
                            intent.putExtra("m_user", user);
                            m_mainAct.startActivity(intent);
                        }
                        else {
                            pageNum = 1;
                            member_list();
                        }

                    } else {

                        Toast.makeText(m_mainAct, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject avObject) {
                m_mainAct.hideProgress();
            }

            @Override
            public boolean onError(int errorCode) {
                return true;
            }
        });
        // The user's current like status is sent with both member ids.
        iface.procLike(UserManager.getInstance().f_member_id, user.f_member_id, user.f_like_status);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_search:
                intent = new Intent(m_mainAct, SearchConditionActivity.class);
                // Request code 3000 identifies the search-condition result, which goes to
                // MainActivity.onActivityResult.
                m_mainAct.startActivityForResult(intent, 3000);
                break;
            case R.id.iv_mode:
                // Selected means list mode. Both adapters always hold the same data, so switching
                // views needs no reload.
                ivMode.setSelected(!ivMode.isSelected());
                lvList.setVisibility(ivMode.isSelected() ? View.VISIBLE : View.GONE);
                gvList.setVisibility(ivMode.isSelected() ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visiblecount, int totalcount) {
        // load the next page of 20 when the end of the list is reached
        if(firstVisibleItem >= totalcount - visiblecount && totalcount != 1)
        {
            if(pageNum * 20 < totalNum) {
                // Skips the load while a request is pending, so rapid scroll events do not request
                // the same page twice.
                if(!bLockListView) {

                    pageNum += 1;
                    member_list();
                }

            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Copies every loaded user from the grid adapter; since both adapters hold the same order,
        // i matches the tapped row in either view.
        ArrayList<UserModel> m_arrUser = new ArrayList<>();
        for(int idx = 0; idx < m_grid_adapter.getCount(); idx++)
            m_arrUser.add(m_grid_adapter.getItem(idx));

        Intent intent = new Intent(m_mainAct, UserProfileActivity.class);
        intent.putExtra("m_users", m_arrUser);
        intent.putExtra("userIndex", i);
        intent.putExtra("strProfileType", "search");
        // The paging state is passed along with the users.
        intent.putExtra("pageNum", pageNum);
        intent.putExtra("totalNum", totalNum);
        startActivity(intent);
    }
}
