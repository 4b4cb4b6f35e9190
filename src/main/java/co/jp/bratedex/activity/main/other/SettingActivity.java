/*
 * Works as a settings menu: onCreate inflates the layout, and initView sends the back arrow and
 * thirteen text rows to one onClick. That handler does one of four things. It finishes the screen,
 * starts another activity, passes a fixed title and page address to moveToWebView, or asks whether
 * to log out and returns a logout result to the caller.
 */
package co.jp.bratedex.activity.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;

/**
 * The activity itself is the click listener for every view registered in initView, so a new row
 * needs both a registration there and a matching case in onClick.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // initView must run after setContentView, because findViewById only searches the inflated
        // layout and would return null before it, failing on the setOnClickListener calls.
        initView();
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_bratedex).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.tv_notification).setOnClickListener(this);
        findViewById(R.id.tv_visit).setOnClickListener(this);
        findViewById(R.id.tv_point_log).setOnClickListener(this);
        findViewById(R.id.tv_faq).setOnClickListener(this);
        findViewById(R.id.tv_question).setOnClickListener(this);
        findViewById(R.id.tv_corp).setOnClickListener(this);
        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_legal).setOnClickListener(this);
        findViewById(R.id.tv_hide_user).setOnClickListener(this);
        findViewById(R.id.tv_block_user).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // An id with no case below is ignored; every view registered in initView has a case.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_block_user:
                // Sub-screens are opened with plain startActivity, so this menu stays underneath
                // and no result comes back from them.
                startActivity(new Intent(SettingActivity.this, BlockUserActivity.class));
                break;
            case R.id.tv_corp:
                // Each web-page row hands a fixed title and address to BaseActivity's
                // moveToWebView; only these two values differ between the rows.
                moveToWebView("会社概要", "http://www.site.example/company/");
                break;
            case R.id.tv_faq:
                moveToWebView("よくある質問", "http://www.site.example:8080/help/");
                break;
            case R.id.tv_hide_user:
                startActivity(new Intent(SettingActivity.this, HideUserActivity.class));
                break;
            case R.id.tv_legal:
                moveToWebView("特定商取引法に基づく表示", "http://www.site.example/deal/");
                break;
            case R.id.tv_logout:

                // Logout is not immediate: the listener passed here runs only once the
                // confirmation dialog calls it, and the other listener slot is null.
                showConfirmDialog(null, "ログアウトしますか？", "キャンセル", "ログアウト", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The "logout" extra set to true with RESULT_OK reaches the caller only if
                        // it started this screen for a result; finish then closes the menu.
                        Intent intent = new Intent();
                        intent.putExtra("logout", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                break;
            case R.id.tv_notification:
                startActivity(new Intent(SettingActivity.this, AlarmSetActivity.class));
                break;
            case R.id.tv_point_log:
                startActivity(new Intent(SettingActivity.this, PointHistoryActivity.class));
                break;
            case R.id.tv_privacy:
                moveToWebView("プライバシーポリシー", "http://www.site.example/policy/");
                break;
            case R.id.tv_question:
                startActivity(new Intent(SettingActivity.this, QuestionActivity.class));
                break;
            case R.id.tv_bratedex:
                moveToWebView("Sekaikoiとは", "http://www.site.example/");
                break;
            case R.id.tv_use:
                moveToWebView("利用規約", "http://www.site.example/rule/");
                break;
            case R.id.tv_visit:
                startActivity(new Intent(SettingActivity.this, FootPrintActivity.class));
                break;
        }

    }

}
