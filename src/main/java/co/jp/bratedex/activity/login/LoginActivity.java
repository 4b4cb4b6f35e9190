/*
 * Login screen that signs a member in with an id and password, or through Facebook, and routes
 * them onward. On start it replays any saved credentials. member_login sends str_userid and
 * str_password and reads retcode from the reply. A verified existing member is stored, their
 * credentials are saved, and main opens. An unknown member clears the saved pair and goes to
 * registration with the profile fields collected so far. The result of the registration screen,
 * request 1000, decides whether main opens afterwards.
 */
package co.jp.bratedex.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.common.PrefHelper;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.network.HttpRequestHelper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	EditText edtId, edtPassword;

	CallbackManager callbackManager;

	/**
	 * Shared between the login paths and moveToRegist: whichever path ran last leaves its values
	 * here, and member_login and the registration extras read them.
	 */
	String str_userid = "", str_password = "";
	String str_userphoto = "";
	String str_birthday = "";
	String str_gender = "";
	String str_username = "";
	String str_useremail = "";
	String str_relationship = "";
	/**
	 * min_age keeps its previous value when Facebook returns no age_range; friends_count is only
	 * ever set to 10.
	 */
	int min_age = 0, friends_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		initView();
	}

	private void initView() {
		findViewById(R.id.rly_facebook).setOnClickListener(this);
		findViewById(R.id.tv_use).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);
		findViewById(R.id.rly_login).setOnClickListener(this);
		findViewById(R.id.rly_join).setOnClickListener(this);

		edtPassword = (EditText) findViewById(R.id.edt_password);
		edtId = (EditText) findViewById(R.id.edt_id);

		TextView tvForgot = (TextView) findViewById(R.id.tv_forgot);

		tvForgot.setPaintFlags(tvForgot.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

		tvForgot.setOnClickListener(this);

		procLogin();
	}

	/**
	 * initFacebook has to run first: it creates callbackManager and registers the button callback
	 * that the Facebook row and onActivityResult depend on.
	 */
	private void procLogin() {
		String fb_id = PrefHelper.getPrefValue("facebook_id");
		String password = PrefHelper.getPrefValue("password");

		initFacebook();

		// A non-empty saved id means an earlier login succeeded, because only the retcode 0 branch
		// stores it. For a Facebook login the saved password is the empty string.
		if (!fb_id.isEmpty()) {
			str_userid = fb_id;
			str_password = password;
			member_login();
		}
	}
	
	/**
	 * The listener is registered through init before the request is sent, so the reply is handled
	 * by the callbacks below. The progress indicator is hidden on both success and fail responses.
	 */
	private void member_login() {
		showProgress(null);

		HttpRequestHelper instance = HttpRequestHelper.getInstance();

		instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
			@Override
			public void onSuccessResponse(JSONObject response) throws JSONException {
				hideProgress();

				try {
					// retmsg is read but not used; getString still throws if the key is missing,
					// and that lands in the catch below as a parse-error toast.
					int retcode = response.getInt("retcode");
					response.getString("retmsg");

					if (retcode == 0) {     //existing
						JSONObject retdata = response.getJSONObject("retdata");
						JSONObject jsonUserInfo = retdata.getJSONObject("member");

						UserManager user = UserManager.decodeFromJSON(jsonUserInfo);

						// An unverified member gets a toast and stays on this screen. Their
						// credentials are not saved, so the next launch does not log in
						// automatically.
						if (user.f_verify == 0) {
							Toast.makeText(LoginActivity.this, "メールを確認して本人認証を完了してください。", Toast.LENGTH_SHORT).show();

							return;
						}

						UserManager.getInstance().setUser(user);

						// The key is "facebook_id", but it holds whatever str_userid is, an
						// email-style id included, so procLogin replays manual logins too.
						PrefHelper.setPrefValue("facebook_id", str_userid);
						PrefHelper.setPrefValue("password", str_password);

						moveToMain();
					} else {    //new
						PrefHelper.setPrefValue("facebook_id", "");
						PrefHelper.setPrefValue("password", "");

						moveToRegist();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					Toast.makeText(LoginActivity.this, R.string.data_parse_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailResponse(JSONObject response) {
				hideProgress();
			}

			@Override
			public boolean onError(int result) {
				return true;
			}
		});

		instance.member_login(str_userid, str_password);
	}

	/**
	 * Sends every collected profile field, plus the id and password, to the registration screen.
	 * Request code 1000 is the one onActivityResult checks.
	 */
	private void moveToRegist() {
		Intent intent = new Intent(this, TutorialRegisterActivity.class);

		intent.putExtra("str_userid", str_userid);
		intent.putExtra("str_userphoto", str_userphoto);
		intent.putExtra("str_birthday", str_birthday);
		intent.putExtra("str_gender", str_gender);
		intent.putExtra("str_username", str_username);
		intent.putExtra("str_useremail", str_useremail);
		intent.putExtra("str_relationship", str_relationship);
		intent.putExtra("min_age", min_age);
		intent.putExtra("friends_count", friends_count);
		intent.putExtra("str_password", str_password);

		startActivityForResult(intent, 1000);
	}

	private void moveToMain() {
		startActivity(new Intent(this, MainActivity.class));

		finish();
	}

	private void initFacebook() {
		callbackManager = CallbackManager.Factory.create();

		(( LoginButton ) findViewById( R.id.fb_login )).setReadPermissions( Arrays.asList(
				"public_profile", "email", "user_age_range", "user_gender") );

		(( LoginButton ) findViewById( R.id.fb_login )).registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess( LoginResult loginResult ) {
				// Asks Facebook for the fields listed below. The reply is copied into the shared
				// fields and then sent through the same member_login as a manual login, with an
				// empty password.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						// If the reply has no id, str_userid becomes "" and that empty id is sent
						// to member_login.
						str_userid = object.optString("id", "");
						str_password = "";
						str_userphoto = "http://graph.facebook.com/" + str_userid + "/picture?width=200&height=200";
						if (object.has("age_range")) {
							// For example, an age_range of {"min":21} sets min_age to 21. If
							// age_range is missing, the old value stays.
							min_age = object.optJSONObject("age_range").optInt("min", 0);
						}
						str_birthday = "";
						str_gender = object.optString("gender");
						friends_count = 10;
						str_relationship = "";
						str_username = object.optString("first_name") + " " + object.optString("last_name");
						str_useremail = object.optString("email");

						// The Facebook session is dropped at once; only the copied fields are used
						// from here on.
						LoginManager.getInstance().logOut();

						member_login();
					}
				});

				Bundle parameters = new Bundle();

				parameters.putString("fields", "id, first_name, last_name, email, age_range, gender");
				parameters.putString("locale", "en_US");

				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError( FacebookException exception ) {
				Toast.makeText( LoginActivity.this, "Login failed!125", Toast.LENGTH_SHORT ).show();
			}
		});
	}

	public void onClick(View v) {
		String strContent = "";
		String strName = "";
		switch (v.getId()) {
			case R.id.tv_privacy:
				strName = "プライバシーポリシー";
				strContent = "http://www.app.example/policy/";
				moveToWebView(strName, strContent);
				break;
			case R.id.tv_use:
				strName = "利用規約";
				strContent = "http://www.app.example/rule/";
				moveToWebView(strName, strContent);
				break;
			case R.id.rly_facebook:
				// Forwards the tap on the custom row to the hidden Facebook login button.
				findViewById(R.id.fb_login).performClick();
				break;
			case R.id.rly_login:
				// The checks run in order: empty id, empty password, then a password shorter than
				// 8 characters. "abc12345" passes, while "abc1234" is rejected.
				if (edtId.getText().toString().isEmpty()) {
					Toast.makeText(LoginActivity.this, "メールを入力してください。", Toast.LENGTH_SHORT).show();

					return;
				}
				if (edtPassword.getText().toString().isEmpty()) {
					Toast.makeText(LoginActivity.this, "暗証番号をご入力ください。", Toast.LENGTH_SHORT).show();

					return;
				}

				if (edtPassword.getText().toString().length() < 8) {
					Toast.makeText(LoginActivity.this, "パスワードは最小8桁です。", Toast.LENGTH_SHORT).show();

					return;
				}

				str_userid = edtId.getText().toString();
				str_password = edtPassword.getText().toString();

				member_login();
				break;
			case R.id.rly_join:
				// Clears the id and password, but any profile fields from an earlier Facebook
				// fetch stay and are passed on to registration.
				str_userid = "";
				str_password = "";

				moveToRegist();
				break;
			case R.id.tv_forgot:
				// The reset request needs the entered id, so an empty field stops it with a toast.
				if (edtId.getText().toString().isEmpty()) {
					Toast.makeText(LoginActivity.this, "メールを入力してください。", Toast.LENGTH_SHORT).show();

					return;
				}

				forgotPassword(edtId.getText().toString());
				break;
		}
	}

	private void forgotPassword(String email) {
		showProgress(null);

		HttpRequestHelper instance = HttpRequestHelper.getInstance();

		instance.init(this, new HttpRequestHelper.OnParseResponseListener() {
			@Override
			public void onSuccessResponse(JSONObject response) throws JSONException {
				hideProgress();

				try {
					int retcode = response.getInt("retcode");
					response.getString("retmsg");

					// retcode 0 means a new password was sent, and any other value means no
					// matching user. A parse failure is only logged, with no toast.
					if (retcode == 0) {     //success
						Toast.makeText(LoginActivity.this, "新しいパスワードがEメールに送信されました。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, "一致するユーザが見つかりませんでした。", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			@Override
			public void onFailResponse(JSONObject response) {
				hideProgress();
			}

			@Override
			public boolean onError(int result) {
				return true;
			}
		});

		instance.forgotPassword(email);
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		// only created when the Facebook login was set up
		if (callbackManager != null) {
			callbackManager.onActivityResult( requestCode, resultCode, data );
		}

		// Only a successful return from registration counts. If the member that registration left
		// in UserManager is still unverified, a toast is shown and the user stays here; otherwise
		// main opens.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				if (UserManager.getInstance().f_verify == 0) {
					Toast.makeText(LoginActivity.this, "メールを確認して本人認証を完了してください。", Toast.LENGTH_SHORT).show();

					return;
				}
				moveToMain();
			}
		}
	}
}
