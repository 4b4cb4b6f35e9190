/*
 * Shows the member's push and mail notification settings as switches, two push times, a pick time
 * and a daily count, and sends each change to the server one setting at a time. The settings are
 * fetched once on start. The fetch and every change both reply with the full settings object,
 * which replaces m_alarm and is redrawn by updateUI, so the screen ends up showing what the server
 * returned. Every change goes through setAlarm as a key and a string value: switches send "1" or
 * "0", times send "HH:mm:00", and the count sends a value from 0 to 3. The time pickers start from
 * whatever text their labels currently show.
 */
package co.jp.bratedex.activity.main.other;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.dialog.SelectRadioDialog;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.AlarmModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSetActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout llyPushTime;
    LinearLayout llyPickTime;

    /**
     * Push switches: one per event type, plus f_push and f_pick, which also decide whether the two
     * time rows are shown.
     */
    Switch swPushLike;
    Switch swPushMatch;
    Switch swPushMessage;
    Switch swPushFacebook;
    Switch swPushOther;
    Switch swPushTime;
    Switch swPushPick;

    /**
     * Mail switches, one per event type, each saved under its own f_mail_ key.
     */
    Switch swMailLike;
    Switch swMailMatch;
    Switch swMailMessage;
    Switch swMailFacebook;
    Switch swMailOther;

    TextView tvEmail;
    TextView tvTime1;
    TextView tvTime2;
    TextView tvTime3;
    TextView tvCount;

    /**
     * Last settings returned by the server; null until the first fetch succeeds, and replaced
     * whole by every successful reply.
     */
    AlarmModel m_alarm = null;
    /**
     * Labels for the daily count dialog; the list position equals the stored count value, so
     * position 0 means no limit and position n means about n times 10 people.
     */
    ArrayList<String> m_arrTodayCount = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        llyPushTime = (LinearLayout) findViewById(R.id.lly_push_time);
        llyPickTime = (LinearLayout) findViewById(R.id.lly_pick_time);

        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvTime1 = (TextView) findViewById(R.id.tv_time1);
        tvTime2 = (TextView) findViewById(R.id.tv_time2);
        tvTime3 = (TextView) findViewById(R.id.tv_time3);
        tvCount = (TextView) findViewById(R.id.tv_count);

        swPushLike = (Switch) findViewById(R.id.sw_push_like);
        swPushMatch = (Switch) findViewById(R.id.sw_push_match);
        swPushMessage = (Switch) findViewById(R.id.sw_push_message);
        swPushFacebook = (Switch) findViewById(R.id.sw_push_facebook);
        swPushOther = (Switch) findViewById(R.id.sw_push_other);
        swPushTime = (Switch) findViewById(R.id.sw_push_time);
        swPushPick = (Switch) findViewById(R.id.sw_push_pick);

        swMailLike = (Switch) findViewById(R.id.sw_mail_like);
        swMailMatch = (Switch) findViewById(R.id.sw_mail_match);
        swMailMessage = (Switch) findViewById(R.id.sw_mail_message);
        swMailFacebook = (Switch) findViewById(R.id.sw_mail_facebook);
        swMailOther = (Switch) findViewById(R.id.sw_mail_other);

        swPushLike.setOnClickListener(this);
        swPushMatch.setOnClickListener(this);
        swPushMessage.setOnClickListener(this);
        swPushFacebook.setOnClickListener(this);
        swPushOther.setOnClickListener(this);
        swPushTime.setOnClickListener(this);
        swPushPick.setOnClickListener(this);

        swMailLike.setOnClickListener(this);
        swMailMatch.setOnClickListener(this);
        swMailMessage.setOnClickListener(this);
        swMailFacebook.setOnClickListener(this);
        swMailOther.setOnClickListener(this);

        tvTime1.setOnClickListener(this);
        tvTime2.setOnClickListener(this);
        tvTime3.setOnClickListener(this);
        tvCount.setOnClickListener(this);

        // The order matters: updateUI and the count dialog both map a stored value v to entry v of
        // this list.
        m_arrTodayCount.add("制限しない");
        m_arrTodayCount.add("10人程度");
        m_arrTodayCount.add("20人程度");
        m_arrTodayCount.add("30人程度");

        // Runs last so every view that updateUI fills in has already been looked up above.
        getAlarm();
    }

    /**
     * Fetches the member's settings. On retcode 0 the alarm object under retdata is decoded into
     * m_alarm and drawn; any other retcode shows the server's retmsg; a reply missing those keys
     * lands in the catch and shows the parse error text.
     */
    private void getAlarm() {
        showProgress(null);

        // The shared helper is given this screen's listener through init before the request is
        // sent, so init has to come first.
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");

                    if(retcode == 0) {
                        m_alarm = AlarmModel.decodeFromJSON(jsonObject.getJSONObject("retdata").getJSONObject("alarm"));

                        updateUI();
                    }else {
                        Toast.makeText(AlarmSetActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(AlarmSetActivity.this, R.string.data_parse_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                // Only the spinner is cleared here; the views keep whatever they showed before.
                hideProgress();
            }

            @Override
            public boolean onError(int status) {

                return true;
            }
        });
        instance.getAlarm(UserManager.getInstance().f_member_id);
    }

    /**
     * Copies m_alarm onto the views; a flag counts as on only when it equals 1, so any other value
     * shows as off.
     */
    private void updateUI() {
        swPushLike.setChecked(m_alarm.f_push_like == 1 ? true : false);
        swPushMatch.setChecked(m_alarm.f_push_match == 1 ? true : false);
        swPushMessage.setChecked(m_alarm.f_push_message == 1 ? true : false);
        swPushFacebook.setChecked(m_alarm.f_push_facebook == 1 ? true : false);
        swPushOther.setChecked(m_alarm.f_push_other == 1 ? true : false);
        swPushTime.setChecked(m_alarm.f_push == 1 ? true : false);
        swPushPick.setChecked(m_alarm.f_pick == 1 ? true : false);

        // The time rows follow the stored master flags, not the switches, so after toggling f_push
        // or f_pick the row shows or hides only once the server reply arrives.
        llyPushTime.setVisibility(m_alarm.f_push == 1 ? View.VISIBLE : View.GONE);
        llyPickTime.setVisibility(m_alarm.f_pick == 1 ? View.VISIBLE : View.GONE);

        swMailLike.setChecked(m_alarm.f_mail_like == 1 ? true : false);
        swMailMatch.setChecked(m_alarm.f_mail_match == 1 ? true : false);
        swMailMessage.setChecked(m_alarm.f_mail_message == 1 ? true : false);
        swMailFacebook.setChecked(m_alarm.f_mail_facebook == 1 ? true : false);
        swMailOther.setChecked(m_alarm.f_mail_other == 1 ? true : false);

        tvEmail.setText(UserManager.getInstance().f_email);

        // A stored count c shows as c times 10 people, e.g. 2 gives 20人程度, the same label
        // m_arrTodayCount holds at position 2; 0 shows the no-limit label.
        if(m_alarm.f_day_like_count == 0)
            tvCount.setText("制限しない");
        else
            tvCount.setText(m_alarm.f_day_like_count * 10 + "人程度");

        // Stored times carry seconds, and the first five characters keep HH:mm, e.g. 07:30:00
        // shows as 07:30. The pickers below split this form on the colon.
        tvTime1.setText(m_alarm.f_push_time_1.substring(0, 5));
        tvTime2.setText(m_alarm.f_push_time_2.substring(0, 5));
        tvTime3.setText(m_alarm.f_pick_time.substring(0, 5));
    }

    /**
     * Sends one setting change. The reply is handled exactly as in getAlarm, so the returned
     * settings overwrite m_alarm and every view, not only the one that changed.
     */
    private void setAlarm(String key, String value) {
        showProgress(null);

        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");

                    if(retcode == 0) {
                        m_alarm = AlarmModel.decodeFromJSON(jsonObject.getJSONObject("retdata").getJSONObject("alarm"));

                        updateUI();
                    }else {
                        Toast.makeText(AlarmSetActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(AlarmSetActivity.this, R.string.data_parse_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
            }

            @Override
            public boolean onError(int status) {

                return true;
            }
        });
        instance.setAlarm(UserManager.getInstance().f_member_id, key, value);
    }

    @Override
    public void onClick(View view) {
        // Each switch reads isChecked inside the click, when the Switch has already toggled, so
        // the value sent is the new position.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.sw_push_like:
                setAlarm("f_push_like", swPushLike.isChecked() ? "1" : "0");
                break;
            case R.id.sw_push_match:
                setAlarm("f_push_match", swPushMatch.isChecked() ? "1" : "0");
                break;
            case R.id.sw_push_message:
                setAlarm("f_push_message", swPushMessage.isChecked() ? "1" : "0");
                break;
            case R.id.sw_push_facebook:
                setAlarm("f_push_facebook", swPushFacebook.isChecked() ? "1" : "0");
                break;
            case R.id.sw_push_other:
                setAlarm("f_push_other", swPushOther.isChecked() ? "1" : "0");
                break;
            case R.id.sw_push_time:
                setAlarm("f_push", swPushTime.isChecked() ? "1" : "0");
                break;
            case R.id.sw_push_pick:
                setAlarm("f_pick", swPushPick.isChecked() ? "1" : "0");
                break;
            case R.id.sw_mail_like:
                setAlarm("f_mail_like", swMailLike.isChecked() ? "1" : "0");
                break;
            case R.id.sw_mail_match:
                setAlarm("f_mail_match", swMailMatch.isChecked() ? "1" : "0");
                break;
            case R.id.sw_mail_message:
                setAlarm("f_mail_message", swMailMessage.isChecked() ? "1" : "0");
                break;
            case R.id.sw_mail_facebook:
                setAlarm("f_mail_facebook", swMailFacebook.isChecked() ? "1" : "0");
                break;
            case R.id.sw_mail_other:
                setAlarm("f_mail_other", swMailOther.isChecked() ? "1" : "0");
                break;
            case R.id.tv_time1:
                // Splitting the shown HH:mm gives the picker's starting hour and minute; the last
                // argument true opens it in 24-hour mode.
                String[] time1 = tvTime1.getText().toString().split(":");
                TimePickerDialog tpd1 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // %02d pads to two digits, e.g. 9 and 5 become 09:05, and :00 is then
                        // appended to send the HH:mm:ss form the server returns.
                        tvTime1.setText(String.format("%02d:%02d", hourOfDay, minute));

                        setAlarm("f_push_time_1", tvTime1.getText().toString() + ":00");
                    }
                }, Integer.parseInt(time1[0]), Integer.parseInt(time1[1]), true);
                tpd1.show();
                break;
            case R.id.tv_time2:
                String[] time2 = tvTime2.getText().toString().split(":");
                TimePickerDialog tpd2 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        tvTime2.setText(String.format("%02d:%02d", hourOfDay, minute));

                        setAlarm("f_push_time_2", tvTime2.getText().toString() + ":00");
                    }
                }, Integer.parseInt(time2[0]), Integer.parseInt(time2[1]), true);
                tpd2.show();
                break;
            case R.id.tv_time3:
                String[] time3 = tvTime3.getText().toString().split(":");
                TimePickerDialog tpd3 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        tvTime3.setText(String.format("%02d:%02d", hourOfDay, minute));

                        setAlarm("f_pick_time", tvTime3.getText().toString() + ":00");
                    }
                }, Integer.parseInt(time3[0]), Integer.parseInt(time3[1]), true);
                tpd3.show();
                break;
            case R.id.tv_count:
                // the dialog preselects the loaded count, so it opens only once the settings are in
                if (m_alarm == null) break;
                // dialog positions are 1-based, stored counts start at 0
                SelectRadioDialog dialog = new SelectRadioDialog(this, m_arrTodayCount, m_alarm.f_day_like_count + 1, new SelectRadioDialog.OnSelectRadio() {
                    @Override
                    public void select(int index) {
                        // The picked position minus one is both the label index and the stored
                        // value, e.g. position 3 shows 20人程度 and sends 2.
                        tvCount.setText(m_arrTodayCount.get(index - 1));

                        setAlarm("f_day_like_count", (index - 1) + "");
                    }
                });
                dialog.show();
                break;
        }
    }
}
