/*
 * Shows the user's point history as a list that loads more pages as the user scrolls to the
 * bottom. getPointHistory requests the page held in pageNum. Page 1 replaces the adapter contents
 * and later pages are appended, and the total_count from the reply is kept to know when to stop.
 * onScroll advances pageNum and starts the next request only when the last row is visible, more
 * rows remain, and no request is pending, which bLockListView tracks.
 */
package co.jp.bratedex.activity.main.other;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.adapter.PointHistoryAdapter;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.PointHistoryModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointHistoryActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    ListView lsvList;

    PointHistoryAdapter m_adapter;

    /**
     * pageNum is the page to request, starting at 1; totalNum is the server's total_count and
     * stays 0 until the first reply, so no further page is requested before then.
     */
    int pageNum = 1, totalNum = 0;
    /** Set while a page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_history);

        initView();
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        lsvList = (ListView)findViewById(R.id.lsvList);

        m_adapter = new PointHistoryAdapter(this, new ArrayList<PointHistoryModel>());
        lsvList.setAdapter(m_adapter);
        lsvList.setOnScrollListener(this);

        getPointHistory();
    }

    private void getPointHistory(){
        // Set before the request goes out and cleared in both the success and fail callbacks.
        bLockListView = true;
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                bLockListView = false;
                try {
                    int ret_code = response.getInt("retcode");
                    String ret_msg = response.getString("retmsg");
                    if (ret_code == 0) {
                        totalNum = response.getJSONObject("retdata").getInt("total_count");
                        // Only the first page clears the adapter; later pages are appended to the
                        // rows already shown.
                        if(pageNum == 1)
                            m_adapter.clear();
                        JSONArray jsonList = response.getJSONObject("retdata").getJSONArray("list");
                        for (int i = 0; i < jsonList.length(); i++) {
                            m_adapter.add(PointHistoryModel.decodeFromJSON(jsonList.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PointHistoryActivity.this, ret_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int error_code) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject errResponse) {
                hideProgress();
                bLockListView = false;
            }
        });
        httpRequestHelper.getPointHistory(UserManager.getInstance().f_member_id, pageNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back : {
                finish();
                break;
            }
            default: break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is in view, that is, the first visible index plus the visible
        // count reaches the total; a list holding exactly one row is excluded.
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount!= 1) {
            // Assumes 20 rows per page: with totalNum 45, pages 2 and 3 load (20 < 45, then 40 <
            // 45), and the check stops at 60.
            if(pageNum * 20 < totalNum && !bLockListView){
                pageNum ++;
                getPointHistory();
            }
        }
    }
}
