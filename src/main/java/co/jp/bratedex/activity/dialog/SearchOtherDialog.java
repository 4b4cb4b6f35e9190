/*
 * Shows one choice list for a search filter, picked by the mode string, and returns a selection
 * string through OnSearchOther. The constructor stores the mode, the starting value and all eight
 * model lists. onCreate builds only the adapter for that mode, giving it this dialog and the
 * matching list, and sets the title. Set dismisses and reports whatever m_selectedVal holds at
 * that moment, while Cancel dismisses without reporting.
 */
package co.jp.bratedex.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.adapter.SearchOtherCityAdapter;
import co.jp.bratedex.adapter.SearchOtherCountryAdapter;
import co.jp.bratedex.adapter.SearchOtherHolidayAdapter;
import co.jp.bratedex.adapter.SearchOtherJobAdapter;
import co.jp.bratedex.adapter.SearchOtherLanguageAdapter;
import co.jp.bratedex.adapter.SearchOtherPersonalityAdapter;
import co.jp.bratedex.adapter.SearchOtherSmokeAdapter;
import co.jp.bratedex.adapter.SearchOtherTogetherAdapter;
import co.jp.bratedex.model.CityModel;
import co.jp.bratedex.model.CountryModel;
import co.jp.bratedex.model.HolidayModel;
import co.jp.bratedex.model.JobModel;
import co.jp.bratedex.model.LanguageModel;
import co.jp.bratedex.model.PersonalityModel;
import co.jp.bratedex.model.SmokeModel;
import co.jp.bratedex.model.TogetherModel;

import java.util.ArrayList;

public class SearchOtherDialog extends Dialog {

    Context mContext;
    OnSearchOther mCallback;
    /**
     * Mode keys compared in onCreate: job, smoke, together, holiday, city, country, personality
     * and language.
     */
    public String m_selectType;
    /**
     * Starts as the caller's value and is what Set reports. It is public and the adapters receive
     * this dialog, so it can be changed from outside this class before Set is pressed.
     */
    public String m_selectedVal;
    ArrayList<JobModel> m_arrJob;
    ArrayList<SmokeModel> m_arrSmoke;
    ArrayList<TogetherModel> m_arrTogether;
    ArrayList<HolidayModel> m_arrHoliday;
    ArrayList<CityModel> m_arrCity;
    ArrayList<CountryModel> m_arrCountry;
    ArrayList<PersonalityModel> m_arrPersonality;
    ArrayList<LanguageModel> m_arrLanguage;

    /**
     * Only the adapter for the current mode is created, and the others stay null.
     */
    SearchOtherJobAdapter m_job_adapter;
    SearchOtherSmokeAdapter m_smoke_adapter;
    SearchOtherTogetherAdapter m_together_adapter;
    SearchOtherHolidayAdapter m_holiday_adapter;
    SearchOtherCityAdapter m_city_adapter;
    SearchOtherCountryAdapter m_country_adapter;
    SearchOtherPersonalityAdapter m_personality_adapter;
    SearchOtherLanguageAdapter m_language_adapter;
    ListView lsvList;
    TextView tvTitle;

    /**
     * mode must be non-null because onCreate calls equals on it. Lists for the other modes are
     * stored, but this class never reads them.
     */
    public SearchOtherDialog(Context context, String mode, String selectedVal,
                              ArrayList<JobModel> m_arrJob,
                              ArrayList<SmokeModel> m_arrSmoke,
                              ArrayList<TogetherModel> m_arrTogether,
                              ArrayList<HolidayModel> m_arrHoliday,
                              ArrayList<CityModel> m_arrCity,
                              ArrayList<CountryModel> m_arrCountry,
                              ArrayList<PersonalityModel> m_arrPersonality,
                              ArrayList<LanguageModel> m_arrLanguage,
                              OnSearchOther callback) {
        super(context);
        mContext = context;
        m_selectType = mode;
        m_selectedVal = selectedVal;
        this.m_arrJob = m_arrJob;
        this.m_arrSmoke = m_arrSmoke;
        this.m_arrTogether = m_arrTogether;
        this.m_arrHoliday = m_arrHoliday;
        this.m_arrCity = m_arrCity;
        this.m_arrCountry = m_arrCountry;
        this.m_arrPersonality = m_arrPersonality;
        this.m_arrLanguage = m_arrLanguage;

        mCallback = callback;
    }

    /**
     * Called once for each press of Set, after the dialog has been dismissed.
     */
    public interface OnSearchOther {
        public void selectOther(String selectedVal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new LayoutParams replaces the window attributes, dimming the screen behind to 0.8.
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.8f;
        getWindow().setAttributes(layout);
        setContentView(R.layout.dialog_search_other);

        tvTitle = findViewById(R.id.tv_title);
        lsvList = findViewById(R.id.lsvList);

        // Each branch pairs a mode with its title and adapter, and city and country share the same
        // residence title. An unknown mode sets no adapter, which leaves the list empty and the
        // title unchanged.
        if (m_selectType.equals("job")) {
            tvTitle.setText("職種");
            m_job_adapter = new SearchOtherJobAdapter(mContext, SearchOtherDialog.this, m_arrJob);
            lsvList.setAdapter(m_job_adapter);
        } else if (m_selectType.equals("smoke")) {
            tvTitle.setText("タバコ");
            m_smoke_adapter = new SearchOtherSmokeAdapter(mContext, SearchOtherDialog.this, m_arrSmoke);
            lsvList.setAdapter(m_smoke_adapter);
        } else if (m_selectType.equals("together")) {
            tvTitle.setText("同居人");
            m_together_adapter = new SearchOtherTogetherAdapter(mContext, SearchOtherDialog.this, m_arrTogether);
            lsvList.setAdapter(m_together_adapter);
        } else if (m_selectType.equals("holiday")) {
            tvTitle.setText("休日");
            m_holiday_adapter = new SearchOtherHolidayAdapter(mContext, SearchOtherDialog.this, m_arrHoliday);
            lsvList.setAdapter(m_holiday_adapter);
        } else if (m_selectType.equals("city")) {
            tvTitle.setText("居住地");
            m_city_adapter = new SearchOtherCityAdapter(mContext, SearchOtherDialog.this, m_arrCity);
            lsvList.setAdapter(m_city_adapter);
        } else if (m_selectType.equals("country")) {
            tvTitle.setText("居住地");
            m_country_adapter = new SearchOtherCountryAdapter(mContext, SearchOtherDialog.this, m_arrCountry);
            lsvList.setAdapter(m_country_adapter);
        } else if (m_selectType.equals("personality")) {
            tvTitle.setText("性格・タイプ");
            m_personality_adapter = new SearchOtherPersonalityAdapter(mContext, SearchOtherDialog.this, m_arrPersonality);
            lsvList.setAdapter(m_personality_adapter);
        } else if (m_selectType.equals("language")) {
            tvTitle.setText("話せる言語");
            m_language_adapter = new SearchOtherLanguageAdapter(mContext, SearchOtherDialog.this, m_arrLanguage);
            lsvList.setAdapter(m_language_adapter);
        }

        // Cancel leaves m_selectedVal as it is and does not notify the caller.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The dialog is dismissed before the callback, and the value passed is not checked, so an
        // unchanged selection returns the starting value as given.
        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                mCallback.selectOther(m_selectedVal);
            }
        });
    }
}
