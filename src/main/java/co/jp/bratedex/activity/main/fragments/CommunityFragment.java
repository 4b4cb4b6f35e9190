/*
 * Community tab inside MainActivity. One request loads the banners, the categories and four
 * community lists. A keyword search shows its results in a paged grid. Tapping the search icon
 * swaps the action bar for a search bar and a mask. Submitting non-empty text resets pageNum to 1
 * and calls get_community_search_list, and onScroll then asks for later pages under the
 * bLockListView lock and the 20-per-page limit. Tapping a category opens CommunityListActivity,
 * and tapping a search result opens CommunityDetailActivity. createCommunityDone leaves search
 * mode and reloads the whole tab.
 */
package co.jp.bratedex.activity.main.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.community.CommunityCreateActivity;
import co.jp.bratedex.activity.main.community.CommunityDescriptionActivity;
import co.jp.bratedex.activity.main.community.CommunityDetailActivity;
import co.jp.bratedex.activity.main.community.CommunityListActivity;
import co.jp.bratedex.adapter.CommunityBannerSlidingAdapter;
import co.jp.bratedex.adapter.CommunityCategoryAdapter;
import co.jp.bratedex.adapter.CommunityMainAdapter;
import co.jp.bratedex.adapter.CommunityMainItemAdapter;
import co.jp.bratedex.common.Util;
import co.jp.bratedex.model.CommunityBannerModel;
import co.jp.bratedex.model.CommunityCategoryModel;
import co.jp.bratedex.model.CommunityModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Host activity, set in onCreateView. It serves as the context, shows and hides progress, and
     * starts the other screens.
     */
    MainActivity m_mainAct;

    LinearLayout llyActionBar;
    LinearLayout llySearchBar;
    EditText edtSearch;
    ScrollView svContent;
    GridView gvSearch;
    /**
     * Overlay shown in search mode before results arrive; tapping it leaves search mode, as the
     * back icon does.
     */
    View vMask;
    /**
     * Shown instead of gvSearch when a search yields no rows at all.
     */
    LinearLayout llyNoData;
    TextView tvSearch1;
    TextView tvSearch2;

    CommunityBannerSlidingAdapter m_banner_adapter;

    ListView lvCommunity;
    CommunityMainAdapter m_community_adapter;

    ListView lvCategory;
    CommunityCategoryAdapter m_category_adapter;

    /**
     * 1-based page of the search results last requested; a new search resets it to 1.
     */
    int pageNum = 1;
    /**
     * total_count from the latest successful search. It gates paging in onScroll.
     */
    int totalNum = 0;
    /** Set while a search page request is out, so scrolling asks for no other page meanwhile. */
    boolean bLockListView = false;
    CommunityMainItemAdapter m_search_adapter;
    ViewPager vpBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community, container, false);

        // This must be set before initView, because initView builds the adapters with m_mainAct
        // and starts a request through it.
        m_mainAct = (MainActivity)getActivity();

        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        llyActionBar = (LinearLayout)rootView.findViewById(R.id.lly_action_bar);
        llySearchBar = (LinearLayout)rootView.findViewById(R.id.lly_search_bar);
        llyNoData = (LinearLayout)rootView.findViewById(R.id.lly_no_data);
        edtSearch = (EditText)rootView.findViewById(R.id.edt_search);
        svContent = (ScrollView)rootView.findViewById(R.id.sv_conent);
        gvSearch = (GridView)rootView.findViewById(R.id.gv_search);
        vMask = rootView.findViewById(R.id.v_mask);
        tvSearch1 = (TextView)rootView.findViewById(R.id.tv_search1);
        tvSearch2 = (TextView)rootView.findViewById(R.id.tv_search2);
        vpBanner = (ViewPager)rootView.findViewById(R.id.vp_banner);
        lvCommunity = (ListView)rootView.findViewById(R.id.lv_community);
        lvCategory = (ListView)rootView.findViewById(R.id.lv_category);

        rootView.findViewById(R.id.iv_information).setOnClickListener(this);
        rootView.findViewById(R.id.iv_search).setOnClickListener(this);
        rootView.findViewById(R.id.iv_search_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_search_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.v_mask).setOnClickListener(this);
        rootView.findViewById(R.id.tv_create).setOnClickListener(this);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Empty text shows the mask and
                // hides the results instead of searching. Returning false leaves the event to the
                // default editor handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(edtSearch.getText().toString().length()>0) {
                        // a new search starts from the first page
                        pageNum = 1;
                        get_community_search_list();
                    }
                    else{
                        vMask.setVisibility(View.VISIBLE);
                        gvSearch.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // The tab starts in browse mode, with the search bar, mask, results and no-data view all
        // hidden.
        llySearchBar.setVisibility(View.GONE);
        vMask.setVisibility(View.GONE);
        gvSearch.setVisibility(View.GONE);
        llyNoData.setVisibility(View.GONE);

        m_category_adapter = new CommunityCategoryAdapter(m_mainAct, new ArrayList<CommunityCategoryModel>());
        lvCategory.setAdapter(m_category_adapter);
        lvCategory.setOnItemClickListener(this);

        m_community_adapter = new CommunityMainAdapter(m_mainAct, new ArrayList<>());
        lvCommunity.setAdapter(m_community_adapter);
        lvCommunity.setOnItemClickListener(this);

        m_search_adapter = new CommunityMainItemAdapter(m_mainAct, new ArrayList<CommunityModel>());
        gvSearch.setAdapter(m_search_adapter);
        gvSearch.setOnItemClickListener(this);
        // Only the search grid gets the scroll listener, so onScroll pages search results alone.
        gvSearch.setOnScrollListener(this);

        get_community_info();
    }

    /**
     * Loads the whole tab. This request takes no lock, because no scrolling pages it.
     */
    private void get_community_info() {
        m_mainAct.showProgress(null);

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(m_mainAct, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                m_mainAct.hideProgress();

                try {
                    int errorCode = jsonObject.getInt("retcode");
                    final String retmsg = jsonObject.getString("retmsg");
                    if (errorCode != 0) {
                        Toast.makeText(m_mainAct, retmsg, Toast.LENGTH_SHORT).show();
                    }else{
                        ArrayList<CommunityBannerModel> list = new ArrayList<CommunityBannerModel>();
                        // A new banner adapter is built on each load and set on the pager, so a
                        // reload replaces the banners outright. The 2 is passed as given.
                        m_banner_adapter = new CommunityBannerSlidingAdapter(m_mainAct, 2);

                        JSONArray jsonArr = jsonObject.getJSONObject("retdata").getJSONArray("banner");
                        for (int i=0;i<jsonArr.length();i++){
                            list.add(CommunityBannerModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                        }
                        m_banner_adapter.setDataUrl(list);
                        vpBanner.setAdapter(m_banner_adapter);

                        // The adapter is cleared before being refilled, so a reload after
                        // createCommunityDone replaces the categories rather than adding to them.
                        m_category_adapter.clear();
                        jsonArr = jsonObject.getJSONObject("retdata").getJSONArray("category");
                        for (int i=0;i<jsonArr.length();i++){
                            m_category_adapter.add(CommunityCategoryModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                        }
                        m_category_adapter.notifyDataSetChanged();
                        // Runs after notifyDataSetChanged, so it works on the refreshed category
                        // rows.
                        Util.setListViewHeightBasedOnChildren(lvCategory);

                        m_community_adapter.clear();
                        // j runs from 1 to 4 and reads community1 through community4. Each array
                        // is added as one item of m_community_adapter. A missing key throws a
                        // JSONException that the catch below takes, leaving the banners and
                        // categories already applied and the community list unnotified.
                        for(int j=1;j<5;j++) {
                            ArrayList<CommunityModel> arrayList = new ArrayList<>();
                            jsonArr = jsonObject.getJSONObject("retdata").getJSONArray("community" + j);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                arrayList.add(CommunityModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                            }
                            m_community_adapter.add(arrayList);
                        }
                        m_community_adapter.notifyDataSetChanged();
                        Util.setListViewHeightBasedOnChildren(lvCommunity);
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                m_mainAct.hideProgress();
            }

            @Override
            public boolean onError(int code) {return true;}
        });
        helper.get_community_info();
    }

    /**
     * Sends the current edit text with pageNum. The lock blocks onScroll until one of the
     * callbacks releases it.
     */
    private void get_community_search_list() {
        bLockListView = true;
        m_mainAct.showProgress(null);

        HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(m_mainAct, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                m_mainAct.hideProgress();
                bLockListView = false;

                try {
                    int errorCode = jsonObject.getInt("retcode");
                    final String retmsg = jsonObject.getString("retmsg");
                    if (errorCode != 0) {
                        Toast.makeText(m_mainAct, retmsg, Toast.LENGTH_SHORT).show();
                    }else{
                        totalNum = jsonObject.getJSONObject("retdata").getInt("total_count");

                        // Page 1 replaces the earlier results; later pages append to them.
                        if(pageNum == 1)
                            m_search_adapter.clear();

                        JSONArray jsonArr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                        for (int i=0;i<jsonArr.length();i++){
                            m_search_adapter.add(CommunityModel.decodeFromJSON(jsonArr.getJSONObject(i)));
                        }

                        // The count covers all accumulated rows. An empty later page therefore
                        // keeps earlier results on screen, and only an empty first page shows the
                        // no-data view.
                        if(m_search_adapter.getCount()>0){
                            gvSearch.setVisibility(View.VISIBLE);
                            llyNoData.setVisibility(View.GONE);
                            m_search_adapter.notifyDataSetChanged();
                        }else {
                            gvSearch.setVisibility(View.GONE);
                            llyNoData.setVisibility(View.VISIBLE);
                            // Both labels show the keyword that found nothing.
                            tvSearch1.setText(edtSearch.getText().toString());
                            tvSearch2.setText(edtSearch.getText().toString());
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                m_mainAct.hideProgress();
                bLockListView = false;
            }

            @Override
            public boolean onError(int code) {return true;}
        });
        helper.get_community_search_list(edtSearch.getText().toString(), pageNum);
    }

    /**
     * Runs the iv_search_back case of onClick by simulating a tap, which leaves search mode and
     * clears the text, then reloads the tab. This needs the fragment's view to exist, since
     * getView() supplies the icon.
     */
    public void createCommunityDone(){
        getView().findViewById(R.id.iv_search_back).performClick();
        get_community_info();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_information: {
                Intent intent = new Intent(m_mainAct, CommunityDescriptionActivity.class);
                m_mainAct.startActivity(intent);
                break;
            }
            case R.id.iv_search:{
                // Enters search mode: the search bar and mask show, the old results hide, and the
                // field takes focus.
                llyActionBar.setVisibility(View.GONE);
                llySearchBar.setVisibility(View.VISIBLE);
                vMask.setVisibility(View.VISIBLE);
                gvSearch.setVisibility(View.GONE);
                edtSearch.requestFocus();
                break;
            }
            // Leaves search mode: the keypad is hidden, browse views are restored and the text is
            // cleared. pageNum is not reset here, because the next search resets it.
            case R.id.iv_search_back: case R.id.v_mask:{
                Util.hideKeyPad(m_mainAct);

                llyActionBar.setVisibility(View.VISIBLE);
                llySearchBar.setVisibility(View.GONE);
                vMask.setVisibility(View.GONE);
                gvSearch.setVisibility(View.GONE);
                llyNoData.setVisibility(View.GONE);
                edtSearch.setText("");
                break;
            }
            // Clears the text but stays in search mode, with the mask shown in place of results.
            case R.id.iv_search_cancel:{
                edtSearch.setText("");
                vMask.setVisibility(View.VISIBLE);
                gvSearch.setVisibility(View.GONE);
                llyNoData.setVisibility(View.GONE);
                break;
            }
            case R.id.tv_create:{
                // The current search text goes along as "keyword". The result for request code
                // 2000 returns to MainActivity, since it starts the activity.
                Intent intent = new Intent(m_mainAct, CommunityCreateActivity.class);
                intent.putExtra("keyword", edtSearch.getText().toString());
                m_mainAct.startActivityForResult(intent, 2000);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent == lvCategory){
            Intent intent = new Intent(m_mainAct, CommunityListActivity.class);
            intent.putExtra("category", m_category_adapter.getItem(position));
            // community_type 0 with the category extra selects the category branch of
            // CommunityListActivity.
            intent.putExtra("community_type", 0);
            m_mainAct.startActivity(intent);
        }else if(parent == gvSearch){
            Intent intent = new Intent(m_mainAct, CommunityDetailActivity.class);
            intent.putExtra("community", m_search_adapter.getItem(position));
            m_mainAct.startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with total_count 30, page 2 is requested because 20 < 30; after that, 40 ≥
        // 30 stops paging. A grid of exactly one item never triggers it.
        if(firstVisibleItem>=(totalItemCount-visibleItemCount) && totalItemCount!=1 && pageNum*20<totalNum && !bLockListView) {
            pageNum ++;
            get_community_search_list();
        }
    }
}
