/*
 * Fetches lookup lists from the server in a fixed chain, then loads the member's saved search
 * conditions into an editable list. The chain starts from onCreate, and each request is issued
 * only from the success branch of the one before it: countries, Japanese cities, tutorial info,
 * then the saved search. The lookup lists are kept in public fields, and they are filled before
 * the conditions themselves arrive. The buttons close the screen, offer a premium upgrade, reset
 * the conditions on the server, or send the current conditions back. Reset and save set RESULT_OK
 * and finish only when the server answers with a zero retcode.
 */
package co.jp.bratedex.activity.main.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.other.MemStatusActivity;
import co.jp.bratedex.adapter.SearchConditionAdapter;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.CityModel;
import co.jp.bratedex.model.CountryModel;
import co.jp.bratedex.model.HolidayModel;
import co.jp.bratedex.model.JobModel;
import co.jp.bratedex.model.MarriageModel;
import co.jp.bratedex.model.SearchConditionModel;
import co.jp.bratedex.model.SmokeModel;
import co.jp.bratedex.model.TogetherModel;
import co.jp.bratedex.model.WillMarryModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing search conditions; it handles its own clicks through onClick, so every button
 * wired in initView is registered with this as the listener.
 */
public class SearchConditionActivity extends BaseActivity implements View.OnClickListener {
    ListView lsvList;
    /**
     * Starts empty and is filled only in getSearch; updateSearch reads its rows by position, so
     * the row order the server returns decides the order of the arguments sent back.
     */
    SearchConditionAdapter m_adapter;

    TextView tvPremium;

    /**
     * Lookup lists filled by the request chain. Each is cleared before it is refilled, so a
     * repeated load replaces entries rather than appending. They are public, and the adapter is
     * constructed with this activity.
     */
    public ArrayList<CountryModel> m_arrCountry = new ArrayList<CountryModel>();
    public ArrayList<CityModel> m_arrCity = new ArrayList<CityModel>();
    public ArrayList<JobModel> m_arrJob = new ArrayList<JobModel>();
    public ArrayList<HolidayModel> m_arrHoliday = new ArrayList<HolidayModel>();
    public ArrayList<TogetherModel> m_arrTogether = new ArrayList<TogetherModel>();
    public ArrayList<SmokeModel> m_arrSmoke = new ArrayList<SmokeModel>();
    public ArrayList<MarriageModel> m_arrMarriage = new ArrayList<MarriageModel>();
    public ArrayList<WillMarryModel> m_arrWillMarry = new ArrayList<WillMarryModel>();
    /**
     * Fixed list of eight salary labels, held locally rather than fetched with the other lists.
     */
    public String[] m_arrSalary = {"200万円","400万円","600万円","800万円","1,000万円","1,500万円","2,000万円","3,000万円"};


