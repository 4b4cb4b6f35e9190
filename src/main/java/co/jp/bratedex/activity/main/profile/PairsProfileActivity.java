/*
 * Profile editor. Each item is a ProfileRow built by addRow from the current UserManager values;
 * its view carries the row as its tag, so one onClick routes row taps to selectValue. loadLists
 * chains four requests, each success starting the next, and fills the rows' choices plus the
 * country, city, personality and language lists. selectValue opens a dialog suited to the row and
 * writes the chosen id and label back into the row. tv_save sends every row's ids, and only a zero
 * retcode makes saveToUser copy them into UserManager and close the screen.
 */
package co.jp.bratedex.activity.main.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.dialog.MultiInputDialog;
import co.jp.bratedex.activity.dialog.SearchOtherDialog;
import co.jp.bratedex.activity.dialog.SelectLocationDialog;
import co.jp.bratedex.activity.dialog.SelectRadioDialog;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.AlcoholModel;
import co.jp.bratedex.model.BloodModel;
import co.jp.bratedex.model.BodyModel;
import co.jp.bratedex.model.BrotherModel;
import co.jp.bratedex.model.ChildGrowModel;
import co.jp.bratedex.model.ChildModel;
import co.jp.bratedex.model.ChildWantModel;
import co.jp.bratedex.model.CityModel;
import co.jp.bratedex.model.CountryModel;
import co.jp.bratedex.model.DatingCostModel;
import co.jp.bratedex.model.EducationModel;
import co.jp.bratedex.model.HolidayModel;
import co.jp.bratedex.model.JobModel;
import co.jp.bratedex.model.LanguageModel;
import co.jp.bratedex.model.MarriageModel;
import co.jp.bratedex.model.MeetingHopeModel;
import co.jp.bratedex.model.PersonalityModel;
import co.jp.bratedex.model.SalaryModel;
import co.jp.bratedex.model.SmokeModel;
import co.jp.bratedex.model.SociabilityModel;
import co.jp.bratedex.model.TogetherModel;
import co.jp.bratedex.model.WillMarryModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the member's profile: the basic items chosen at registration and the detailed items. With
 * the extra "detail" the screen opens scrolled to the detailed items. The option lists are loaded
 * in a chain: getCountry, getJapanCity, getTutorialInfo, getExtraInfo.
 */
public class PairsProfileActivity extends BaseActivity implements View.OnClickListener {
    ScrollView svProfile;
    LinearLayout llyBasic, llyDetail;

    /**
     * Filled by load steps 0 and 1; SelectLocationDialog refers to entries by list position, not
     * by id.
     */
    ArrayList<CountryModel> m_arrCountry = new ArrayList<>();
    ArrayList<CityModel> m_arrCity = new ArrayList<>();
    /**
     * Each list starts with a blank model before the server entries, as decodeExtraInfo adds it.
     */
    ArrayList<PersonalityModel> m_arrPersonality = new ArrayList<>();
    ArrayList<LanguageModel> m_arrLanguage = new ArrayList<>();

