/*
 * Shows one community, whose model arrives in the "community" extra, and lists its members in a
 * paged grid. Startup chains three requests: countries, then Japanese cities, then the first
 * member page. Each step runs only after the previous reply returns retcode 0, so the location
 * filter dialog has both lists before it can be used. The detail reply carries the join state,
 * category name, total member count and one page of members. Scrolling near the end loads the next
 * page, with bLockListView keeping one page request out at a time. Choosing a location filter
 * restarts at page 1. The join button toggles membership and adjusts the displayed member count
 * locally.
 */
package co.jp.bratedex.activity.main.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.dialog.ConditionLocationDialog;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.adapter.UserGridAdapter;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.CityModel;
import co.jp.bratedex.model.CommunityModel;
import co.jp.bratedex.model.CountryModel;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    TextView tvTitle, tvCategory, tvName, tvTotalCnt, tvPartIn, tvSearchCnt;
    ImageView ivPhoto, ivSearch;
    LinearLayout llyNoData;
    GridView gvList;

    /**
     * Required. It is dereferenced in initView, so the starting intent must carry a "community"
     * extra.
     */
    CommunityModel m_community;
    /**
     * Join state from the server, where 1 means the current member has joined. It drives the join
     * button's label and selected state, and is sent back when toggling.
     */
    int m_community_partin = 0;
    /**
     * Filter values from ConditionLocationDialog. An empty m_country_id means no country filter,
     * which also decides whether the search icon is shown selected.
     */
    String m_country_id = "";
    String m_city_id = "";
    ArrayList<CountryModel> m_arrCountry = new ArrayList<>();
    ArrayList<CityModel> m_arrCity = new ArrayList<>();
    UserGridAdapter m_adapter; 
    /**
     * One-based page of members to request next; page 1 replaces the grid contents and higher
     * pages append to them.
     */
    int pageNum = 1;
    /**
     * The server's total_count from the latest detail reply. onScroll compares it with pageNum to
     * decide whether more pages remain.
     */
    int totalNum = 0;
    /** Set while a member page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_detail);

        m_community = (CommunityModel) getIntent().getSerializableExtra("community");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        tvTitle = findViewById(R.id.tv_title);
        tvCategory = findViewById(R.id.tv_category);
        tvName = findViewById(R.id.tv_name);
        tvTotalCnt = findViewById(R.id.tv_total_count);
        tvPartIn = findViewById(R.id.tv_partin);
        tvSearchCnt = findViewById(R.id.tv_search_count);
        ivPhoto = findViewById(R.id.iv_photo);
        ivSearch = findViewById(R.id.iv_search);
        gvList = findViewById(R.id.gvList);
        llyNoData =findViewById(R.id.lly_no_data);
        tvPartIn.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        m_adapter = new UserGridAdapter(this, new ArrayList<UserModel>());
        gvList.setAdapter(m_adapter);
        gvList.setOnScrollListener(this);
        gvList.setOnItemClickListener(this);

        tvTitle.setText(m_community.f_community_name);
        m_imageLoader.displayImage(Constant.SERVER_URL + m_community.f_photo, ivPhoto, Constant.display_option);
        // Kept hidden until a detail reply sets the correct join or leave label.
        tvPartIn.setVisibility(View.INVISIBLE);

        getCountry();
    }

    private void getCountry() {
        showProgress(null);
        HttpRequestHelper httpHP = HttpRequestHelper.getInstance();
        httpHP.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    if (retcode == 0) {
                        m_arrCountry.clear();
                        JSONObject retdata = response.getJSONObject("retdata");
                        JSONArray array = retdata.getJSONArray("array");
                        for (int i = 0; i < array.length(); i++) {
                            m_arrCountry.add(CountryModel.decodeFromJSON(array.getJSONObject(i)));
                        }

                        // Cities are requested only after countries load successfully; a failure
                        // here stops the chain, so the member list is never loaded.
                        getJapanCity();
                    } else {
                        Toast.makeText(CommunityDetailActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int code) {

                return true;
            }
        });
        httpHP.getCountry();

    }
    private void getJapanCity() {
        showProgress(null);
        HttpRequestHelper httpHP = HttpRequestHelper.getInstance();
        httpHP.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    if (retcode == 0) {
                        m_arrCity.clear();
                        JSONObject retdata = response.getJSONObject("retdata");
                        JSONArray array = retdata.getJSONArray("array");
                        for (int i = 0; i < array.length(); i++) {
                            m_arrCity.add(CityModel.decodeFromJSON(array.getJSONObject(i)));
                        }

                        // The last step of the startup chain: member page 1 is loaded with the
                        // filters still empty.
                        get_community_detail();
                    } else {
                        Toast.makeText(CommunityDetailActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int code) {

                return true;
            }
        });
        httpHP.getJapanCity();
    }

    private void get_community_detail() {
        // Set before the request and cleared in both the success and failure callbacks, so
        // onScroll cannot start an overlapping page load.
        bLockListView = true;
        showProgress(null);
        HttpRequestHelper httpHP = HttpRequestHelper.getInstance();
        httpHP.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                bLockListView = false;
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    if (retcode == 0) {
                        JSONObject retdata = response.getJSONObject("retdata");
                        m_community_partin = retdata.getInt("community_partin");
                        totalNum = response.getJSONObject("retdata").getInt("total_count");
                        // A page-1 reply (first load or a new filter) replaces the old members;
                        // later pages are appended after them.
                        if (pageNum == 1) m_adapter.clear();
                        JSONArray array = retdata.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            m_adapter.add(UserModel.decodeFromJSON(array.getJSONObject(i)));
                        }
                        // An empty result hides the grid and count and shows the no-data view
                        // instead.
                        if (m_adapter.getCount() > 0) {
                            m_adapter.notifyDataSetChanged();
                            llyNoData.setVisibility(View.GONE);
                            gvList.setVisibility(View.VISIBLE);
                            tvSearchCnt.setVisibility(View.VISIBLE);
                        } else {
                            llyNoData.setVisibility(View.VISIBLE);
                            gvList.setVisibility(View.GONE);
                            tvSearchCnt.setVisibility(View.GONE);
                        }

                        tvCategory.setText(response.getJSONObject("retdata").getString("community_category_name"));
                        // Shows the server's total_count, while the member line below uses the
                        // count stored on the community model.
                        tvSearchCnt.setText(totalNum + "人");
                        tvName.setText(m_community.f_community_name);
                        // Uses m_community.f_mem_cnt, which community_partin adjusts locally after
                        // each toggle.
                        tvTotalCnt.setText("メンバー " + m_community.f_mem_cnt + "人");
                        tvPartIn.setSelected(m_community_partin == 1);
                        tvPartIn.setText(m_community_partin == 1 ? "このコミュニティを退会する" : "このコミュニティに参加する");
                        tvPartIn.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(CommunityDetailActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int code) {

                return true;
            }
        });
        httpHP.get_community_detail(m_community.f_community_id, UserManager.getInstance().f_member_id, pageNum, m_country_id, m_city_id);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: finish(); break;
            case R.id.tv_partin:community_partin(); break;
            case R.id.iv_search:
                ConditionLocationDialog dialog = new ConditionLocationDialog(this, m_arrCountry, m_arrCity, m_country_id, m_city_id, new ConditionLocationDialog.OnConditionLocation() {
                    @Override
                    public void select(String country_id, String city_id) {
                        m_country_id = country_id;
                        m_city_id = city_id;
                        // The search icon is highlighted whenever a country filter is active.
                        ivSearch.setSelected(!m_country_id.isEmpty());
                        // A new filter restarts paging, so the reply's page-1 branch clears the
                        // old grid.
                        pageNum = 1;
                        get_community_detail();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Sends the current join state; the reply's community_partin holds the new state, which then
     * updates the button and member count.
     */
    private void community_partin() {
        showProgress(null);
        HttpRequestHelper httpHP = HttpRequestHelper.getInstance();
        httpHP.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    if (retcode == 0) {
                        JSONObject retdata = response.getJSONObject("retdata");
                        m_community_partin = retdata.getInt("community_partin");
                        // Adjusts the count locally instead of refetching: becoming a member adds
                        // one, leaving subtracts one. For example, 10 becomes 11 after joining.
                        m_community.f_mem_cnt = m_community_partin == 1 ? m_community.f_mem_cnt + 1 : m_community.f_mem_cnt - 1;
                        tvPartIn.setSelected(m_community_partin == 1);
                        tvPartIn.setText(m_community_partin == 1 ? "このコミュニティを退会する" : "このコミュニティに参加する");
                        tvPartIn.setVisibility(View.VISIBLE);
                        tvTotalCnt.setText("メンバー " + m_community.f_mem_cnt + "人");
                    } else {
                        Toast.makeText(CommunityDetailActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int code) {

                return true;
            }
        });
        httpHP.community_partin(m_community.f_community_id, UserManager.getInstance().f_member_id, m_community_partin);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * This fires on every scroll callback; bLockListView lets a new page be requested only once
     * the previous one has arrived.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is true once the last item is in view. For example, with 20 items, 8 visible and
        // the first visible at 12, 12 >= 20 - 8 holds. A total of exactly one item is excluded.
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 1) {
            // Each page is treated as 20 members. With totalNum 45, pageNum 2 gives 40 < 45, so
            // page 3 is loaded; at pageNum 3, 60 is not below 45, so loading stops.
            if (pageNum * 20 < totalNum && !bLockListView) {
                pageNum++;
                get_community_detail();
            }
        }
    }

    /**
     * Passes every loaded member plus the tapped position, so the profile screen gets the whole
     * list. The list goes into the intent as a Serializable extra, so each UserModel must be
     * serializable too.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ArrayList<UserModel> m_users = new ArrayList<>();
        for (int j = 0; j < m_adapter.getCount(); j++) m_users.add(m_adapter.getItem(j));
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("m_users", m_users);
        intent.putExtra("userIndex", i);
        startActivity(intent);
    }
}
