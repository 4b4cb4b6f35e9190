/*
 * Shows the member's notices as a paged list loaded from the server, adding a page each time the
 * user scrolls to the bottom. pageNum and totalNum track which page was last asked for and how
 * many rows the server reports, and bLockListView stops new requests while one is pending. Page 1
 * replaces the list content, later pages append, and tapping a row opens its detail screen with
 * that row's model.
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
import co.jp.bratedex.adapter.NoticeAdapter;
import co.jp.bratedex.model.MainNoticeModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity  implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener  {

    ListView lsvList;
    NoticeAdapter m_adapter;
    /**
     * Page number of the latest request; starts at 1 and only grows as more pages are fetched.
     */
    int pageNum = 1;
    /**
     * Total row count reported by the server; it stays 0 until the first successful reply, which
     * keeps paging off until then.
     */
    int totalNum = 0;
    /** Set while a page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        lsvList = (ListView) findViewById(R.id.lsvList);
        m_adapter = new NoticeAdapter(NoticeActivity.this,new ArrayList<>());
        lsvList.setAdapter(m_adapter);
        lsvList.setOnScrollListener(this);
        lsvList.setOnItemClickListener(this);
        my_notice_list();
    }
    private void my_notice_list() {
        // The lock is set before the request and cleared in both response callbacks, so either a
        // success or a failure reply frees paging again.
        bLockListView = true;
        showProgress(null);

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();

        httpRequestHelper.init(NoticeActivity.this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                bLockListView = false;
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");
                    if (retCode == 0) {
                        totalNum = jsonObject.getJSONObject("retdata").getInt("total_count");
                        // Only the first page clears old rows, so later pages append to what is
                        // already shown.
                        if (pageNum == 1)
                            m_adapter.clear();

                        JSONArray jsonArray = jsonObject.getJSONObject("retdata").getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            m_adapter.add(MainNoticeModel.decodeFromJSON(jsonArray.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(NoticeActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int code) {
                return true;
            }
        });

        httpRequestHelper.my_notice_list(pageNum);
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The condition holds when the last row is on screen; it also holds on an empty list,
        // where a totalNum of 0 stops any request.
        if (firstVisibleItem >= (totalItemCount - visibleItemCount)) {
            // 末尾に達したら次のページを読み込む
            if (totalItemCount == 1) return;
            // Each page is taken to hold 20 rows: with totalNum 45, after page 2 the test 40 < 45
            // asks for page 3, and after page 3 the test 60 < 45 fails and paging stops.
            if (pageNum * 20 < totalNum && !bLockListView) {
                pageNum++;
                my_notice_list();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(NoticeActivity.this,NoticeDetailActivity.class);
        // Passes the tapped row's model under the "m_info" key for the detail screen to read.
        intent.putExtra("m_info",m_adapter.getItem(position));
        startActivity(intent);
    }
}
