/*
 * Shows a grid of other members, fetched from the server with the current member's id and
 * f_gender. The grid starts with an empty adapter and is filled once, when a response with a zero
 * retcode arrives: each entry of retdata.list is decoded by UserModel.decodeFromJSON. Tapping a
 * cell copies every adapter item into a list and opens UserProfileActivity with that list and the
 * tapped index, so the profile screen gets all loaded members as well as the chosen one. The title
 * text follows the same gender rule as the editing screen.
 */
package co.jp.bratedex.activity.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.adapter.UserGridAdapter;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceOtherActivity extends BaseActivity  implements View.OnClickListener,AdapterView.OnItemClickListener {
    GridView gvList;
    UserGridAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_other);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        if (UserManager.getInstance().f_gender == 1)
            ((TextView)findViewById(R.id.tv_title)).setText("他の男性会員を見る");
        else
            ((TextView)findViewById(R.id.tv_title)).setText("他の女性会員を見る");

        gvList = (GridView) findViewById(R.id.gvList);
        // The adapter starts with an empty list so the grid can be attached now; items are only
        // added in the response callback.
        m_adapter = new UserGridAdapter(this, new ArrayList<UserModel>());
        gvList.setAdapter(m_adapter);
        gvList.setOnItemClickListener(this);
        // The request is sent once per creation of this screen; nothing reloads the grid
        // afterwards.
        getSameSex4();
    }

    private void getSameSex4() {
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
                        // Clearing first means a response replaces the grid contents instead of
                        // appending to them.
                        m_adapter.clear();
                        JSONObject jsonObject = response.getJSONObject("retdata");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Any parse exception jumps to the catch below. Items added before the
                            // failing entry stay in the adapter, but notifyDataSetChanged is
                            // skipped.
                            m_adapter.add(UserModel.decodeFromJSON(jsonArray.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(IntroduceOtherActivity.this, retMsg, Toast.LENGTH_SHORT).show();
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
        instance.getSameSex4(UserManager.getInstance().f_member_id, UserManager.getInstance().f_gender);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Takes a snapshot of the adapter in grid order. It is passed as an extra, so UserModel
        // travels in serialized form, as the Serializable cast in the match screen also relies on.
        ArrayList<UserModel> m_users = new ArrayList<>();
        for (int k = 0; k < m_adapter.getCount(); k++)
            m_users.add(m_adapter.getItem(k));
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("m_users", m_users);
        // Because the list is built in adapter order, the tapped position i is also the tapped
        // user's index in m_users.
        intent.putExtra("userIndex", i);
        startActivity(intent);
    }
}
