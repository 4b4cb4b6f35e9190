/*
 * Second sign-up step. Values from the first step arrive as intent extras, and getTutorialInfo
 * fetches the option lists that makeNames turns into one label list per row in m_arrNames. Tapping
 * a row opens a radio dialog whose 1-based choice is kept in m_selected, and registration is only
 * sent once all eight rows are non-zero. member_regist maps each choice back to a server id;
 * success stores the member and login values and opens the completion screen, any other retcode
 * opens the refusal screen, and onActivityResult closes this screen depending on which one
 * returned OK.
 */
package co.jp.bratedex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.dialog.SelectRadioDialog;
import co.jp.bratedex.common.PrefHelper;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.HolidayModel;
import co.jp.bratedex.model.JobModel;
import co.jp.bratedex.model.MarriageModel;
import co.jp.bratedex.model.SmokeModel;
import co.jp.bratedex.model.TogetherModel;
import co.jp.bratedex.model.WillMarryModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second sign-up step: the member picks height, job, salary, holiday, housemate, smoking, marriage
 * history and will to marry, then member_regist sends them with the first step's extras.
 */
public class TutorialInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by extras in onCreate; a missing string extra becomes null, and str_gender is
     * compared with equals in member_regist, so the gender extra is required.
     */
    String str_userid = "";
    String str_password = "";
    String str_userphoto = "";
    String str_birthday = "";
    String str_gender = "";
    String str_username = "";
    String str_useremail = "";
    int friends_count = 0;
    /**
     * These defaults match the getIntExtra defaults used in onCreate.
     */
    int country_id = 1;
    int city_id = 0;

    /**
     * Filled once from the response in server order; a 1-based choice k for the matching row maps
     * to element k - 1 here.
     */
    ArrayList<JobModel> m_arrJob = new ArrayList<>();
    ArrayList<HolidayModel> m_arrHoliday = new ArrayList<>();
    ArrayList<TogetherModel> m_arrTogether = new ArrayList<>();
    ArrayList<SmokeModel> m_arrSmoke = new ArrayList<>();
    ArrayList<MarriageModel> m_arrMarriage = new ArrayList<>();
    ArrayList<WillMarryModel> m_arrWillMarry = new ArrayList<>();
    /**
     * Salary has no server list here: the 1-based choice itself is sent, so 600万円 is choice 3 and
     * is sent as 3.
     */
    String[] m_arrSalary = {"200万円","400万円","600万円","800万円","1,000万円","1,500万円","2,000万円","3,000万円"};

    // One entry per row, in this order: height, job, salary, holiday, together, smoke, marriage, will marry
    int[] m_rowIds = {R.id.tv_height, R.id.tv_job, R.id.tv_salary, R.id.tv_holiday, R.id.tv_together, R.id.tv_smoke, R.id.tv_marriage, R.id.tv_will_marry};
    /**
     * One label list per row, indexed like m_rowIds; empty until the response arrives, and onClick
     * ignores rows while the list is empty.
     */
    ArrayList<ArrayList<String>> m_arrNames = new ArrayList<>();
    // 1-based positions in m_arrNames, 0 = not chosen yet
    int[] m_selected = new int[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_info);
        str_userid = getIntent().getStringExtra("str_userid");
        str_password = getIntent().getStringExtra("str_password");
        str_userphoto = getIntent().getStringExtra("str_userphoto");
        str_birthday = getIntent().getStringExtra("str_birthday");
        str_gender = getIntent().getStringExtra("str_gender");
        str_username = getIntent().getStringExtra("str_username");
        str_useremail = getIntent().getStringExtra("str_useremail");
        friends_count = getIntent().getIntExtra("friends_count", 0);
        country_id = getIntent().getIntExtra("country_id", 1);
        city_id = getIntent().getIntExtra("city_id", 0);

        // Every row shares this listener; onClick finds the row by its index in m_rowIds.
        for (int i = 0; i < m_rowIds.length; i++) {
            findViewById(m_rowIds[i]).setOnClickListener(this);
        }
        findViewById(R.id.tv_regist).setOnClickListener(this);

        getTutorialInfo();
    }

    private void getTutorialInfo() {
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {

            @Override
            public void onSuccessResponse(JSONObject jo) throws JSONException {
                hideProgress();
                try {
                    // Only retcode 0 is a success; any other value shows retmsg in a toast and
                    // leaves the rows without choices.
                    int retcode = jo.getInt("retcode");
                    String retmsg = jo.getString("retmsg");

                    if (retcode == 0) {
                        JSONObject retdata = jo.getJSONObject("retdata");
                        // Each key is required: a missing one throws, the catch below skips
                        // makeNames, and no row will open.
                        JSONArray ja_array = retdata.getJSONArray("job");
                        for (int i = 0; i < ja_array.length(); i++) m_arrJob.add(JobModel.decodeFromJSON(ja_array.getJSONObject(i)));
                        ja_array = retdata.getJSONArray("holiday");
                        for (int i = 0; i < ja_array.length(); i++) m_arrHoliday.add(HolidayModel.decodeFromJSON(ja_array.getJSONObject(i)));
                        ja_array = retdata.getJSONArray("together");
                        for (int i = 0; i < ja_array.length(); i++) m_arrTogether.add(TogetherModel.decodeFromJSON(ja_array.getJSONObject(i)));
                        ja_array = retdata.getJSONArray("smoke");
                        for (int i = 0; i < ja_array.length(); i++) m_arrSmoke.add(SmokeModel.decodeFromJSON(ja_array.getJSONObject(i)));
                        ja_array = retdata.getJSONArray("marriage");
                        for (int i = 0; i < ja_array.length(); i++) m_arrMarriage.add(MarriageModel.decodeFromJSON(ja_array.getJSONObject(i)));
                        ja_array = retdata.getJSONArray("will_marry");
                        for (int i = 0; i < ja_array.length(); i++) m_arrWillMarry.add(WillMarryModel.decodeFromJSON(ja_array.getJSONObject(i)));

                        makeNames();
                    } else {
                        Toast.makeText(TutorialInfoActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int statusCode) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jo) {
                hideProgress();
            }
        });
        httpRequestHelper.getTutorialInfo();
    }

    /**
     * Clears first so a rebuild cannot duplicate labels, then adds eight empty lists so every row
     * index exists before filling.
     */
    private void makeNames() {
        m_arrNames.clear();
        for (int i = 0; i < m_rowIds.length; i++) m_arrNames.add(new ArrayList<String>());

        // Heights are sent as centimetres, 135cm to 200cm
        for (int cm = 135; cm <= 200; cm++) m_arrNames.get(0).add(cm + "cm");
        // Rows 1 and 3 to 7 list server names in response order, which keeps label position k - 1
        // equal to the model position member_regist looks up.
        for (JobModel m : m_arrJob) m_arrNames.get(1).add(m.f_job_name);
        for (String s : m_arrSalary) m_arrNames.get(2).add(s);
        for (HolidayModel m : m_arrHoliday) m_arrNames.get(3).add(m.f_holiday_name);
        for (TogetherModel m : m_arrTogether) m_arrNames.get(4).add(m.f_together_name);
        for (SmokeModel m : m_arrSmoke) m_arrNames.get(5).add(m.f_smoke_name);
        for (MarriageModel m : m_arrMarriage) m_arrNames.get(6).add(m.f_marriage_name);
        for (WillMarryModel m : m_arrWillMarry) m_arrNames.get(7).add(m.f_will_marry_name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_regist) {
            for (int i = 0; i < m_selected.length; i++) {
                // A zero entry means that row was never chosen, so registration stops until every
                // item is filled.
                if (m_selected[i] == 0) {
                    Toast.makeText(this, "項目を全て埋めてください", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            member_regist();
            return;
        }

        for (int i = 0; i < m_rowIds.length; i++) {
            // The size check ignores taps before makeNames has run, when m_arrNames has no rows
            // yet.
            if (v.getId() == m_rowIds[i] && i < m_arrNames.size()) {
                final int row = i;
                final TextView tvValue = (TextView) v;
                // The dialog gets the current 1-based choice; 0 means none is marked yet.
                new SelectRadioDialog(this, m_arrNames.get(row), m_selected[row], new SelectRadioDialog.OnSelectRadio() {
                    @Override
                    public void select(int index) {
                        // Index 0 means the dialog closed without a pick, so the previous choice
                        // is kept.
                        if (index == 0) {
                            return;
                        }
                        m_selected[row] = index;
                        // Choices are 1-based, so picking the first height (index 1) shows label
                        // 0, 135cm.
                        tvValue.setText(m_arrNames.get(row).get(index - 1));
                    }
                }).show();
            }
        }
    }

    private void member_regist() {
        // 1 for male, 2 for female, 0 for any other value.
        int gender = str_gender.equals("male") ? 1 : (str_gender.equals("female") ? 2 : 0);

        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {

            @Override
            public void onSuccessResponse(JSONObject jo) throws JSONException {
                hideProgress();
                try {
                    int retcode = jo.getInt("retcode");
                    jo.getString("retmsg");

                    if (retcode == 0) {
                        // The new member sits at retdata.member and becomes the current user.
                        UserManager user = UserManager.decodeFromJSON(jo.getJSONObject("retdata").getJSONObject("member"));
                        UserManager.getInstance().setUser(user);

                        // Login values are stored only after the server accepts the registration.
                        PrefHelper.setPrefValue("facebook_id", str_userid);
                        PrefHelper.setPrefValue("password", str_password);

                        // Request codes 1000 and 2000 tell onActivityResult which screen came
                        // back.
                        startActivityForResult(new Intent(TutorialInfoActivity.this, RegistCompleteActivity.class), 1000);
                    } else {
                        startActivityForResult(new Intent(TutorialInfoActivity.this, RegistrationUnqualifiedActivity.class), 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int statusCode) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jo) {
                hideProgress();
            }
        });
        // Arguments are positional and must follow member_regist's order. Height is 134 + choice,
        // so choice 3 sends 137; list rows send the id at choice - 1; salary sends the raw choice
        // 1 to 8. The check in onClick ensures no choice is 0 here, so no lookup uses index -1.
        httpRequestHelper.member_regist(str_userid, str_password, str_useremail, str_username, str_userphoto, str_birthday, gender,
                country_id, city_id, 134 + m_selected[0], m_arrJob.get(m_selected[1] - 1).f_job_id, m_arrHoliday.get(m_selected[3] - 1).f_holiday_id,
                m_arrTogether.get(m_selected[4] - 1).f_together_id, m_arrSmoke.get(m_selected[5] - 1).f_smoke_id,
                m_arrMarriage.get(m_selected[6] - 1).f_marriage_id, m_arrWillMarry.get(m_selected[7] - 1).f_will_marry_id,
                m_selected[2], friends_count);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Registered (1000): pass OK up so the login screen goes on. Refused (2000): back to the first step.
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK acts; any other result leaves this screen open so the choices can be
            // sent again.
            if (requestCode == 1000) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 2000) {
                finish();
            }
        }
    }
}
