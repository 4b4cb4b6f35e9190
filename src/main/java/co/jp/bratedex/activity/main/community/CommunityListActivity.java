/*
 * Shows a paged grid of communities from one of three sources chosen by the launching intent: one
 * category's communities, one member's communities, or a fixed list chosen by number. initView
 * reads the "community_type", "category" and "user" extras, sets the title and requests page 1.
 * onScroll repeats the same choice of source to request later pages. Each request sets
 * bLockListView and shows progress, and its success and fail callbacks clear both. On success the
 * callback stores total_count in totalNum, empties the adapter only for page 1, and appends the
 * decoded rows. Tapping a cell opens CommunityDetailActivity with that CommunityModel.
 */
package co.jp.bratedex.activity.main.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.adapter.CommunityMainItemAdapter;
import co.jp.bratedex.model.CommunityCategoryModel;
import co.jp.bratedex.model.CommunityModel;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityListActivity
        extends BaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener{

    GridView gvList;
    CommunityMainItemAdapter m_adapter;
    CommunityCategoryModel m_category;
    /**
     * 1-based page of the latest request; onScroll raises it before each further request.
     */
    int pageNum = 1;
    /**
     * Holds total_count from the latest successful response. It stays 0 until then, so onScroll's
     * pageNum*20 < totalNum test is false and no second page is asked for before the first has
     * answered.
     */
    int totalNum = 0;
    /** Set while a page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;

    /**
     * 0 selects the category source and 5 the member source. Other values choose a title at index
     * value minus 1, so 1 to 4 map to the four entries of m_strCommunityTitles.
     */
    int m_community_type = 0;
    /**
     * Titles for the fixed lists, indexed by m_community_type - 1.
     */
    String[] m_strCommunityTitles = {"人気コミュニティ", "おすすめコミュニティ", "新着コミュニティ", "殿堂入リ"};
    TextView tvTitle;
    UserModel m_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_list);

        // The extras are read before initView, which needs them to choose the title and the data
        // source.
        m_category = (CommunityCategoryModel)getIntent().getSerializableExtra("category");
        m_community_type = getIntent().getIntExtra("community_type", 0);
        m_user = (UserModel)getIntent().getSerializableExtra("user");

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        tvTitle = (TextView)findViewById(R.id.tv_title);
        gvList = (GridView) findViewById(R.id.gvList);
        m_adapter = new CommunityMainItemAdapter(this, new ArrayList<CommunityModel>());
        gvList.setAdapter(m_adapter);

        gvList.setOnScrollListener(this);
        gvList.setOnItemClickListener(this);

        // This branch order must match the one in onScroll so that later pages come from the same
        // source as page 1.
        if(m_community_type == 0 && m_category != null){
            tvTitle.setText(m_category.f_community_category_name);

            get_community_category_list();
        }else if(m_community_type == 5 && m_user != null){
            tvTitle.setText("コミュニティ一覧");
            get_community_user_list();
        }else{
            // For example, community_type 2 shows the second title and calls get_community_list,
            // which sends 2 as the list kind.
            tvTitle.setText(m_strCommunityTitles[m_community_type - 1]);
            get_community_list();
        }
    }

    /**
     * Requests the current pageNum of the communities in m_category, using its category id.
     */
    private void get_community_category_list(){
        bLockListView = true;
        showProgress(null);

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        // The listener is handed to the helper through init before the request call at the end, so
        // this page's response reaches this listener.
        helper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                bLockListView = false;

                try {
                    int errorCode = jsonObject.getInt("retcode");
                    final String retmsg = jsonObject.getString("retmsg");
                    // A nonzero retcode shows retmsg as a toast and leaves the grid as it was.
                    if (errorCode != 0) {
                        Toast.makeText(CommunityListActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }else{
                        totalNum = jsonObject.getJSONObject("retdata").getInt("total_count");

                        // Only page 1 replaces the rows; later pages append, so rows loaded by
                        // scrolling accumulate.
                        if(pageNum == 1)
                            m_adapter.clear();

                        JSONArray jsonArr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                        for (int i=0;i<jsonArr.length();i++){
                            m_adapter.add(CommunityModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            // On failure, progress is hidden and the lock is released, but the rows are left as
            // they were.
            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int code) {return true;}
        });
        helper.get_community_category_list(m_category.f_community_category_id, pageNum);
    }

    /**
     * Same flow as the category request, but pages the communities of m_user's member id.
     */
    private void get_community_user_list(){
        bLockListView = true;
        showProgress(null);

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                bLockListView = false;

                try {
                    int errorCode = jsonObject.getInt("retcode");
                    final String retmsg = jsonObject.getString("retmsg");
                    if (errorCode != 0) {
                        Toast.makeText(CommunityListActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }else{
                        totalNum = jsonObject.getJSONObject("retdata").getInt("total_count");

                        if(pageNum == 1)
                            m_adapter.clear();

                        JSONArray jsonArr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                        for (int i=0;i<jsonArr.length();i++){
                            m_adapter.add(CommunityModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int code) {return true;}
        });
        helper.get_community_user_list(m_user.f_member_id, pageNum);
    }

    /**
     * Sends m_community_type itself as the list kind, together with pageNum.
     */
    private void get_community_list(){
        bLockListView = true;
        showProgress(null);

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                bLockListView = false;

                try {
                    int errorCode = jsonObject.getInt("retcode");
                    final String retmsg = jsonObject.getString("retmsg");
                    if (errorCode != 0) {
                        Toast.makeText(CommunityListActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }else{
                        totalNum = jsonObject.getJSONObject("retdata").getInt("total_count");

                        if(pageNum == 1)
                            m_adapter.clear();

                        JSONArray jsonArr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                        for (int i=0;i<jsonArr.length();i++){
                            m_adapter.add(CommunityModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int code) {return true;}
        });
        helper.get_community_list(m_community_type, pageNum);
    }

    @Override
    public void onClick(View v) {
        // The back icon closes this screen.
        if(v.getId() == R.id.iv_back){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // The CommunityModel at the tapped position is passed as the "community" extra.
        Intent intent = new Intent(this, CommunityDetailActivity.class);
        intent.putExtra("community", m_adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The test fires near the end of the grid, skips a grid holding a single item, and stops
        // once 20 per page times pageNum reaches totalNum. For example, with total_count 45, pages
        // 2 and 3 load, and at 60 ≥ 45 loading stops.
        if(firstVisibleItem>=(totalItemCount-visibleItemCount) && totalItemCount!=1 && pageNum*20<totalNum && !bLockListView) {
            // pageNum rises before the request, so the listener's pageNum == 1 test fails and the
            // new rows are appended.
            pageNum ++;

            if(m_community_type == 0 && m_category != null){
                get_community_category_list();
            }else if(m_community_type == 5 && m_user != null){
                get_community_user_list();
            }else{
                get_community_list();
            }
        }
    }
}
