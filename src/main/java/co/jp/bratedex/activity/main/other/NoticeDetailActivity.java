/*
 * Shows one notice the caller passes as the serializable extra m_info, filling the title, date and
 * contents views once in initView; the back icon closes the screen.
 */
package co.jp.bratedex.activity.main.other;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.model.MainNoticeModel;

public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView tvTitle, tvDate, tvContents;
    MainNoticeModel m_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);

        // The extra is required: initView reads its fields directly, so a missing m_info stops the
        // screen from opening.
        m_info = (MainNoticeModel) getIntent().getSerializableExtra("m_info");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvContents = (TextView) findViewById(R.id.tv_contents);

        // The date is shown as the raw f_regdate string, without reformatting.
        tvTitle.setText(m_info.f_title);
        tvDate.setText(m_info.f_regdate);
        tvContents.setText(m_info.f_contents);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
