/*
 * Shows a set of banners and a matching menu, and returns the user's choice to the calling screen
 * as an integer "banner" extra from 1 to 6. Each banner image and its same-numbered menu row share
 * one case, so either tap sets RESULT_OK with that number and closes the screen. A navigation icon
 * toggles the menu popup, using the icon's selected state as the only record of whether the popup
 * is open.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;

public class NewBannerActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivNavi;
    LinearLayout llyPopUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_banner);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        ivNavi = (ImageView) findViewById(R.id.iv_navi);
        ivNavi.setOnClickListener(this);
        llyPopUp = (LinearLayout) findViewById(R.id.lly_popup);
        // Starting hidden matches the icon's initial unselected state, which the toggle in onClick
        // relies on to stay in step.
        llyPopUp.setVisibility(View.GONE);

        findViewById(R.id.iv_banner1).setOnClickListener(this);
        findViewById(R.id.iv_banner2).setOnClickListener(this);
        findViewById(R.id.iv_banner3).setOnClickListener(this);
        findViewById(R.id.iv_banner4).setOnClickListener(this);
        findViewById(R.id.iv_banner5).setOnClickListener(this);
        findViewById(R.id.iv_banner6).setOnClickListener(this);

        findViewById(R.id.lly_menu1).setOnClickListener(this);
        findViewById(R.id.lly_menu2).setOnClickListener(this);
        findViewById(R.id.lly_menu3).setOnClickListener(this);
        findViewById(R.id.lly_menu4).setOnClickListener(this);
        findViewById(R.id.lly_menu5).setOnClickListener(this);
        findViewById(R.id.lly_menu6).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without setting a result, so the caller gets a cancelled result and no
            // banner number.
            case R.id.iv_back:
                finish();
                break;

            // Banner 1 and menu row 1 give the same result; the caller reads the number from the
            // "banner" extra.
            case R.id.iv_banner1:
            case R.id.lly_menu1:
            {
                Intent intent = new Intent();
                intent.putExtra("banner", 1);
                setResult(RESULT_OK, intent);
                finish();
            }break;

            case R.id.iv_banner2:
            case R.id.lly_menu2:
            {
                Intent intent = new Intent();
                intent.putExtra("banner", 2);
                setResult(RESULT_OK, intent);
                finish();
            }break;

            case R.id.iv_banner3:
            case R.id.lly_menu3:
            {
                Intent intent = new Intent();
                intent.putExtra("banner", 3);
                setResult(RESULT_OK, intent);
                finish();
            }break;

            case R.id.iv_banner4:
            case R.id.lly_menu4:
            {
                Intent intent = new Intent();
                intent.putExtra("banner", 4);
                setResult(RESULT_OK, intent);
                finish();
            }break;

            case R.id.iv_banner5:
            case R.id.lly_menu5:
            {
                Intent intent = new Intent();
                intent.putExtra("banner", 5);
                setResult(RESULT_OK, intent);
                finish();
            }break;

            case R.id.iv_banner6:
            case R.id.lly_menu6:
            {
                Intent intent = new Intent();
                intent.putExtra("banner", 6);
                setResult(RESULT_OK, intent);
                finish();
            }break;

            // Flipping the selected state and then reading it back means the popup shows after an
            // odd number of taps and hides after an even number.
            case R.id.iv_navi:
                ivNavi.setSelected(!ivNavi.isSelected());
                llyPopUp.setVisibility(ivNavi.isSelected()?View.VISIBLE:View.GONE);
                break;
        }
    }
}
