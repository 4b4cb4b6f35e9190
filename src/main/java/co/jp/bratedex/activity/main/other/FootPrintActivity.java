/*
 * Shows one on/off switch for the footprint alarm setting and keeps it in step with the server.
 * getAlarm runs from initView and sets the switch from the stored value. A tap on the switch sends
 * the new value through setAlarm. A successful reply sets the switch from the returned alarm,
 * while a refused or failed request flips the switch back. m_alarm and the switch state are shared
 * between the click handler and both request callbacks.
 */
package co.jp.bratedex.activity.main.other;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.AlarmModel;
import co.jp.bratedex.network.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FootPrintActivity extends BaseActivity implements View.OnClickListener {

    // ===== Views
    Switch  swTrace;

    /**
     * Null until a request succeeds. Each successful reply replaces it, and f_foot_trace equal to
     * 1 means the switch is checked.
     */
    AlarmModel  m_alarm = null;

    //=================================================================================================================
    /**
     * Callback of launching activity
     *
     * @param savedInstanceState : bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_print);
        initView();
    }
    //=================================================================================================================

    //=================================================================================================================
    // ========== UI Declaration
    //=================================================================================================================

    /**
     * View Initialization
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        swTrace = (Switch)findViewById(R.id.sw_foot_trace);
        swTrace.setOnClickListener(this);

        // Loads the stored setting so the switch matches the server before the user touches it.
        getAlarm();
    }


    //=================================================================================================================
    //    ========== API
    //=================================================================================================================

    /**
     * Get Alarm status
     */
    private void getAlarm() {
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject map) throws JSONException {
                hideProgress();
                try {
                    int retCode = map.getInt("retcode");
                    String retMsg = map.getString("retmsg");
                    if (retCode == 0) {
                        m_alarm = AlarmModel.decodeFromJSON(map.getJSONObject("retdata").getJSONObject("alarm"));
                        swTrace.setChecked(m_alarm.f_foot_trace==1);
                    } else {
                        Toast.makeText(FootPrintActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailResponse(JSONObject map) {
                hideProgress();
            }

            @Override
            public boolean onError(int errCode) {
                return true;
            }
        });
        httpRequestHelper.getAlarm(UserManager.getInstance().f_member_id);
    }

    /**
     * Set Alarm value
     * @param key    : alarm field name
     * @param status : new value ("1" on, "0" off)
     */
    private void setAlarm(String key, String status) {
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // init attaches these callbacks, so it has to run before setAlarm sends the request.
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject map) throws JSONException {
                hideProgress();
                try {
                    int retCode = map.getInt("retcode");
                    String retMsg = map.getString("retmsg");
                    if (retCode == 0) {
                        m_alarm = AlarmModel.decodeFromJSON(map.getJSONObject("retdata").getJSONObject("alarm"));
                        // On success the switch is set from the reply rather than left as clicked,
                        // so it shows whatever value the server stored.
                        swTrace.setChecked(m_alarm.f_foot_trace==1);
                    } else {
                        Toast.makeText(FootPrintActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                        // A Switch toggles itself before onClick runs, so flipping it here undoes
                        // the user's change when the server refuses it.
                        swTrace.setChecked(!swTrace.isChecked());
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailResponse(JSONObject map) {
                hideProgress();
                // A failed request also returns the switch to where it was before the click.
                swTrace.setChecked(!swTrace.isChecked());
            }

            @Override
            public boolean onError(int errCode) {
                return true;
            }
        });
        httpRequestHelper.setAlarm(UserManager.getInstance().f_member_id, key, status);
    }

    //=================================================================================================================
    // ========== Click Listener Declaration
    //=================================================================================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;

            case R.id.sw_foot_trace:
                // isChecked already holds the toggled state at this point, so the value sent is
                // the state the user just chose.
                setAlarm("f_foot_trace", swTrace.isChecked()?"1":"0");
                break;
        }
    }
    //=================================================================================================================

}
