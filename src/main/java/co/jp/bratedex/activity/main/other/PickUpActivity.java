/*
 * Shows a list of recommended users fetched from the server, lets the user send a like from each
 * row, and opens a profile when a row is tapped. initView builds the adapter with a like callback,
 * binds it to the list and starts the first fetch. today_recommend replaces the adapter contents
 * when the server answers with retcode 0. A like goes through procLike, which checks the likes or
 * points left in the UserManager singleton, sends the request, and then either opens the matching
 * screen or reloads the list. Each request takes the shared HttpRequestHelper, gives it a listener
 * through init, and only then calls the request method.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.profile.MatchingSuccessActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.adapter.UserListAdapter;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    ListView lsvList;

    /**
     * Holds the users on screen; today_recommend fills it, and onItemClick reads it back to build
     * the list handed to the profile screen.
     */
    UserListAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);

        initView();
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        lsvList = (ListView)findViewById(R.id.lsvList);

        m_adapter = new UserListAdapter(this, new ArrayList<UserModel>(), new UserListAdapter.OnLikeInterface() {
            @Override
            public void onLikeClick(UserModel m_user) {
                // Statuses 3 and above are ignored except 7, so a like is attempted only for 0, 1,
                // 2 or 7; for example, tapping like on a row with status 4 does nothing.
                if(m_user.f_like_status >= 3 && m_user.f_like_status != 7)
                    return;
                procLike(m_user);
            }
        });

        lsvList.setAdapter(m_adapter);
        lsvList.setOnItemClickListener(this);

        // Runs after the adapter is set, so the fetched rows land in the adapter the list is
        // showing.
        today_recommend();
    }

    private void today_recommend(){
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int ret_code = response.getInt("retcode");
                    String ret_msg = response.getString("retmsg");
                    if (ret_code == 0) {
                        // The list is cleared only on retcode 0, so a server error leaves the old
                        // rows on screen; a JSON or decoding exception below is caught and
                        // printed, leaving whatever rows were added before it.
                        m_adapter.clear();
                        JSONArray jsonList = response.getJSONObject("retdata").getJSONArray("list");
                        for (int i = 0; i < jsonList.length(); i++) {
                            m_adapter.add(UserModel.decodeFromJSON(jsonList.getJSONObject(i)));
                        }
                        m_adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PickUpActivity.this, ret_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int error_code) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject errResponse) {
                hideProgress();
            }
        });
        httpRequestHelper.today_recommend(UserManager.getInstance().f_member_id);
    }

    private void procLike(final UserModel user){
        // Local checks come before any request: status 0 needs at least one like left and status 1
        // needs at least 3 points, so an f_my_point of 2 stops here with a toast; other statuses
        // are sent with no local check.
        if(user.f_like_status == 0) {
            if (UserManager.getInstance().f_my_like < 1) {
                Toast.makeText(this, "がいいね！が不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        }else if(user.f_like_status == 1){
            if(UserManager.getInstance().f_my_point < 3){
                Toast.makeText(this, "ポイントが不足しています。", Toast.LENGTH_LONG).show();
                return;
            }
        }

        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int ret_code = response.getInt("retcode");
                    String ret_msg = response.getString("retmsg");
                    if (ret_code == 0) {
                        // The server's counts replace the local ones, so the next check in this
                        // method uses the updated balance.
                        UserManager.getInstance().f_my_like = response.getJSONObject("retdata").getInt("f_my_like");
                        UserManager.getInstance().f_my_point = response.getJSONObject("retdata").getInt("f_my_point");
                        // A returned status of 5 opens the matching screen with the liked user and
                        // skips the reload; any other status refetches the list from the server.
                        if(response.getJSONObject("retdata").getInt("f_like_status") == 5){
                            Intent intent = new Intent(PickUpActivity.this, MatchingSuccessActivity.class);
                            intent.putExtra("m_user", user);
                            startActivity(intent);
                        }else{
                            today_recommend();
                        }
                    } else {
                        Toast.makeText(PickUpActivity.this, ret_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int error_code) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject errResponse) {
                hideProgress();
            }
        });
        // Sends the status the row had before the like, the same value checked at the top of this
        // method.
        httpRequestHelper.procLike(UserManager.getInstance().f_member_id, user.f_member_id, user.f_like_status);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back : {
                finish();
                break;
            }
            default: break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies every adapter row so the profile screen gets the whole list plus the tapped
        // position; for example, tapping the third row passes index 2.
        ArrayList<UserModel> users = new ArrayList<>();
        for(int i = 0; i < m_adapter.getCount(); i++){
            users.add(m_adapter.getItem(i));
        }
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("m_users", users);
        intent.putExtra("userIndex", position);
        startActivity(intent);
    }
}
