/*
 * Shown at the end of registration. It shows the partner artwork chosen by the stored user's
 * gender and loads their profile photo from the server. The Start button and the back key both
 * return RESULT_OK and close the screen.
 */
package co.jp.bratedex.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.UserManager;

public class RegistCompleteActivity extends BaseActivity {
	ImageView ivPartner;

	CircleImageView ivProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_complete);

		initView();
	}

	private void initView() {
		ivPartner = (ImageView) findViewById(R.id.iv_partner);
		ivProfile = (CircleImageView) findViewById(R.id.iv_profile);

		// f_gender 1 gets the girls artwork; every other value gets the boys artwork.
		if (UserManager.getInstance().f_gender == 1) {
			ivPartner.setImageResource(R.drawable.tutorial_girls);
		} else {
			ivPartner.setImageResource(R.drawable.tutorial_boys);
		}

		// f_photo is a path relative to Constant.SERVER_URL, loaded through the BaseActivity image
		// loader.
		m_imageLoader.displayImage(Constant.SERVER_URL + UserManager.getInstance().f_photo, ivProfile, Constant.display_option);

		findViewById(R.id.rly_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Setting RESULT_OK before finishing tells the caller the step finished.
		setResult(RESULT_OK);

		finish();
	}
}
