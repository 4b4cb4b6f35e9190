/*
 * Static help screen that shows the community description layout, keeps no state and closes when
 * the back icon is tapped.
 */
package co.jp.bratedex.activity.main.community;

import android.os.Bundle;
import android.view.View;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;

/**
 * Explains what a community is and how to join or create one.
 */
public class CommunityDescriptionActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_description);
        // The back icon is the only view wired to onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
