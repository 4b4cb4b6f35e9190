/*
 * Shown when registration is refused. The top button and the back key both finish the screen with
 * RESULT_OK.
 */
package co.jp.bratedex.activity.login;

import android.os.Bundle;
import android.view.View;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;

public class RegistrationUnqualifiedActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_unqualified);

		initView();
	}

	private void initView() {
		findViewById(R.id.rly_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Leaving by either path reports RESULT_OK to the caller, the same as
		// RegistCompleteActivity does.
		setResult(RESULT_OK);

		finish();
	}
}
