/*
 * Fetches the list of sample introductions and shows one per page in a ViewPager, each page being
 * an IntroSampleFragment. Prev and next move one page at a time within the list's bounds. Select
 * returns the current page's text to the caller as the "introduce" extra with RESULT_OK, then
 * closes. The pager is found at once, but its adapter is only created after a successful response,
 * so the list is complete before the adapter first reads it.
 */
package co.jp.bratedex.activity.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.profile.fragment.IntroSampleFragment;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceSampleActivity extends BaseActivity implements View.OnClickListener {
    ViewPager pager;
    MyPagerAdapter adapter;

    /**
     * Holds the sample texts. The pager adapter reads it for its page count and page content, and
     * the select handler reads it by current page index.
     */
    ArrayList<String> m_arrSample = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_sample);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_select).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.tv_prev).setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.pager);

        getIntroSample();
    }

    private void getIntroSample() {
        showProgress(null);
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retCode = response.getInt("retcode");
                    String retMsg = response.getString("retmsg");
                    if (retCode == 0) {
                        // Clears the list so that the response fully defines the pages.
                        m_arrSample.clear();
                        JSONObject jsonObject = response.getJSONObject("retdata");
                        JSONArray jsonArray = jsonObject.getJSONArray("array");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Only the f_introduce_sample string of each array entry is kept.
                            m_arrSample.add(jsonArray.getJSONObject(i).getString("f_introduce_sample"));
                        }

                        // The adapter is only set here, after a successful response; until then the
                        // pager has no pages and prev and next do nothing.
                        adapter = new MyPagerAdapter(getSupportFragmentManager());
                        pager.setAdapter(adapter);

                    } else {
                        Toast.makeText(IntroduceSampleActivity.this, retMsg, Toast.LENGTH_SHORT).show();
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
            public boolean onError(int statusCode) {
                return true;
            }
        });
        instance.getIntroSample();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_select:
                // With no samples loaded there is nothing to return.
                if (m_arrSample.isEmpty())
                    return;
                Intent intent = new Intent();
                // The current page index picks the text; for example, page 2 returns
                // m_arrSample.get(2), which is shown as "No.3".
                intent.putExtra("introduce", m_arrSample.get(pager.getCurrentItem()));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_prev:
                // Already on the first page, so prev does nothing.
                if (pager.getCurrentItem() == 0)
                    return;
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                break;
            case R.id.tv_next:
                // The last page index is size minus one; for example, with 5 samples, next stops
                // at page 4.
                if (pager.getCurrentItem() == m_arrSample.size() - 1)
                    return;
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds pages from the enclosing activity's list at call time, so the count and content
     * always match m_arrSample.
     */
    public class MyPagerAdapter  extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return m_arrSample.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The page label is 1-based while positions are 0-based: position 0 becomes "No.1".
            return IntroSampleFragment.newInstance("No." + (position + 1), m_arrSample.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no title; the label is passed into the fragment instead.
            return "";
        }
    }
}
