/*
 * Lists the users the member has blocked, loading them page by page from the server into a
 * HideBlockAdapter. getBlockUser requests the page held in pageNum; the reply sets totalNum, and
 * page 1 clears the list before rows are appended. onScroll asks for the next page when the last
 * row comes into view, as long as more rows remain on the server and no request is pending.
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

public class BlockUserActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    HideBlockAdapter m_adapter;

    TextView tvNoData;
    ListView lsvList;

    /**
     * Page to request next, starting at 1; onScroll raises it before each further request.
     */
    int pageNum = 1;
    /**
     * Server's total count of blocked users; it stays 0 until the first reply, so no scroll can
     * ask for page 2 before page 1 has arrived.
     */
    int totalNum = 0;
    /** Set while a page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        lsvList = (ListView) findViewById(R.id.lsvList);

        m_adapter = new HideBlockAdapter(this, new ArrayList<UserModel>());
        lsvList.setAdapter(m_adapter);
        lsvList.setOnScrollListener(this);

        getBlockUser();
    }

    private void getBlockUser() {
        bLockListView = true;
        showProgress(null);

        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                // Cleared before parsing, so a later page can still be requested even if this
                // reply is rejected or cannot be parsed.
                bLockListView = false;
                try {
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");

                    if(retcode == 0) {
                        totalNum = jsonObject.getJSONObject("retdata").getInt("total_count");
                        // Only the first page replaces the rows; later pages add to them.
                        if(pageNum == 1) m_adapter.clear();

                        JSONArray arr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                        for(int i = 0; i < arr.length(); i ++) {
                            m_adapter.add(UserModel.decodeFromJSON(arr.getJSONObject(i)));
                        }

                        m_adapter.notifyDataSetChanged();

                        // The empty message appears only when the list holds no rows after this
                        // page is added.
                        tvNoData.setVisibility(m_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }else {
                        Toast.makeText(BlockUserActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int status) {

                return true;
            }
        });
        instance.getBlockUser(UserManager.getInstance().f_member_id, pageNum);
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible, e.g. 20 rows with 8 visible and the first at 12 meets
        // 12 >= 20 - 8; the list's first calls with 0 rows also pass, but totalNum 0 stops them
        // below.
        if ( firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 1) {
            // 20 items per page
            if(pageNum * 20 < totalNum && !bLockListView) {
                // With totalNum 45, pages 2 and 3 are fetched because 20 and 40 are below 45, and
                // page 4 is not, since 60 is not.
                pageNum ++;
                // bLockListView stops a second request while one is pending, so scrolling asks for
                // the next page only once.
                getBlockUser();
            }
        }
    }
}
