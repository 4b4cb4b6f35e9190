/*
 * Shows a paged list of hidden users fetched from the server, with a no-data label when the list
 * is empty. initView builds the list and loads page 1. After that, onScroll asks for the next page
 * once the last row is visible, and each successful reply appends rows, except page 1, which
 * replaces them. pageNum, totalNum and bLockListView are shared by the scroll handler and the
 * request callback, so a new page is asked for only while no request is pending.
 */
package co.jp.bratedex.activity.main.other;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.adapter.HideBlockAdapter;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HideUserActivity extends BaseActivity implements View.OnClickListener,
                                                              AbsListView.OnScrollListener {

    // ===== Views
    TextView    tvNoData;
    ListView    lsvList;

    // model
    HideBlockAdapter m_adapter; // adapter

    // ===== variables
    int                     pageNum = 1;     // request page number
    int                     totalNum = 0;    // total number of hidden users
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
        setContentView(R.layout.activity_hide_user);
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

        tvNoData = (TextView)findViewById(R.id.tv_no_data);
        lsvList = (ListView)findViewById(R.id.lsvList);
        // This screen registers no row tap or like handler on the list; rows are supplied only by
        // getHideUser.
        m_adapter = new HideBlockAdapter(this, new ArrayList<UserModel>());
        lsvList.setAdapter(m_adapter);
        lsvList.setOnScrollListener(this);

        // pageNum starts at 1, so the first successful reply clears the adapter before it adds
        // rows.
        getHideUser();
    }

    //=================================================================================================================
    //    ========== API
    //=================================================================================================================

    /**
     * Get hidden user list
     */
    private void getHideUser() {
        // Locking before the request goes out stops onScroll from adding another page while this
        // one is pending. Both the success and the fail callback unlock it.
        bLockListView = true;
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject map) throws JSONException {
                hideProgress();
                bLockListView = false;
                try {
                    int retCode = map.getInt("retcode");
                    String retMsg = map.getString("retmsg");
                    if (retCode == 0) {
                        // total_count sets how far onScroll may page. With 45, it moves from page
                        // 1 to 2 and from 2 to 3, then stops, since 3 * 20 is not below 45.
                        totalNum = map.getJSONObject("retdata").getInt("total_count");
                        // Page 1 replaces the rows, and later pages are appended to them.
                        if(pageNum==1)
                            m_adapter.clear();
                        JSONArray list = map.getJSONObject("retdata").getJSONArray("list");
                        for(int i=0; i<list.length(); i++){
                            m_adapter.add(UserModel.decodeFromJSON(list.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                        // The label is updated only after a successful load, so a refused or
                        // failed request leaves it as it was.
                        tvNoData.setVisibility(m_adapter.getCount()==0?View.VISIBLE:View.GONE);
                    } else {
                        Toast.makeText(HideUserActivity.this, retMsg, Toast.LENGTH_SHORT).show();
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
        // The page number is read when the request is sent, so onScroll raises pageNum before
        // calling in.
        httpRequestHelper.getHideUser(UserManager.getInstance().f_member_id, pageNum);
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
    //=================================================================================================================

    //=================================================================================================================
    // =========== AbsListView OnScrollListener
    //=================================================================================================================
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last row is on screen. For example, with 20 rows and 8 visible, a first
        // visible index of 12 meets 12 >= 20 - 8. An empty list also passes this check, but with
        // totalNum 0, 1 * 20 < 0 fails, so nothing is fetched.
        if( firstVisibleItem >= (totalItemCount-visibleItemCount) && totalItemCount != 1){
            // 20 users per page
            if(pageNum*20<totalNum && !bLockListView) {
                pageNum++;
                getHideUser();
            }
        }
    }
    //=================================================================================================================

}
