/*
 * Renders the account menu: the profile picture, like count and point balance, plus rows that each
 * open another screen. initView only finds views and registers this fragment as their click
 * listener. The shown values are filled in onResume from the UserManager singleton, so they
 * refresh each time the fragment returns to the foreground. onClick maps each view id to a
 * destination: most rows start an activity directly, two open pages through
 * MainActivity.moveToWebView, and the settings and new-banner rows start for a result with request
 * codes 1000 and 4000. Because those are started from the activity, their results go to
 * MainActivity's onActivityResult and not to this fragment.
 */
package co.jp.bratedex.activity.main.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.other.ExchangePointActivity;
import co.jp.bratedex.activity.main.other.FavoriteActivity;
import co.jp.bratedex.activity.main.other.LikeFromMeActivity;
import co.jp.bratedex.activity.main.other.MemStatusActivity;
import co.jp.bratedex.activity.main.other.NewBannerActivity;
import co.jp.bratedex.activity.main.other.NoticeActivity;
import co.jp.bratedex.activity.main.other.PickUpActivity;
import co.jp.bratedex.activity.main.other.PurchasePointActivity;
import co.jp.bratedex.activity.main.other.SettingActivity;
import co.jp.bratedex.activity.main.other.VisitorActivity;
import co.jp.bratedex.activity.main.profile.MyPageActivity;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.UserManager;

public class OtherFragment extends Fragment implements View.OnClickListener {

    /**
     * Placeholder image shown when the user has no approved photo; onResume keeps exactly one of
     * it and ivProfile visible.
     */
    ImageView ivProfile1;
    /**
     * Round view that holds the user's own photo when f_photo_status is 1.
     */
    CircleImageView ivProfile;
    /**
     * Like count and point balance, both written as text in onResume.
     */
    TextView tvLike, tvPoint;

    /**
     * Host activity, set in onCreateView; it supplies the image loader and starts every
     * destination screen.
     */
    MainActivity m_mainAct;

    public OtherFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_other, container, false);
        m_mainAct = (MainActivity) getActivity();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        ivProfile = (CircleImageView) rootView.findViewById(R.id.iv_profile);
        ivProfile1 = (ImageView) rootView.findViewById(R.id.iv_profile1);
        tvLike = (TextView) rootView.findViewById(R.id.tv_like);
        tvPoint = (TextView) rootView.findViewById(R.id.tv_point);

        // Both profile images share one handler, so whichever is visible opens MyPageActivity.
        ivProfile.setOnClickListener(this);
        ivProfile1.setOnClickListener(this);

        // The menu rows below are not kept in fields; only their ids matter, and onClick switches
        // on them.
        rootView.findViewById(R.id.lly_exchange_point).setOnClickListener(this);
        rootView.findViewById(R.id.lly_purchase_point).setOnClickListener(this);
        rootView.findViewById(R.id.rly_visit).setOnClickListener(this);
        rootView.findViewById(R.id.rly_sent_like).setOnClickListener(this);
        rootView.findViewById(R.id.rly_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.rly_noti).setOnClickListener(this);
        rootView.findViewById(R.id.rly_pickup).setOnClickListener(this);
        rootView.findViewById(R.id.rly_status).setOnClickListener(this);
        rootView.findViewById(R.id.rly_help).setOnClickListener(this);
        rootView.findViewById(R.id.rly_setting).setOnClickListener(this);
        rootView.findViewById(R.id.iv_setting_banner).setOnClickListener(this);
        rootView.findViewById(R.id.lly_new_banner).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Status 1 loads the photo from the server base URL plus the stored path using the shared
        // display options; any other value hides the photo view and shows the placeholder.
        if(UserManager.getInstance().f_photo_status == 1) {
            // The image is fetched through MainActivity's image loader rather than decoded here.
            m_mainAct.m_imageLoader.displayImage(Constant.SERVER_URL + UserManager.getInstance().f_photo, ivProfile, Constant.display_option);
            ivProfile.setVisibility(View.VISIBLE);
            ivProfile1.setVisibility(View.GONE);
        }
        else {
            ivProfile.setVisibility(View.GONE);
            ivProfile1.setVisibility(View.VISIBLE);
        }

        // Appending "" turns the int counts into strings; passing a bare int to setText would be
        // read as a string resource id.
        tvLike.setText(UserManager.getInstance().f_my_like+"");
        tvPoint.setText(UserManager.getInstance().f_my_point+"");
    }

    @Override
    public void onClick(View view) {

        Intent intent;
        // Each case either starts an activity from m_mainAct or hands a title and address to
        // moveToWebView.
        switch (view.getId())
        {
            // Both profile ids fall through to the same case.
            case R.id.iv_profile:
            case R.id.iv_profile1:
                intent = new Intent(m_mainAct, MyPageActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.iv_setting_banner:
                // Opened by MainActivity's own web view helper with a fixed title and address
                // instead of an activity intent.
                m_mainAct.moveToWebView("konkatu", "http://www.matchapp.example/konkatu");
                break;
            case R.id.lly_exchange_point:
                intent = new Intent(m_mainAct, ExchangePointActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.lly_purchase_point:
                intent = new Intent(m_mainAct, PurchasePointActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.rly_visit:
                intent = new Intent(m_mainAct, VisitorActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.rly_sent_like:
                intent = new Intent(m_mainAct, LikeFromMeActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.rly_favorite:
                intent = new Intent(m_mainAct, FavoriteActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.rly_noti:
                intent = new Intent(m_mainAct, NoticeActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.rly_pickup:
                intent = new Intent(m_mainAct, PickUpActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.rly_status:
                intent = new Intent(m_mainAct, MemStatusActivity.class);
                m_mainAct.startActivity(intent);
                break;
            case R.id.rly_help:
                // The help page also goes through moveToWebView, with a Japanese title.
                m_mainAct.moveToWebView("ヘルプ", "http://www.matchapp.example:8080/help/");
                break;
            case R.id.rly_setting:
                intent = new Intent(m_mainAct, SettingActivity.class);
                // Request code 1000 identifies the settings result in
                // MainActivity.onActivityResult.
                m_mainAct.startActivityForResult(intent, 1000);
                break;
            case R.id.lly_new_banner:
                intent = new Intent(m_mainAct, NewBannerActivity.class);
                // Request code 4000 identifies the new-banner result, which is also delivered to
                // MainActivity.
                m_mainAct.startActivityForResult(intent, 4000);
                break;
        }
    }
}