    /**
     * Basic items shown in llyBasic; rowLocation keeps the country in id and the city in cityId.
     */
    ProfileRow rowLocation, rowHeight, rowJob, rowSalary, rowSmoke, rowTogether, rowHoliday, rowMarriage, rowWillMarry;
    /**
     * Detailed items shown in llyDetail; rowLanguage, rowPersonality and rowHobbies keep their
     * values in ids rather than id.
     */
    ProfileRow rowBlood, rowBrother, rowNationality, rowLanguage, rowHome, rowEducation, rowBody, rowChild, rowChildWant,
            rowChildGrow, rowMeetingHope, rowDatingCost, rowPersonality, rowSociability, rowAlcohol, rowHobbies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairs_profile);

        // initView must run first, since loadLists adds choices to the rows that initView creates.
        initView();
        loadLists(0);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        svProfile = findViewById(R.id.sv_profile);
        llyBasic = findViewById(R.id.lly_basic);
        llyDetail = findViewById(R.id.lly_detail);

        UserManager um = UserManager.getInstance();
        // Until changed, each row shows the label stored on the user, not one looked up from the
        // loaded lists.
        rowLocation = addRow(llyBasic, "居住地", um.f_country_id, um.f_location);
        rowLocation.cityId = um.f_city_id;
        // The stored height id is a centimetre value, shown with "cm" appended.
        rowHeight = addRow(llyBasic, "身長", um.f_height_id, um.f_height_id + "cm");
        rowJob = addRow(llyBasic, "職業", um.f_job_id, um.f_job);
        rowSalary = addRow(llyBasic, "年俸", um.f_salary_id, um.f_salary);
        rowSmoke = addRow(llyBasic, "タバコ", um.f_smoke_id, um.f_smoke);
        rowTogether = addRow(llyBasic, "同居人", um.f_together_id, um.f_together);
        rowHoliday = addRow(llyBasic, "休日", um.f_holiday_id, um.f_holiday);
        rowMarriage = addRow(llyBasic, "結婚歴", um.f_marriage_id, um.f_marriage);
        rowWillMarry = addRow(llyBasic, "結婚に対する意思", um.f_will_marry_id, um.f_will_marry);

        rowBlood = addRow(llyDetail, "血液型", um.f_blood_id, um.f_blood);
        rowBrother = addRow(llyDetail, "兄弟姉妹", um.f_brother_id, um.f_brother);
        rowNationality = addRow(llyDetail, "国籍", um.f_nationality_id, um.f_nationality);
        // Multi-value rows start with id 0; their comma-joined ids are kept in ids.
        rowLanguage = addRow(llyDetail, "話せる言語", 0, um.f_language);
        rowLanguage.ids = um.f_language_id;
        rowHome = addRow(llyDetail, "出身地", um.f_home_country_id, um.f_birthplace);
        rowHome.cityId = um.f_home_city_id;
        rowEducation = addRow(llyDetail, "学歴", um.f_education_id, um.f_education);
        rowBody = addRow(llyDetail, "体型", um.f_body_id, um.f_body);
        rowChild = addRow(llyDetail, "子どもの有無", um.f_child_id, um.f_child);
        rowChildWant = addRow(llyDetail, "子どもが欲しいか", um.f_child_want_id, um.f_child_want);
        rowChildGrow = addRow(llyDetail, "家事・育児", um.f_child_grow_id, um.f_child_grow);
        rowMeetingHope = addRow(llyDetail, "出会うまでの希望", um.f_meeting_hope_id, um.f_meeting_hope);
        rowDatingCost = addRow(llyDetail, "初回デート費用", um.f_dating_cost_id, um.f_dating_cost);
        rowPersonality = addRow(llyDetail, "性格・タイプ", 0, um.f_personality);
        rowPersonality.ids = um.f_personality_id;
        rowSociability = addRow(llyDetail, "社交性", um.f_sociability_id, um.f_sociability);
        rowAlcohol = addRow(llyDetail, "お酒", um.f_alcohol_id, um.f_alcohol);
        // Hobbies are free text, stored in ids and shown as they are.
        rowHobbies = addRow(llyDetail, "好きなこと・趣味", 0, um.f_hobbies);
        rowHobbies.ids = um.f_hobbies;

        // Heights are kept in centimetres, as everywhere the app shows f_height_id + "cm".
        for (int h = 135; h <= 200; h++) rowHeight.add(h, h + "cm");

        // post defers the scroll until after layout, because getTop is still 0 before the views
        // are laid out.
        if (getIntent().getBooleanExtra("detail", false)) {
            svProfile.post(new Runnable() {
                @Override
                public void run() {
                    svProfile.scrollTo(0, findViewById(R.id.tv_detail_title).getTop());
                }
            });
        }
    }

    /**
     * Inflated without attaching, then added once, so the order of addRow calls sets the on-screen
     * order. The tag lets onClick find the row.
     */
    private ProfileRow addRow(LinearLayout parent, String title, int id, String text) {
        LinearLayout llyOne = (LinearLayout) getLayoutInflater().inflate(R.layout.item_profile_detail, parent, false);
        ((TextView) llyOne.findViewById(R.id.tv_title)).setText(title);
        ProfileRow row = new ProfileRow();
        row.id = id;
        row.tvText = llyOne.findViewById(R.id.tv_text);
        row.tvText.setText(text);
        llyOne.setTag(row);
        llyOne.setOnClickListener(this);
        parent.addView(llyOne);
        return row;
    }

    /**
     * Step 0 loads the countries, 1 the Japanese cities, 2 the tutorial lists and 3 the extra
     * lists; each step starts the next one after a zero retcode.
     */
    private void loadLists(final int step) {
        // Each step shows the spinner and its response hides it, so the spinner flickers once per
        // step.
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
                        JSONObject retData = response.getJSONObject("retdata");
                        if (step == 0) {
                            // Japan is country 1 and is not in the country list, as at registration.
                            rowNationality.add(1, "日本");
                            // Countries feed both the location dialog and the nationality choices;
                            // m_arrCountry itself never holds the added entry 1.
                            JSONArray arr = retData.getJSONArray("array");
                            for (int i = 0; i < arr.length(); i++) {
                                CountryModel m = CountryModel.decodeFromJSON(arr.getJSONObject(i));
                                m_arrCountry.add(m);
                                rowNationality.add(m.f_country_id, m.f_country_name);
                            }
                        } else if (step == 1) {
                            JSONArray arr = retData.getJSONArray("array");
                            for (int i = 0; i < arr.length(); i++)
                                m_arrCity.add(CityModel.decodeFromJSON(arr.getJSONObject(i)));
                        } else if (step == 2) {
                            decodeTutorialInfo(retData);
                        } else {
                            decodeExtraInfo(retData);
                        }
                        // The chain stops after step 3. A non-zero retcode or a parse failure
                        // stops it early, leaving the later rows with no choices.
                        if (step < 3) loadLists(step + 1);
                    } else {
                        Toast.makeText(PairsProfileActivity.this, retMsg, Toast.LENGTH_SHORT).show();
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
        // The step number picks the request, matching the decode branch above.
        if (step == 0) instance.getCountry();
        else if (step == 1) instance.getJapanCity();
        else if (step == 2) instance.getTutorialInfo();
        else instance.getExtraInfo();
    }

    /**
     * Adds (id, name) pairs in server order, so choice position p in a row's dialog maps to
     * optIds.get(p).
     */
    private void decodeTutorialInfo(JSONObject retData) throws JSONException {
        JSONArray arr = retData.getJSONArray("job");
        for (int i = 0; i < arr.length(); i++) { JobModel m = JobModel.decodeFromJSON(arr.getJSONObject(i)); rowJob.add(m.f_job_id, m.f_job_name); }
        arr = retData.getJSONArray("smoke");
        for (int i = 0; i < arr.length(); i++) { SmokeModel m = SmokeModel.decodeFromJSON(arr.getJSONObject(i)); rowSmoke.add(m.f_smoke_id, m.f_smoke_name); }
        arr = retData.getJSONArray("together");
        for (int i = 0; i < arr.length(); i++) { TogetherModel m = TogetherModel.decodeFromJSON(arr.getJSONObject(i)); rowTogether.add(m.f_together_id, m.f_together_name); }
        arr = retData.getJSONArray("holiday");
        for (int i = 0; i < arr.length(); i++) { HolidayModel m = HolidayModel.decodeFromJSON(arr.getJSONObject(i)); rowHoliday.add(m.f_holiday_id, m.f_holiday_name); }
        arr = retData.getJSONArray("marriage");
        for (int i = 0; i < arr.length(); i++) { MarriageModel m = MarriageModel.decodeFromJSON(arr.getJSONObject(i)); rowMarriage.add(m.f_marriage_id, m.f_marriage_name); }
        arr = retData.getJSONArray("will_marry");
        for (int i = 0; i < arr.length(); i++) { WillMarryModel m = WillMarryModel.decodeFromJSON(arr.getJSONObject(i)); rowWillMarry.add(m.f_will_marry_id, m.f_will_marry_name); }
    }

    /**
     * Salary choices come from this extra list, not from the tutorial list.
     */
    private void decodeExtraInfo(JSONObject retData) throws JSONException {
        JSONArray arr = retData.getJSONArray("salary");
        for (int i = 0; i < arr.length(); i++) { SalaryModel m = SalaryModel.decodeFromJSON(arr.getJSONObject(i)); rowSalary.add(m.f_salary_id, m.f_salary_name); }
        arr = retData.getJSONArray("body");
        for (int i = 0; i < arr.length(); i++) { BodyModel m = BodyModel.decodeFromJSON(arr.getJSONObject(i)); rowBody.add(m.f_body_id, m.f_body_name); }
        arr = retData.getJSONArray("blood");
        for (int i = 0; i < arr.length(); i++) { BloodModel m = BloodModel.decodeFromJSON(arr.getJSONObject(i)); rowBlood.add(m.f_blood_id, m.f_blood_name); }
        arr = retData.getJSONArray("education");
        for (int i = 0; i < arr.length(); i++) { EducationModel m = EducationModel.decodeFromJSON(arr.getJSONObject(i)); rowEducation.add(m.f_education_id, m.f_education_name); }
        arr = retData.getJSONArray("alcohol");
        for (int i = 0; i < arr.length(); i++) { AlcoholModel m = AlcoholModel.decodeFromJSON(arr.getJSONObject(i)); rowAlcohol.add(m.f_alcohol_id, m.f_alcohol_name); }
        arr = retData.getJSONArray("brother");
        for (int i = 0; i < arr.length(); i++) { BrotherModel m = BrotherModel.decodeFromJSON(arr.getJSONObject(i)); rowBrother.add(m.f_brother_id, m.f_brother_name); }
        arr = retData.getJSONArray("child");
        for (int i = 0; i < arr.length(); i++) { ChildModel m = ChildModel.decodeFromJSON(arr.getJSONObject(i)); rowChild.add(m.f_child_id, m.f_child_name); }
        arr = retData.getJSONArray("child_want");
        for (int i = 0; i < arr.length(); i++) { ChildWantModel m = ChildWantModel.decodeFromJSON(arr.getJSONObject(i)); rowChildWant.add(m.f_child_want_id, m.f_child_want_name); }
        arr = retData.getJSONArray("child_grow");
        for (int i = 0; i < arr.length(); i++) { ChildGrowModel m = ChildGrowModel.decodeFromJSON(arr.getJSONObject(i)); rowChildGrow.add(m.f_child_grow_id, m.f_child_grow_name); }
        arr = retData.getJSONArray("meeting_hope");
        for (int i = 0; i < arr.length(); i++) { MeetingHopeModel m = MeetingHopeModel.decodeFromJSON(arr.getJSONObject(i)); rowMeetingHope.add(m.f_meeting_hope_id, m.f_meeting_hope_name); }
        arr = retData.getJSONArray("dating_cost");
        for (int i = 0; i < arr.length(); i++) { DatingCostModel m = DatingCostModel.decodeFromJSON(arr.getJSONObject(i)); rowDatingCost.add(m.f_dating_cost_id, m.f_dating_cost_name); }
        arr = retData.getJSONArray("sociability");
        for (int i = 0; i < arr.length(); i++) { SociabilityModel m = SociabilityModel.decodeFromJSON(arr.getJSONObject(i)); rowSociability.add(m.f_sociability_id, m.f_sociability_name); }
        // SearchOtherDialog's list adapters use row 0 as the "こだわらない" row.
        m_arrPersonality.add(new PersonalityModel());
        arr = retData.getJSONArray("personality");
        for (int i = 0; i < arr.length(); i++)
            m_arrPersonality.add(PersonalityModel.decodeFromJSON(arr.getJSONObject(i)));
        m_arrLanguage.add(new LanguageModel());
        arr = retData.getJSONArray("language");
        for (int i = 0; i < arr.length(); i++)
            m_arrLanguage.add(LanguageModel.decodeFromJSON(arr.getJSONObject(i)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                updateProfile();
                break;
            default:
                // Every other clickable view is a row from addRow, whose tag is its ProfileRow.
                selectValue((ProfileRow) v.getTag());
                break;
        }
    }

    private void selectValue(final ProfileRow row) {
        // Place rows select either a city, with Japan as the country, or a country with no city.
        if (row == rowLocation || row == rowHome) {
            // The dialog works with list positions; -1 means none.
            int cityIndex = -1, countryIndex = -1;
            // A city is looked up only when the row has one; if ids repeat, the last matching
            // position wins.
            for (int i = 0; i < m_arrCity.size(); i++)
                if (row.cityId != 0 && m_arrCity.get(i).f_city_id == row.cityId) cityIndex = i;
            // A country is looked up only when the row has no city; with no match the dialog gets
            // -1.
            for (int i = 0; i < m_arrCountry.size(); i++)
                if (row.cityId == 0 && m_arrCountry.get(i).f_country_id == row.id) countryIndex = i;
            // The callback's city_id and country_id are list positions, so city position 3 becomes
            // m_arrCity.get(3).f_city_id.
            new SelectLocationDialog(this, m_arrCountry, m_arrCity, countryIndex, cityIndex, new SelectLocationDialog.OnSelectLocation() {
                @Override
                public void select(int city_id, int country_id) {
                    // A city is a Japanese prefecture, so its country is Japan (1).
                    if (city_id != -1) {
                        row.id = 1;
                        row.cityId = m_arrCity.get(city_id).f_city_id;
                        row.tvText.setText(m_arrCity.get(city_id).f_city_name);
                    } else if (country_id != -1) {
                        row.id = m_arrCountry.get(country_id).f_country_id;
                        row.cityId = 0;
                        row.tvText.setText(m_arrCountry.get(country_id).f_country_name);
                    }
                }
            }).show();
        } else if (row == rowPersonality || row == rowLanguage) {
            // The type string picks which list the dialog shows, and row.ids marks the current
            // picks.
            new SearchOtherDialog(this, row == rowPersonality ? "personality" : "language", row.ids, null, null, null, null, null, null,
                    m_arrPersonality, m_arrLanguage, new SearchOtherDialog.OnSearchOther() {
                @Override
                public void selectOther(String selectedVal) {
                    row.ids = selectedVal;
                    // Ids are compared as whole strings, so "2,5" matches ids 2 and 5 but not 25.
                    List<String> ids = Arrays.asList(selectedVal.split(","));
                    ArrayList<String> names = new ArrayList<>();
                    if (row == rowPersonality) {
                        for (PersonalityModel m : m_arrPersonality)
                            if (ids.contains(m.f_personality_id + "")) names.add(m.f_personality_name);
                    } else {
                        for (LanguageModel m : m_arrLanguage)
                            if (ids.contains(m.f_language_id + "")) names.add(m.f_language_name);
                    }
                    // Names are joined in list order, not in the order they were picked.
                    row.tvText.setText(TextUtils.join(",", names));
                }
            }).show();
        } else if (row == rowHobbies) {
            // Free text is kept as typed, both as the value sent and the label shown.
            new MultiInputDialog(this, row.ids, new MultiInputDialog.OnMultiInput() {
                @Override
                public void onInput(String value) {
                    row.ids = value;
                    row.tvText.setText(value);
                }
            }).show();
        } else {
            // The radio dialog counts from 1; 0 means nothing is chosen.
            new SelectRadioDialog(this, row.names, row.optIds.indexOf(row.id) + 1, new SelectRadioDialog.OnSelectRadio() {
                @Override
                public void select(int index) {
                    if (index == 0) return;
                    // Maps the 1-based pick back to the option at index - 1.
                    row.id = row.optIds.get(index - 1);
                    row.tvText.setText(row.names.get(index - 1));
                }
            }).show();
        }
    }

    private void updateProfile() {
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
                        // UserManager changes only after a zero retcode, so a refused save leaves
                        // the stored profile as it was.
                        saveToUser();
                        finish();
                    } else {
                        Toast.makeText(PairsProfileActivity.this, retMsg, Toast.LENGTH_SHORT).show();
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
        UserManager um = UserManager.getInstance();
        // Arguments are positional; nickname and birthday go unchanged from UserManager, and
        // personality, language and hobbies are sent as comma-joined strings.
        instance.updateProfile(um.f_member_id, um.f_nickname, um.f_birthday, rowHeight.id, rowLocation.id, rowLocation.cityId,
                rowJob.id, rowSalary.id, rowSmoke.id, rowTogether.id, rowHoliday.id, rowBody.id, rowBlood.id, rowEducation.id,
                rowAlcohol.id, rowBrother.id, rowChild.id, rowChildWant.id, rowChildGrow.id, rowMeetingHope.id, rowDatingCost.id,
                rowSociability.id, rowMarriage.id, rowWillMarry.id, rowHome.id, rowHome.cityId, rowNationality.id,
                rowPersonality.ids, rowLanguage.ids, rowHobbies.ids);
    }

    /**
     * Copies the saved ids and their shown names into UserManager, which my own profile reads.
     */
    private void saveToUser() {
        // Labels are read from the TextViews, so the stored text is exactly what the screen shows;
        // height gets no label because it is shown from f_height_id.
        UserManager um = UserManager.getInstance();
        um.f_country_id = rowLocation.id;
        um.f_city_id = rowLocation.cityId;
        um.f_location = rowLocation.text();
        um.f_height_id = rowHeight.id;
        um.f_job_id = rowJob.id;
        um.f_job = rowJob.text();
        um.f_salary_id = rowSalary.id;
        um.f_salary = rowSalary.text();
        um.f_smoke_id = rowSmoke.id;
        um.f_smoke = rowSmoke.text();
        um.f_together_id = rowTogether.id;
        um.f_together = rowTogether.text();
        um.f_holiday_id = rowHoliday.id;
        um.f_holiday = rowHoliday.text();
        um.f_marriage_id = rowMarriage.id;
        um.f_marriage = rowMarriage.text();
        um.f_will_marry_id = rowWillMarry.id;
        um.f_will_marry = rowWillMarry.text();
        um.f_blood_id = rowBlood.id;
        um.f_blood = rowBlood.text();
        um.f_brother_id = rowBrother.id;
        um.f_brother = rowBrother.text();
        um.f_nationality_id = rowNationality.id;
        um.f_nationality = rowNationality.text();
        um.f_language_id = rowLanguage.ids;
        um.f_language = rowLanguage.text();
        um.f_home_country_id = rowHome.id;
        um.f_home_city_id = rowHome.cityId;
        um.f_birthplace = rowHome.text();
        um.f_education_id = rowEducation.id;
        um.f_education = rowEducation.text();
        um.f_body_id = rowBody.id;
        um.f_body = rowBody.text();
        um.f_child_id = rowChild.id;
        um.f_child = rowChild.text();
        um.f_child_want_id = rowChildWant.id;
        um.f_child_want = rowChildWant.text();
        um.f_child_grow_id = rowChildGrow.id;
        um.f_child_grow = rowChildGrow.text();
        um.f_meeting_hope_id = rowMeetingHope.id;
        um.f_meeting_hope = rowMeetingHope.text();
        um.f_dating_cost_id = rowDatingCost.id;
        um.f_dating_cost = rowDatingCost.text();
        um.f_personality_id = rowPersonality.ids;
        um.f_personality = rowPersonality.text();
        um.f_sociability_id = rowSociability.id;
        um.f_sociability = rowSociability.text();
        um.f_alcohol_id = rowAlcohol.id;
        um.f_alcohol = rowAlcohol.text();
        um.f_hobbies = rowHobbies.ids;
    }

    /**
     * One profile item: the chosen id (the country for a place, with cityId), or the comma-joined
     * ids or text in ids, its choices and the TextView showing it.
     */
    class ProfileRow {
        int id;
        int cityId;
        String ids = "";
        /**
         * Parallel lists kept aligned by add, so optIds.get(p) is the id for names.get(p).
         */
        ArrayList<Integer> optIds = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        TextView tvText;

        void add(int optId, String name) {
            optIds.add(optId);
            names.add(name);
        }

        String text() {
            return tvText.getText().toString();
        }
    }
}