    /**
     * Only inflates the layout and hands off to initView, which also starts the network chain, so
     * each creation of this activity triggers a fresh load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_condition);

        initView();
    }

    /**
     * Wires the buttons and attaches an empty adapter, so the list exists before any data arrives,
     * then starts the first request.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        tvPremium = (TextView) findViewById(R.id.tv_premium);
        tvPremium.setOnClickListener(this);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_set).setOnClickListener(this);

        lsvList = (ListView) findViewById(R.id.lsvList);
        m_adapter = new SearchConditionAdapter(this, new ArrayList<SearchConditionModel>());
        lsvList.setAdapter(m_adapter);

        // The premium button is hidden only when f_premium equals 1; any other value, such as 0,
        // shows it.
        tvPremium.setVisibility(UserManager.getInstance().f_premium == 1?View.GONE:View.VISIBLE);

        // First link of the chain; everything else loaded on this screen depends on this request
        // succeeding.
        getCountry();
    }

    /**
     * Requests the country list. Progress is shown here and hidden in each response callback.
     */
    private void getCountry()
    {
        showProgress(null);

        final HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(this, new HttpRequestHelper.OnParseResponseListener()
        {

            @Override
            public void onSuccessResponse(JSONObject dictionary) throws JSONException
            {
                hideProgress();
                try
                {
                    // A response counts as successful only when retcode is 0; any other code shows
                    // retmsg as a toast and ends the chain here.
                    int nRetCode = dictionary.getInt("retcode");
                    String strRetMsg = dictionary.getString("retmsg");
                    if (nRetCode == 0)
                    {
                        m_arrCountry.clear();

                        // Countries are read from retdata.array, and each element is decoded by
                        // CountryModel.decodeFromJSON and appended in server order.
                        JSONArray jArray = dictionary.getJSONObject("retdata").getJSONArray("array");
                        for (int i = 0; i < jArray.length(); i ++)
                        {
                            m_arrCountry.add(CountryModel.decodeFromJSON(jArray.getJSONObject(i)));
                        }

                        // Called only on success, so the cities are never requested if the country
                        // request fails.
                        getJapanCity();

                    }
                    else
                    {
                        Toast.makeText(SearchConditionActivity.this, strRetMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    // A missing key or malformed element lands here. The stack trace is printed,
                    // no toast is shown, and the chain stops with whatever the lists held at that
                    // point.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject dictionary)
            {
                // A failed response only hides the progress indicator; no message is shown and no
                // later request is made.
                hideProgress();
            }

            @Override
            public boolean onError(int error_type)
            {
                // Returns true for every error type.
                return true;
            }
        });

        helper.getCountry();

        return;
    }

    /**
     * Second link: loads Japanese cities from retdata.array into m_arrCity, then moves on to
     * getTutorialInfo.
     */
    private void getJapanCity()
    {
        showProgress(null);

        final HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(this, new HttpRequestHelper.OnParseResponseListener()
        {

            @Override
            public void onSuccessResponse(JSONObject dictionary) throws JSONException
            {
                hideProgress();
                try
                {
                    int nRetCode = dictionary.getInt("retcode");
                    String strRetMsg = dictionary.getString("retmsg");
                    if (nRetCode == 0)
                    {
                        // Cleared before refilling, so this list ends up holding exactly the
                        // cities of this response, plus the placeholder added later in
                        // getTutorialInfo.
                        m_arrCity.clear();

                        JSONArray jArray = dictionary.getJSONObject("retdata").getJSONArray("array");
                        for (int i = 0; i < jArray.length(); i ++)
                        {
                            m_arrCity.add(CityModel.decodeFromJSON(jArray.getJSONObject(i)));
                        }

                        getTutorialInfo();
                    }
                    else
                    {
                        Toast.makeText(SearchConditionActivity.this, strRetMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject dictionary)
            {
                hideProgress();
            }

            @Override
            public boolean onError(int error_type)
            {
                return true;
            }
        });

        helper.getJapanCity();

        return;
    }

    /**
     * Third link: a single response carries six lists under retdata (job, holiday, together,
     * smoke, marriage, will_marry), and each is decoded into its own field.
     */
    private void getTutorialInfo()
    {
        showProgress(null);

        final HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(this, new HttpRequestHelper.OnParseResponseListener()
        {

            @Override
            public void onSuccessResponse(JSONObject dictionary) throws JSONException
            {
                hideProgress();
                try
                {
                    int nRetCode = dictionary.getInt("retcode");
                    String strRetMsg = dictionary.getString("retmsg");
                    if (nRetCode == 0)
                    {
                        // Each list is cleared just before its own array is read, rather than all
                        // six being cleared at once.
                        m_arrJob.clear();

                        // If any of the six keys is missing, getJSONArray throws and the catch
                        // below ends the chain. The lists decoded before it stay filled, the one
                        // being read stays cleared, and the lists after it are untouched.
                        JSONArray jArray = dictionary.getJSONObject("retdata").getJSONArray("job");
                        for (int i = 0; i < jArray.length(); i ++)
                        {
                            m_arrJob.add(JobModel.decodeFromJSON(jArray.getJSONObject(i)));
                        }

                        m_arrHoliday.clear();

                        JSONArray jArray1 = dictionary.getJSONObject("retdata").getJSONArray("holiday");
                        for (int i = 0; i < jArray1.length(); i ++)
                        {
                            m_arrHoliday.add(HolidayModel.decodeFromJSON(jArray1.getJSONObject(i)));
                        }

                        m_arrTogether.clear();

                        JSONArray jArray2 = dictionary.getJSONObject("retdata").getJSONArray("together");
                        for (int i = 0; i < jArray2.length(); i ++)
                        {
                            m_arrTogether.add(TogetherModel.decodeFromJSON(jArray2.getJSONObject(i)));
                        }

                        m_arrSmoke.clear();

                        JSONArray jArray3 = dictionary.getJSONObject("retdata").getJSONArray("smoke");
                        for (int i = 0; i < jArray3.length(); i ++)
                        {
                            m_arrSmoke.add(SmokeModel.decodeFromJSON(jArray3.getJSONObject(i)));
                        }

                        m_arrMarriage.clear();

                        JSONArray jArray4 = dictionary.getJSONObject("retdata").getJSONArray("marriage");
                        for (int i = 0; i < jArray4.length(); i ++)
                        {
                            m_arrMarriage.add(MarriageModel.decodeFromJSON(jArray4.getJSONObject(i)));
                        }

                        m_arrWillMarry.clear();

                        JSONArray jArray5 = dictionary.getJSONObject("retdata").getJSONArray("will_marry");
                        for (int i = 0; i < jArray5.length(); i ++)
                        {
                            m_arrWillMarry.add(WillMarryModel.decodeFromJSON(jArray5.getJSONObject(i)));
                        }

                        // Empty entries at the top of these lists
                        m_arrJob.add(0, new JobModel());
                        // Placeholders are added only after every list is decoded. The city and
                        // country lists, filled by the two earlier requests, get theirs here too,
                        // so each of these six lists ends up with one more entry than the server
                        // sent; marriage and will_marry get none.
                        m_arrSmoke.add(0, new SmokeModel());
                        m_arrTogether.add(0, new TogetherModel());
                        m_arrHoliday.add(0, new HolidayModel());
                        m_arrCity.add(0, new CityModel());
                        m_arrCountry.add(0, new CountryModel());

                        // Conditions are loaded last, once all lookup lists are in place.
                        getSearch();
                    }
                    else
                    {
                        Toast.makeText(SearchConditionActivity.this, strRetMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject dictionary)
            {
                hideProgress();
            }

            @Override
            public boolean onError(int error_type)
            {
                return true;
            }
        });

        helper.getTutorialInfo();

        return;
    }

    /**
     * Final link: replaces the adapter's rows with retdata.list for the current member.
     */
    private void getSearch()
    {
        showProgress(null);

        final HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(this, new HttpRequestHelper.OnParseResponseListener()
        {

            @Override
            public void onSuccessResponse(JSONObject dictionary) throws JSONException
            {
                hideProgress();
                try
                {
                    int nRetCode = dictionary.getInt("retcode");
                    String strRetMsg = dictionary.getString("retmsg");
                    if (nRetCode == 0)
                    {
                        m_adapter.clear();

                        JSONArray jArray = dictionary.getJSONObject("retdata").getJSONArray("list");
                        for (int i = 0; i < jArray.length(); i ++)
                        {
                            m_adapter.add(SearchConditionModel.decodeFromJSON(jArray.getJSONObject(i)));
                        }

                        // Non-premium members don't get the last two conditions
                        if (UserManager.getInstance().f_premium != 1)
                        {
                            // Each call removes whatever is currently the last row, so two calls
                            // drop the last two rows; with ten rows from the server, a non-premium
                            // member sees eight.
                            m_adapter.remove(m_adapter.getItem(m_adapter.getCount()-1));
                            m_adapter.remove(m_adapter.getItem(m_adapter.getCount()-1));
                        }

                        // Redraws the list once, after all rows are added and trimmed.
                        m_adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(SearchConditionActivity.this, strRetMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject dictionary)
            {
                hideProgress();
            }

            @Override
            public boolean onError(int error_type)
            {
                return true;
            }
        });

        // Sends the member id held by UserManager; the response fills the adapter as described
        // above.
        helper.getSearch(UserManager.getInstance().f_member_id);

        return;
    }
    @Override
    public void onClick(View v) {
        // Back and cancel share one branch and close the screen without setting a result.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_premium:
                // Only the listener passed last opens MemStatusActivity; the other callback
                // argument is null.
                showConfirmDialog(null, "プレミアムオプションに登録しますか？", "キャンセル", "交換する", null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(SearchConditionActivity.this, MemStatusActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            // Reset asks the server to clear the conditions and, on success, closes with RESULT_OK
            // without updating the list here.
            case R.id.tv_reset:

                resetSearch();

                break;
            // Saving sends the current values of the adapter's rows.
            case R.id.tv_set:

                updateSearch();

                break;
        }
    }

    /**
     * Sends each row's two condition fields, by row position, to the server; on success it sets
     * RESULT_OK and finishes, and on a nonzero retcode it shows retmsg and stays open.
     */
    private void updateSearch() {
        // The conditions arrive only at the end of the chained requests; until then there is
        // nothing to save.
        if (m_adapter.getCount() == 0) return;

        showProgress(null);

        final HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(this, new HttpRequestHelper.OnParseResponseListener()
        {

            @Override
            public void onSuccessResponse(JSONObject dictionary) throws JSONException
            {
                hideProgress();
                try
                {
                    int nRetCode = dictionary.getInt("retcode");
                    String strRetMsg = dictionary.getString("retmsg");
                    if (nRetCode == 0)
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(SearchConditionActivity.this, strRetMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject dictionary)
            {
                hideProgress();
            }

            @Override
            public boolean onError(int error_type)
            {
                return true;
            }
        });

        // Rows 0 to 7 are always sent, while rows 8 and 9 are sent only if present and are
        // otherwise replaced by empty strings. For example, a non-premium member whose list was
        // trimmed from ten rows to eight sends four empty strings for the last two conditions.
        helper.updateSearch(UserManager.getInstance().f_member_id, m_adapter.getItem(0).f_search_condition1   ,m_adapter.getItem(0).f_search_condition2, m_adapter.getItem(1).f_search_condition1,m_adapter.getItem(1).f_search_condition2 ,m_adapter.getItem(2).f_search_condition1,m_adapter.getItem(2).f_search_condition2
                ,m_adapter.getItem(3).f_search_condition1,m_adapter.getItem(3).f_search_condition2 ,m_adapter.getItem(4).f_search_condition1,m_adapter.getItem(4).f_search_condition2 ,m_adapter.getItem(5).f_search_condition1,m_adapter.getItem(5).f_search_condition2
                ,m_adapter.getItem(6).f_search_condition1,m_adapter.getItem(6).f_search_condition2 ,m_adapter.getItem(7).f_search_condition1,m_adapter.getItem(7).f_search_condition2 ,m_adapter.getCount() > 8 ? m_adapter.getItem(8).f_search_condition1 : "",m_adapter.getCount() > 8 ? m_adapter.getItem(8).f_search_condition2 : ""
                ,m_adapter.getCount() > 9 ? m_adapter.getItem(9).f_search_condition1 : "",m_adapter.getCount() > 9 ? m_adapter.getItem(9).f_search_condition2 : "");

        return;
    }


    /**
     * Asks the server to reset the member's saved conditions. On retcode 0 it closes with
     * RESULT_OK; on any other code it shows retmsg and the screen stays open.
     */
    private void resetSearch()
    {
        showProgress(null);

        final HttpRequestHelper helper = HttpRequestHelper.getInstance();
        helper.init(this, new HttpRequestHelper.OnParseResponseListener()
        {

            @Override
            public void onSuccessResponse(JSONObject dictionary) throws JSONException
            {
                hideProgress();
                try
                {
                    int nRetCode = dictionary.getInt("retcode");
                    String strRetMsg = dictionary.getString("retmsg");
                    if (nRetCode == 0)
                    {
                        // This is the same exit as a successful save, so a caller cannot tell a
                        // reset from a save by the result code alone.
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(SearchConditionActivity.this, strRetMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject dictionary)
            {
                hideProgress();
            }

            @Override
            public boolean onError(int error_type)
            {
                return true;
            }
        });

        // Only the member id is sent; unlike updateSearch, this request does not depend on the
        // adapter, so it can run before the conditions have loaded.
        helper.resetSearch(UserManager.getInstance().f_member_id);

        return;
    }
}
