/*
 * Shows the signed-in member's own profile page, edits its photo list and links to the other
 * profile and point screens. Profile text comes from the shared UserManager state; the photo strip
 * and community grid are rebuilt from server replies. Each request first re-inits the shared
 * HttpRequestHelper with this activity and a fresh listener, then issues the call; replies land in
 * that listener. Image picking goes through ImageSelectActivity under request code 1000, and
 * onActivityResult uploads or replaces the chosen file according to the "imageType" extra that
 * comes back.
 */
package co.jp.bratedex.activity.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.community.CommunityDetailActivity;
import co.jp.bratedex.activity.main.community.CommunityListActivity;
import co.jp.bratedex.activity.main.other.ExchangePointActivity;
import co.jp.bratedex.activity.main.other.MemStatusActivity;
import co.jp.bratedex.activity.main.other.PurchasePointActivity;
import co.jp.bratedex.adapter.CommunityMainItemAdapter;
import co.jp.bratedex.adapter.MyPhotoAdapter;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.HorizontalListView;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.CommunityModel;
import co.jp.bratedex.model.PhotoModel;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Only one of the two profile views is visible at a time: this one with the loaded main photo
     * when f_photo_status is 1, otherwise ivProfile1.
     */
    CircleImageView ivProfile;
    ImageView ivProfile1;
    HorizontalListView hlvPhoto;
    TextView tvTweet, tvNick, tvAge, tvLocation, tvLikeCnt, tvPointCnt, tvMemStatus;
    /**
     * Index 0 of this adapter is always a blank PhotoModel placeholder that acts as an "add photo"
     * tile, so real photos sit at positions 1 and up.
     */
    MyPhotoAdapter m_photo_adapter;
    CommunityMainItemAdapter m_community_adapter;
    GridView gvCommunity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypage);

        initView();
    }

    private void initView() {
        // Every tap target registered here is dispatched by its view id in onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_view_profile).setOnClickListener(this);
        findViewById(R.id.iv_camera).setOnClickListener(this);
        findViewById(R.id.rly_tweet).setOnClickListener(this);
        findViewById(R.id.lly_like_count).setOnClickListener(this);
        findViewById(R.id.lly_point_count).setOnClickListener(this);
        findViewById(R.id.lly_status).setOnClickListener(this);
        findViewById(R.id.tv_introduce).setOnClickListener(this);
        findViewById(R.id.tv_pairs_profile).setOnClickListener(this);
        findViewById(R.id.tv_detail_profile).setOnClickListener(this);
        findViewById(R.id.tv_show_all_community).setOnClickListener(this);

        hlvPhoto = (HorizontalListView) findViewById(R.id.hlvPhotoList);
        hlvPhoto.setOnItemClickListener(this);
        // Both adapters start empty and are filled when addVisit's reply arrives from onResume.
        m_photo_adapter = new MyPhotoAdapter(this, new ArrayList<PhotoModel>());
        hlvPhoto.setAdapter(m_photo_adapter);

        gvCommunity = (GridView) findViewById(R.id.gv_community);
        gvCommunity.setOnItemClickListener(this);
        m_community_adapter = new CommunityMainItemAdapter(this, new ArrayList<CommunityModel>());
        gvCommunity.setAdapter(m_community_adapter);

        ivProfile = (CircleImageView) findViewById(R.id.iv_profile);
        ivProfile1 = (ImageView) findViewById(R.id.iv_profile1);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvTweet = (TextView) findViewById(R.id.tv_tweet);
        tvLikeCnt = (TextView) findViewById(R.id.tv_like_count);
        tvPointCnt = (TextView) findViewById(R.id.tv_point_count);
        tvMemStatus = (TextView) findViewById(R.id.tv_mem_status);

        // Same photo-status branch as after a main-photo swap or upload, so the header matches the
        // stored status on first display.
        if (UserManager.getInstance().f_photo_status == 1) {
            m_imageLoader.displayImage(Constant.SERVER_URL + UserManager.getInstance().f_photo, ivProfile, Constant.display_option);
            ivProfile.setVisibility(View.VISIBLE);
            ivProfile1.setVisibility(View.GONE);
        } else {
            ivProfile.setVisibility(View.GONE);
            ivProfile1.setVisibility(View.VISIBLE);
        }

        // Like and point counts are set only once here and are not refreshed when the screen
        // resumes.
        tvLikeCnt.setText(UserManager.getInstance().f_my_like + "");
        tvPointCnt.setText(UserManager.getInstance().f_my_point + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These fields are refreshed on every resume so edits made in TweetChangeActivity or the
        // profile screens show when the user comes back.
        tvTweet.setText(UserManager.getInstance().f_tweet);
        tvNick.setText(UserManager.getInstance().f_nickname);
        tvAge.setText(UserManager.getInstance().f_age + "歳");
        tvLocation.setText(UserManager.getInstance().f_location);

        // Builds a two- or three-line label; with membership 0, verification 1 and premium 1 it
        // gets the free-member label, the verified label and the premium line.
        String memStatus = UserManager.getInstance().f_membership == 0 ? "無料会員" : "有料会員";
        memStatus += "\n" + (UserManager.getInstance().f_verification == 0 ? "本人未確認" : "本人確認");
        if (UserManager.getInstance().f_premium == 1)
            memStatus += "\nプレミアム";
        tvMemStatus.setText(memStatus);
        // Calling this on each resume reloads the photo and community lists whenever the page
        // returns to the foreground.
        addVisit();
    }

    private void addVisit(){
        // init must run before addVisit so the reply reaches this listener.
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");

                    if (retCode == 0) {
                        // The list is cleared and the placeholder re-added before the server
                        // photos, keeping the add tile at position 0; 3 photos in the reply give 4
                        // entries.
                        m_photo_adapter.clear();
                        m_photo_adapter.add(new PhotoModel());
                        // The visit reply keeps photos under retdata.photo, while the photo-edit
                        // replies below use retdata.list.
                        JSONArray photoArr = jsonObject.getJSONObject("retdata").getJSONArray("photo");
                        for (int i = 0; i < photoArr.length(); i++)
                            m_photo_adapter.add(PhotoModel.decodeFromJSON(photoArr.getJSONObject(i)));
                        m_photo_adapter.notifyDataSetChanged();

                        m_community_adapter.clear();
                        JSONArray communityArr = jsonObject.getJSONObject("retdata").getJSONArray("community");
                        for (int i = 0; i < communityArr.length(); i++)
                            m_community_adapter.add(CommunityModel.decodeFromJSON(communityArr.getJSONObject(i)));
                        m_community_adapter.notifyDataSetChanged();
                    } else {
                        // A nonzero retcode leaves both lists as they were and shows the server
                        // message.
                        Toast.makeText(MyPageActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key or bad item stops the rebuild partway, so a list may be left
                    // holding only some of its items.
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int n) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
            }
        });

        // Passes the member's own id for both arguments.
        httpRequestHelper.addVisit(UserManager.getInstance().f_member_id, UserManager.getInstance().f_member_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_view_profile: {
                // The profile screen receives a list of users in "m_users"; here it holds only the
                // current member, built from UserManager.
                ArrayList<UserModel> users = new ArrayList<>();
                UserModel user = UserModel.init(UserManager.getInstance());
                users.add(user);

                Intent gotoUserProfile = new Intent(this, UserProfileActivity.class);
                gotoUserProfile.putExtra("m_users", users);
                startActivity(gotoUserProfile);
            }
            break;
            case R.id.iv_camera: {    // profile setting
                Intent gotoImageSelect = new Intent(this, ImageSelectActivity.class);
                gotoImageSelect.putExtra("imageType", "Main");
                // All three image-picking paths share request code 1000; onActivityResult tells
                // them apart by the "imageType" extra returned with the result.
                startActivityForResult(gotoImageSelect, 1000);
            }
            break;
            case R.id.rly_tweet: {
                startActivity(new Intent(this, TweetChangeActivity.class));
            }
            break;
            case R.id.lly_like_count: {
                startActivity(new Intent(this, ExchangePointActivity.class));
            }
            break;
            case R.id.lly_point_count: {
                startActivity(new Intent(this, PurchasePointActivity.class));
            }
            break;
            case R.id.lly_status: {
                startActivity(new Intent(this, MemStatusActivity.class));
            }
            break;
            case R.id.tv_introduce: {
                startActivity(new Intent(this, IntroduceChangeActivity.class));
            }
            break;
            case R.id.tv_pairs_profile: {
                startActivity(new Intent(this, PairsProfileActivity.class));
            }
            break;
            case R.id.tv_detail_profile: {
                Intent gotoPairsProfile = new Intent(this, PairsProfileActivity.class);
                // Opens the same screen as tv_pairs_profile but adds the "detail" extra set to
                // true.
                gotoPairsProfile.putExtra("detail", true);
                startActivity(gotoPairsProfile);
            }
            break;
            case R.id.tv_show_all_community: {
                Intent gotoList = new Intent(this, CommunityListActivity.class);
                gotoList.putExtra("user", UserModel.init(UserManager.getInstance()));
                // The list screen gets the current member as "user" together with community_type
                // 5.
                gotoList.putExtra("community_type", 5);
                startActivity(gotoList);
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (parent == hlvPhoto) {
            // Position 0 is the placeholder tile, so it starts a new sub-photo upload rather than
            // opening the edit menu.
            if (position == 0) {
                Intent gotoImageSelect = new Intent(this, ImageSelectActivity.class);
                gotoImageSelect.putExtra("imageType", "Sub");
                startActivityForResult(gotoImageSelect, 1000);
            } else {
                // Menu order sets the item index: 0 replaces this sub photo, 1 swaps it with the
                // main photo, and any other index deletes it.
                showListAlert(null, new String[]{"サブ写真を編集する", "メイン写真と入れ替える", "サブ写真を削除する"}, new OnItemAlertClick() {
                    @Override
                    public void onClick(int item) {
                        if (item == 0) {
                            // The item is read when the menu choice is made, using the position
                            // captured at tap time.
                            replaceSubPhoto(m_photo_adapter.getItem(position).f_photo_id);
                        } else if (item == 1) {
                            replaceMainPhoto(m_photo_adapter.getItem(position).f_photo_id);
                        } else {
                            deletePhoto(m_photo_adapter.getItem(position).f_photo_id);
                        }
                    }
                });
            }
        } else if (parent == gvCommunity) {
            Intent gotoDetail = new Intent(this, CommunityDetailActivity.class);
            // The tapped CommunityModel is passed whole as the "community" extra.
            gotoDetail.putExtra("community", m_community_adapter.getItem(position));
            startActivity(gotoDetail);
        }
    }

    private void replaceMainPhoto(int photoID) {
        // The progress dialog is hidden in both the success and the fail callback.
        showProgress(null);

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");

                    if (retCode == 0) {
                        // The reply carries the new main photo and status, which are written to
                        // UserManager so other screens and the header see the swap.
                        UserManager.getInstance().f_photo = jsonObject.getJSONObject("retdata").getString("f_photo");
                        UserManager.getInstance().f_photo_status = jsonObject.getJSONObject("retdata").getInt("f_photo_status");
                        // The strip is rebuilt from retdata.list with the placeholder first, as in
                        // addVisit.
                        m_photo_adapter.clear();
                        m_photo_adapter.add(new PhotoModel());
                        JSONArray photoArr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                        for (int i = 0; i < photoArr.length(); i++)
                            m_photo_adapter.add(PhotoModel.decodeFromJSON(photoArr.getJSONObject(i)));
                        m_photo_adapter.notifyDataSetChanged();

                        // Repeats the header branch from initView using the just-updated status.
                        if (UserManager.getInstance().f_photo_status == 1) {
                            m_imageLoader.displayImage(Constant.SERVER_URL + UserManager.getInstance().f_photo, ivProfile, Constant.display_option);
                            ivProfile.setVisibility(View.VISIBLE);
                            ivProfile1.setVisibility(View.GONE);
                        } else {
                            ivProfile.setVisibility(View.GONE);
                            ivProfile1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(MyPageActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int n) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
            }
        });

        // Sends the member id and the chosen photo's id.
        httpRequestHelper.replaceMainPhoto(UserManager.getInstance().f_member_id, photoID);
    }

    private void replaceSubPhoto(int photoID) {
        // Replacing is a round trip through the picker; the "ReplaceSub" type and photo_id come
        // back in the result and drive the branch in onActivityResult.
        Intent gotoImageSelect = new Intent(this, ImageSelectActivity.class);
        gotoImageSelect.putExtra("imageType", "ReplaceSub");
        gotoImageSelect.putExtra("photo_id", photoID);
        startActivityForResult(gotoImageSelect, 1000);
    }

    private void deletePhoto(int photoID) {
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                hideProgress();
                try {
                    int retCode = jsonObject.getInt("retcode");
                    String retMsg = jsonObject.getString("retmsg");

                    if (retCode == 0) {
                        // Only the photo strip changes on delete; the main photo and header are
                        // left alone.
                        m_photo_adapter.clear();
                        m_photo_adapter.add(new PhotoModel());
                        JSONArray photoArr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                        for (int i = 0; i < photoArr.length(); i++)
                            m_photo_adapter.add(PhotoModel.decodeFromJSON(photoArr.getJSONObject(i)));
                        m_photo_adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MyPageActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int n) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jsonObject) {
                hideProgress();
            }
        });
        // Sends the member id and the id of the photo to remove.
        httpRequestHelper.deletePhoto(UserManager.getInstance().f_member_id, photoID);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results with other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                String filename = data.getStringExtra("filename");
                String imageType = data.getStringExtra("imageType");
                // photo_id defaults to 0 when the result has none, as with the "Main" and "Sub"
                // picks.
                int photoID = data.getIntExtra("photo_id", 0);

                // "Main" and "Sub" share one upload call; the type string is sent so the server
                // knows which slot the file fills.
                if (imageType.equals("Main") || imageType.equals("Sub")) {
                    showProgress(null);
                    HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
                    httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                            hideProgress();
                            try {
                                int retCode = jsonObject.getInt("retcode");
                                String retMsg = jsonObject.getString("retmsg");

                                if (retCode == 0) {
                                    // An upload can change the main photo, so the photo and status
                                    // are written back to UserManager and the header is redrawn
                                    // below.
                                    UserManager.getInstance().f_photo = jsonObject.getJSONObject("retdata").getString("f_photo");
                                    UserManager.getInstance().f_photo_status = jsonObject.getJSONObject("retdata").getInt("f_photo_status");
                                    m_photo_adapter.clear();
                                    m_photo_adapter.add(new PhotoModel());
                                    JSONArray photoArr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                                    for (int i = 0; i < photoArr.length(); i++)
                                        m_photo_adapter.add(PhotoModel.decodeFromJSON(photoArr.getJSONObject(i)));
                                    m_photo_adapter.notifyDataSetChanged();

                                    if (UserManager.getInstance().f_photo_status == 1) {
                                        m_imageLoader.displayImage(Constant.SERVER_URL + UserManager.getInstance().f_photo, ivProfile, Constant.display_option);
                                        ivProfile.setVisibility(View.VISIBLE);
                                        ivProfile1.setVisibility(View.GONE);
                                    } else {
                                        ivProfile.setVisibility(View.GONE);
                                        ivProfile1.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(MyPageActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public boolean onError(int n) {
                            return true;
                        }

                        @Override
                        public void onFailResponse(JSONObject jsonObject) {
                            hideProgress();
                        }
                    });

                    // Uploads the file named by the picker for this member under the returned
                    // image type.
                    httpRequestHelper.uploadPhoto(UserManager.getInstance().f_member_id, imageType, filename);
                } else if (imageType.equals("ReplaceSub")) {
                    showProgress(null);
                    HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
                    httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject jsonObject) throws JSONException {
                            hideProgress();
                            try {
                                int retCode = jsonObject.getInt("retcode");
                                String retMsg = jsonObject.getString("retmsg");

                                if (retCode == 0) {
                                    m_photo_adapter.clear();
                                    m_photo_adapter.add(new PhotoModel());
                                    JSONArray photoArr = jsonObject.getJSONObject("retdata").getJSONArray("list");
                                    for (int i = 0; i < photoArr.length(); i++)
                                        m_photo_adapter.add(PhotoModel.decodeFromJSON(photoArr.getJSONObject(i)));
                                    m_photo_adapter.notifyDataSetChanged();
                                } else
                                    Toast.makeText(MyPageActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public boolean onError(int n) {
                            return true;
                        }

                        @Override
                        public void onFailResponse(JSONObject jsonObject) {
                            hideProgress();
                        }
                    });

                    // Sends the member id, the id of the sub photo being replaced and the new file
                    // name.
                    httpRequestHelper.replaceSubPhoto(UserManager.getInstance().f_member_id, photoID, filename);
                }
            }
        }
    }
}
