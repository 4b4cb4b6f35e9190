/*
 * Shows one user's profile inside the UserProfileActivity that created it, filling both its own
 * views and header and like-button views that belong to that activity. When the view is built, it
 * fills the static parts from the UserModel: large photo, tweet, introduction, four groups of
 * label/value rows, a last-login bucket and the like count. Each time the page becomes visible, a
 * message to connectHandler refreshes the activity header and like button and calls addVisit.
 * addVisit records the visit on the server and fills the photo and community strips from the
 * response. Tapping a photo swaps the large image, and tapping a community or the "more" link
 * opens community screens.
 */
package co.jp.bratedex.activity.main.profile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.community.CommunityDetailActivity;
import co.jp.bratedex.activity.main.community.CommunityListActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.adapter.UserCommunityAdapter;
import co.jp.bratedex.adapter.UserPhotoAdapter;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.HorizontalListView;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.CommunityModel;
import co.jp.bratedex.model.PhotoModel;
import co.jp.bratedex.model.UserModel;
import co.jp.bratedex.network.HttpRequestHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the "more" link and as the item listener for both horizontal
 * lists; onItemClick tells the lists apart by comparing the AdapterView it receives.
 */
public class UserFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set only by newInstance and not saved to a Bundle, so a fragment the system recreates
     * through the no-argument constructor has both of these fields null; initView and
     * connectHandler dereference both.
     */
    UserModel m_user;
    UserProfileActivity m_Act;

    ImageView ivLargePhoto;
    TextView tvTweet;
    TextView tvIntroduce;

    TextView tvNickAgeLocation;
    TextView tvLogin;
    TextView tvLike;

    UserCommunityAdapter m_community_adapter;
    UserPhotoAdapter m_photo_adapter;

    HorizontalListView hlsvPhotoList;
    HorizontalListView hlsvCommunityList;

    LinearLayout llyDetail1, llyDetail2, llyDetail3, llyDetail4;
    ScrollView sv;

    /**
     * Scratch list reused for each of the four detail groups in setDetailInfo and cleared between
     * groups rather than allocated again.
     */
    ArrayList<ProfileDetail> m_detail = new ArrayList<>();


    /**
     * Use this instead of the constructor so that m_user and m_Act are in place before
     * onCreateView runs initView.
     */
    public static UserFragment newInstance(UserModel user, UserProfileActivity act) {
        UserFragment fragment = new UserFragment();
        fragment.m_user = user;
        fragment.m_Act = act;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user, container, false);
        initView(v);
        return v;
    }


    /**
     * Every time the page becomes visible, the refresh runs again, so addVisit posts a visit on
     * each show, not just the first. The refresh has to wait for the view, because initView
     * creates the adapters that addVisit fills.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            return;
        }
        if (getView() != null) {
            connectHandler.sendEmptyMessage(0);
        } else {
            // Wait until the view has been created before loading
            Thread loadHandler = new Thread() {
                @Override
                public void run() {
                    while (getView() == null) {
                        try {
                            // An interrupt does not end the wait: the exception is printed and
                            // polling continues until getView returns non-null.
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    connectHandler.sendEmptyMessage(0);
                }
            };
            loadHandler.start();
        }

    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructed the fragment. Messages sent from the polling thread are therefore processed
     * on that thread. Only what == 0 is acted on.
     */
    Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:

                    // Only status 1 loads the remote photo into the activity's small image. Any
                    // other value hides it and shows the alternate small image view instead.
                    if (m_user.f_photo_status == 1) {
                        ImageLoader.getInstance().displayImage(Constant.SERVER_URL + m_user.f_photo, m_Act.ivSmallPhoto, Constant.display_option);
                        m_Act.ivSmallPhoto.setVisibility(View.VISIBLE);
                        m_Act.ivSmallPhoto1.setVisibility(View.GONE);
                    } else {
                        m_Act.ivSmallPhoto.setVisibility(View.GONE);
                        m_Act.ivSmallPhoto1.setVisibility(View.VISIBLE);
                    }

                    // Same header format as initView, e.g. nickname "nick", age 28 and location
                    // "loc" give "nick 28歳 loc".
                    m_Act.tvNickAgeLocation.setText(m_user.f_nickname + " " + m_user.f_age + "歳 " + m_user.f_location);

                    updateLikeButton();

                    addVisit();
                    break;
            }
        }

    };

    /**
     * Looks up every view before calling setDetailInfo, which writes into the four detail
     * containers and tvLogin. The adapters start empty and are filled later by addVisit.
     */
    private void initView(View v) {
        ivLargePhoto = v.findViewById(R.id.iv_large_photo);
        tvTweet = v.findViewById(R.id.tv_tweet);
        tvIntroduce = v.findViewById(R.id.tv_introduce);

        tvNickAgeLocation = v.findViewById(R.id.tv_nick_age_location);
        tvLogin = v.findViewById(R.id.tv_login);
        tvLike = v.findViewById(R.id.tv_like);

        hlsvPhotoList = v.findViewById(R.id.hlvPhotoList);
        hlsvCommunityList = v.findViewById(R.id.hlvCommunityList);

        llyDetail1 = v.findViewById(R.id.lly_detail1);
        llyDetail2 = v.findViewById(R.id.lly_detail2);
        llyDetail3 = v.findViewById(R.id.lly_detail3);
        llyDetail4 = v.findViewById(R.id.lly_detail4);
        sv = v.findViewById(R.id.scrollView);

        v.findViewById(R.id.tv_community_more).setOnClickListener(this);


        // Status 1 shows the server photo cropped to fill. Any other status shows the local
        // placeholder drawable fitted inside the view.
        if (m_user.f_photo_status == 1) {
            ivLargePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(Constant.SERVER_URL + m_user.f_photo, ivLargePhoto, Constant.display_option);
        } else {
            ivLargePhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivLargePhoto.setImageResource(R.drawable.img_under_examination_sub);
        }
        tvTweet.setText(m_user.f_tweet);
        tvIntroduce.setText(m_user.f_introduce);

        tvNickAgeLocation.setText(m_user.f_nickname + " " + m_user.f_age + "歳 " + m_user.f_location);

        m_photo_adapter = new UserPhotoAdapter(m_Act, new ArrayList<PhotoModel>());
        hlsvPhotoList.setAdapter(m_photo_adapter);
        hlsvPhotoList.setOnItemClickListener(this);


        m_community_adapter = new UserCommunityAdapter(m_Act, new ArrayList<CommunityModel>());
        hlsvCommunityList.setAdapter(m_community_adapter);
        hlsvCommunityList.setOnItemClickListener(this);

        setDetailInfo();
    }

    /**
     * Builds four groups of rows from the same item layout, one group per container. The first
     * group assumes m_detail is empty on entry; each later group clears it first.
     */
    private void setDetailInfo() {

        m_detail.add(new ProfileDetail("ニックネーム:", m_user.f_nickname));
        m_detail.add(new ProfileDetail("年齢:", m_user.f_age + "歳"));
        m_detail.add(new ProfileDetail("血液型:", m_user.f_blood));
        m_detail.add(new ProfileDetail("兄弟姉妹:", m_user.f_brother));
        m_detail.add(new ProfileDetail("国籍:", m_user.f_nationality));
        m_detail.add(new ProfileDetail("話せる言語:", m_user.f_language));
        m_detail.add(new ProfileDetail("居住地:", m_user.f_location));
        m_detail.add(new ProfileDetail("出身地:", m_user.f_birthplace));

        // Existing rows are removed first so that calling this again replaces the group instead of
        // appending a second copy.
        llyDetail1.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) m_Act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < m_detail.size(); i++) {
            // Inflating with the container as parent but attachToRoot false gives the row the
            // container's layout params; addView then attaches it.
            LinearLayout llyOne = (LinearLayout) inflater.inflate(R.layout.item_profile_detail, llyDetail1, false);
            TextView tvTitle, tvText;
            tvTitle = llyOne.findViewById(R.id.tv_title);
            tvText = llyOne.findViewById(R.id.tv_text);

            tvTitle.setText(m_detail.get(i).title);
            tvText.setText(m_detail.get(i).text);
            llyDetail1.addView(llyOne);
        }


        m_detail.clear();
        m_detail.add(new ProfileDetail("学歴:", m_user.f_education));
        m_detail.add(new ProfileDetail("職業:", m_user.f_job));
        m_detail.add(new ProfileDetail("年俸:", m_user.f_salary));
        // f_height_id is shown as it stands, with a "cm" suffix added.
        m_detail.add(new ProfileDetail("身長:", m_user.f_height_id + "cm"));
        m_detail.add(new ProfileDetail("体型:", m_user.f_body));

        llyDetail2.removeAllViews();
        for (int i = 0; i < m_detail.size(); i++) {
            LinearLayout llyOne = (LinearLayout) inflater.inflate(R.layout.item_profile_detail, llyDetail2, false);
            TextView tvTitle, tvText;
            tvTitle = llyOne.findViewById(R.id.tv_title);
            tvText = llyOne.findViewById(R.id.tv_text);

            tvTitle.setText(m_detail.get(i).title);
            tvText.setText(m_detail.get(i).text);
            llyDetail2.addView(llyOne);
        }


        m_detail.clear();
        m_detail.add(new ProfileDetail("結婚歴:", m_user.f_marriage));
        m_detail.add(new ProfileDetail("子どもの有無:", m_user.f_child));
        m_detail.add(new ProfileDetail("結婚に対する意思:", m_user.f_will_marry));
        m_detail.add(new ProfileDetail("子どもが欲しいか:", m_user.f_child_want));
        m_detail.add(new ProfileDetail("家事・育児:", m_user.f_child_grow));
        m_detail.add(new ProfileDetail("出会うまでの希望:", m_user.f_meeting_hope));
        m_detail.add(new ProfileDetail("初回デート費用:", m_user.f_dating_cost));

        llyDetail3.removeAllViews();
        for (int i = 0; i < m_detail.size(); i++) {
            LinearLayout llyOne = (LinearLayout) inflater.inflate(R.layout.item_profile_detail, llyDetail3, false);
            TextView tvTitle, tvText;
            tvTitle = llyOne.findViewById(R.id.tv_title);
            tvText = llyOne.findViewById(R.id.tv_text);

            tvTitle.setText(m_detail.get(i).title);
            tvText.setText(m_detail.get(i).text);
            llyDetail3.addView(llyOne);
        }

        m_detail.clear();
        m_detail.add(new ProfileDetail("性格・タイプ:", m_user.f_personality));
        m_detail.add(new ProfileDetail("社交性:", m_user.f_sociability));
        m_detail.add(new ProfileDetail("同居人:", m_user.f_together));
        m_detail.add(new ProfileDetail("休日:", m_user.f_holiday));
        m_detail.add(new ProfileDetail("お酒:", m_user.f_alcohol));
        m_detail.add(new ProfileDetail("タバコ:", m_user.f_smoke));
        m_detail.add(new ProfileDetail("好きなこと・趣味:", m_user.f_hobbies));


        llyDetail4.removeAllViews();
        for (int i = 0; i < m_detail.size(); i++) {
            LinearLayout llyOne = (LinearLayout) inflater.inflate(R.layout.item_profile_detail, llyDetail4, false);
            TextView tvTitle, tvText;
            tvTitle = llyOne.findViewById(R.id.tv_title);
            tvText = llyOne.findViewById(R.id.tv_text);

            tvTitle.setText(m_detail.get(i).title);
            tvText.setText(m_detail.get(i).text);
            llyDetail4.addView(llyOne);
        }

        try {
            // Parses the last-login text as "yyyy-MM-dd HH:mm:ss" and counts whole days to now.
            // Partial days are dropped, so 2 days 23 hours gives 2.
            long diff = getUnitBetweenDates(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m_user.f_logindate), new Date(), TimeUnit.DAYS);

            // Buckets by whole days: 45 gives "30日以内", 12 gives "10日以内", 5 gives "3日以内", and 2
            // gives "24時間以内". A value of 0 or 1, or a negative value from a future date, falls to
            // "ログイン中".
            if (diff > 30) {
                tvLogin.setText("30日以内");
            } else if (diff > 10) {
                tvLogin.setText("10日以内");
            } else if (diff > 3) {
                tvLogin.setText("3日以内");
            } else if (diff > 1) {
                tvLogin.setText("24時間以内");
            } else {
                tvLogin.setText("ログイン中");
            }

        } catch (ParseException e) {
            // An unparseable date shows the same text as the most recent bucket.
            e.printStackTrace();
            tvLogin.setText("ログイン中");
        }
        tvLike.setText(m_user.f_like_count + "いいね！");
    }

    /**
     * @param unit     DAYS：日にち, HOURS:時間
     * @return 相差多少
     */
    private long getUnitBetweenDates(Date oldDate, Date newDate, TimeUnit unit) {
        long timeDiff = newDate.getTime() - oldDate.getTime();
        return unit.convert(timeDiff, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the activity's like button from f_like_status. 0, 2 and 5 use the "off" background and
     * 1 and 6 use the "on" background; 5 also removes the icon. Any other value leaves the button
     * as it was.
     */
    public void updateLikeButton() {
        if (m_user.f_like_status == 0) {
            m_Act.rlyLike.setBackgroundResource(R.drawable.bg_user_like_off);
            m_Act.tvLike.setText("いいね!");
            m_Act.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_like_icon, 0, 0, 0);
        } else if (m_user.f_like_status == 2) {
            m_Act.rlyLike.setBackgroundResource(R.drawable.bg_user_like_off);
            m_Act.tvLike.setText("いいね!ありがとう");
            m_Act.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_thanks_icon, 0, 0, 0);
        } else if (m_user.f_like_status == 1) {
            m_Act.rlyLike.setBackgroundResource(R.drawable.bg_user_like_on);
            m_Act.tvLike.setText("みてね！");
            m_Act.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_look_icon, 0, 0, 0);
        } else if (m_user.f_like_status == 6) {
            m_Act.rlyLike.setBackgroundResource(R.drawable.bg_user_like_on);
            m_Act.tvLike.setText("みてね！送信済み");
            m_Act.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_look_icon, 0, 0, 0);
        } else if (m_user.f_like_status == 5) {
            m_Act.rlyLike.setBackgroundResource(R.drawable.bg_user_like_off);
            m_Act.tvLike.setText("メッセージを送る");
            m_Act.tvLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The two checks below only ever hide views and never make them visible again. The button
        // stays hidden when the screen was opened from chat, or when the profile is the signed-in
        // member's own, which also hides the menu.
        if (m_Act.bFromChat) {
            m_Act.rlyLike.setVisibility(View.GONE);
        }

        if (m_user.f_member_id == UserManager.getInstance().f_member_id) {
            m_Act.rlyLike.setVisibility(View.GONE);
            m_Act.ivMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress indicator, registers the response listener on the shared
     * HttpRequestHelper singleton, then sends the visit from the signed-in member to this user.
     * The init call must come before addVisit so the response reaches this listener. Every
     * listener path hides the progress indicator.
     */
    public void addVisit() {
        m_Act.showProgress(null);
        HttpRequestHelper instance = HttpRequestHelper.getInstance();
        instance.init(m_Act, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                m_Act.hideProgress();
                JSONObject retData;
                try {
                    int retcode = response.getInt("retcode");
                    String retmsg = response.getString("retmsg");
                    // A retcode of 0 means success. Any other code shows the server's retmsg as a
                    // toast and leaves both strips unchanged.
                    if (retcode == 0) {
                        retData = response.getJSONObject("retdata");
                        // The favorite flag is stored on the model but is not displayed anywhere
                        // in this fragment.
                        m_user.f_favorite = retData.getInt("favorite");

                        m_photo_adapter.clear();
                        // The user's main photo is built locally and added first, so position 0 of
                        // the photo strip is always the profile photo and the server's photos
                        // follow it in order.
                        m_photo_adapter.add(PhotoModel.init(0, m_user.f_photo, m_user.f_photo_status, m_user.f_member_id, true));
                        JSONArray photoArr = response.getJSONObject("retdata").getJSONArray("photo");
                        for (int i = 0; i < photoArr.length(); i++) {
                            m_photo_adapter.add(PhotoModel.decodeFromJSON(photoArr.getJSONObject(i)));
                        }
                        m_photo_adapter.notifyDataSetChanged();

                        // Communities are fully replaced by the server list. An empty array leaves
                        // the strip empty.
                        m_community_adapter.clear();

                        JSONArray roomArr = response.getJSONObject("retdata").getJSONArray("community");
                        for (int i = 0; i < roomArr.length(); i++) {
                            m_community_adapter.add(CommunityModel.decodeFromJSON(roomArr.getJSONObject(i)));
                        }
                        m_community_adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(m_Act, retmsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                m_Act.hideProgress();
            }

            // Returning true reports the error as handled. No message is shown; the progress
            // indicator is hidden.
            @Override
            public boolean onError(int errorCode) {
                m_Act.hideProgress();
                return true;
            }
        });
        instance.addVisit(UserManager.getInstance().f_member_id, m_user.f_member_id);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_community_more) {
            Intent startIntent = new Intent(m_Act, CommunityListActivity.class);
            startIntent.putExtra("user", m_user);
            startIntent.putExtra("community_type", 5);
            m_Act.startActivity(startIntent);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Clears the selection flag on every photo, then sets it on the tapped position, so at
        // most one photo is marked. The strip is then redrawn to show the change.
        if (adapterView == hlsvPhotoList) {
            for (int j = 0; j < m_photo_adapter.getCount(); j++) {
                m_photo_adapter.getItem(j)._selected = false;
            }
            m_photo_adapter.getItem(i)._selected = true;
            m_photo_adapter.notifyDataSetChanged();

            // Applies the same status-1 rule as initView, but to the tapped photo's own status and
            // path.
            if (m_photo_adapter.getItem(i).f_photo_status == 1) {
                ivLargePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageLoader.getInstance().displayImage(Constant.SERVER_URL + m_photo_adapter.getItem(i).f_photo, ivLargePhoto, Constant.display_option);
            } else {

                ivLargePhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivLargePhoto.setImageResource(R.drawable.img_under_examination_sub);
            }

        } else {
            // Any click not from the photo strip is treated as a community tap. The adapter item
            // at that position is passed as the "community" extra.
            Intent startIntent = new Intent(m_Act, CommunityDetailActivity.class);
            startIntent.putExtra("community", m_community_adapter.getItem(i));
            startActivity(startIntent);
        }
    }

    /**
     * Label/value pair for one profile row. The text may be whatever the model holds, and it is
     * passed to setText unchanged.
     */
    class ProfileDetail {
        String title;
        String text;

        public ProfileDetail(String title1, String text1) {
            this.title = title1;
            this.text = text1;
        }
    }
}
