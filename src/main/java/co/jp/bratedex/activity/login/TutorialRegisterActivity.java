/*
 * Collects and checks the profile a new user fills in before the next tutorial step, in one of two
 * modes picked from the launching intent's extras. A user id that arrives with an empty password
 * means a Facebook sign-up: the id, password, confirm and gender rows are hidden, and the nickname
 * and photo are prefilled; otherwise the user types an email id and a password twice. On start the
 * screen fetches the country list and then the city list, and the location dialog picks from these
 * by index. Tapping Next runs the checks in a fixed order and stops at the first failure with a
 * toast. When all pass, it saves any photo as a PNG and starts TutorialInfoActivity with the
 * collected values; when that returns RESULT_OK, this screen passes RESULT_OK on to its caller and
 * finishes.
 */
package co.jp.bratedex.activity.login;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;
import co.jp.bratedex.activity.dialog.SelectLocationDialog;
import co.jp.bratedex.common.CircleImageView;
import co.jp.bratedex.common.Util;
import co.jp.bratedex.model.CityModel;
import co.jp.bratedex.model.CountryModel;
import co.jp.bratedex.network.HttpRequestHelper;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialRegisterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Values from the launching intent. In normal-register mode, onClick overwrites str_userid,
     * str_useremail, str_password and str_gender before passing them on.
     */
    String str_userid = "";
    String str_password = "";
    String str_userphoto = "";
    String str_birthday = "";
    String str_gender = "";
    String str_username = "";
    String str_useremail = "";
    String str_relationship = "";
    int min_age = 0;
    int friends_count = 0;
    /**
     * Indexes into m_arrCountry and m_arrCity from the location dialog, or -1 when nothing is
     * picked. They are list positions, not the ids sent onward; onClick derives those ids from
     * them.
     */
    int country_id = -1;
    int city_id = -1;

    /**
     * Set only when the Facebook photo finishes loading. It stays null in normal mode, so no file
     * is saved there.
     */
    Bitmap m_bProfile = null;
    ArrayList<CountryModel> m_arrCountry    = new ArrayList<>();
    ArrayList<CityModel>    m_arrCity       = new ArrayList<>();

    CircleImageView ivProfile;
    EditText edtNick;
    TextView tvBirthday;
    CheckBox cbAgree;
    TextView tvNext;

    TextView tvLocation;
    RadioButton rbMale, rbFemale;
    EditText edtId;             // for normal register
    EditText edtPassword;       // for normal register
    EditText edtConfirm;        // for normal register

    /**
     * Keeps the last picked birthday so the date dialog reopens on it. Before any pick it holds
     * the current date.
     */
    Calendar myCalendar = Calendar.getInstance();
    boolean isFacebook = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_register);
        // getStringExtra gives null for a missing extra, and initView calls isEmpty on str_userid
        // and str_password, so the caller has to supply both.
        str_userid = getIntent().getStringExtra("str_userid");
        str_password = getIntent().getStringExtra("str_password");
        str_userphoto = getIntent().getStringExtra("str_userphoto");
        str_birthday = getIntent().getStringExtra("str_birthday");
        str_gender = getIntent().getStringExtra("str_gender");
        str_username = getIntent().getStringExtra("str_username");
        str_useremail = getIntent().getStringExtra("str_useremail");
        str_relationship = getIntent().getStringExtra("str_relationship");
        // Both default to 0 when absent. Only friends_count is forwarded on Next.
        min_age = getIntent().getIntExtra("min_age", 0);
        friends_count = getIntent().getIntExtra("friends_count", 0);

        // Must run after the extras are read, because initView branches on str_userid and
        // str_password.
        initView();
    }

    private void initView() {
        ivProfile = findViewById(R.id.iv_profile);
        edtNick = findViewById(R.id.edt_nick);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvBirthday.setOnClickListener(this);
        cbAgree = findViewById(R.id.cb_agree);
        tvNext = findViewById(R.id.tv_next);
        tvLocation = findViewById(R.id.tv_location);
        rbMale = findViewById(R.id.rb_male);
        rbFemale = findViewById(R.id.rb_female);
        rbMale.setOnClickListener(this);
        rbFemale.setOnClickListener(this);
        edtPassword = findViewById(R.id.edt_password);
        edtConfirm = findViewById(R.id.edt_confirm);
        edtId = findViewById(R.id.edt_id);

        // A non-empty id with an empty password selects Facebook mode. Any other combination, such
        // as an empty id, selects normal registration.
        if (!str_userid.isEmpty() && str_password.isEmpty()) {      // login with facebook
            findViewById(R.id.lly_id).setVisibility(View.GONE);
            findViewById(R.id.lly_password).setVisibility(View.GONE);
            findViewById(R.id.lly_confirm).setVisibility(View.GONE);
            findViewById(R.id.lly_gender).setVisibility(View.GONE);

            isFacebook = true;
            edtNick.setText(str_username);
            // The photo loads asynchronously. m_bProfile is set only in the completion callback,
            // so a Next tap before loading ends saves no photo.
            m_imageLoader.loadImage(str_userphoto, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    m_bProfile = loadedImage;
                    ivProfile.setImageBitmap(m_bProfile);
                }
            });
        } else {
            isFacebook = false;
            // Normal mode drops any incoming password; the value typed in edtPassword replaces it
            // on Next. The incoming id only prefills the email box.
            str_password = "";
            edtId.setText(str_userid);

        }


        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.tv_location).setOnClickListener(this);
        findViewById(R.id.cb_agree).setOnClickListener(this);
        tvNext.setSelected(true);

        // Each nickname edit calls checkValues, as do a location pick and a tap on the agree box.
        edtNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts the country-then-city fetch chain that fills the lists used by the location
        // dialog.
        getCountry();
    }

    private void getCountry() {
        // The progress indicator is hidden on both the success and the fail callback. On a
        // successful country load it is shown again by getJapanCity.
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // The shared helper instance gets this listener through init before the request is issued,
        // so init must come before getCountry.
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {

            @Override
            public void onSuccessResponse(final JSONObject jo) throws JSONException {
                hideProgress();
                try {
                    int retcode = jo.getInt("retcode");
                    String retmsg = jo.getString("retmsg");

                    // retcode 0 means success. The items are read from retdata.array, and the list
                    // is cleared first so a repeat fetch does not append duplicates.
                    if (retcode == 0) {
                        m_arrCountry.clear();
                        JSONArray ja_array = jo.getJSONObject("retdata").getJSONArray("array");
                        for (int i=0; i<ja_array.length(); i++) {
                            m_arrCountry.add(CountryModel.decodeFromJSON(ja_array.getJSONObject(i)));
                        }
                        // The city request is made only after a country response with retcode 0. A
                        // non-zero retcode shows retmsg and ends the chain with an empty city
                        // list.
                        getJapanCity();
                    } else {
                        Toast.makeText(TutorialRegisterActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse error partway through leaves m_arrCountry holding only the items
                    // decoded before it, and the city fetch is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int statusCode) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jo) {
                hideProgress();
            }
        });
        httpRequestHelper.getCountry();
    }

    private void getJapanCity() {
        showProgress(null);
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {

            @Override
            public void onSuccessResponse(final JSONObject jo) throws JSONException {
                hideProgress();
                try {
                    int retcode = jo.getInt("retcode");
                    String retmsg = jo.getString("retmsg");

                    if (retcode == 0) {
                        // Same response shape as the country request: the list is cleared, then
                        // filled from retdata.array.
                        m_arrCity.clear();
                        JSONArray ja_array = jo.getJSONObject("retdata").getJSONArray("array");
                        for (int i=0; i<ja_array.length(); i++) {
                            m_arrCity.add(CityModel.decodeFromJSON(ja_array.getJSONObject(i)));
                        }
                    } else {
                        Toast.makeText(TutorialRegisterActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(int statusCode) {
                return true;
            }

            @Override
            public void onFailResponse(JSONObject jo) {
                hideProgress();
            }
        });
        httpRequestHelper.getJapanCity();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in initView routes here by its id.
        switch (v.getId()) {
            case R.id.rb_male : {
                // Sets both buttons explicitly so that after any tap exactly the tapped one is
                // checked.
                rbMale.setChecked(true);
                rbFemale.setChecked(false);
                break;
            }
            case R.id.rb_female : {
                rbMale.setChecked(false);
                rbFemale.setChecked(true);
                break;
            }
            case R.id.tv_next : {
                // Only normal registration asks for an email id and a password. In Facebook mode
                // these come from the intent unchanged.
                if (isFacebook == false) {
                    // The email must be non-empty and pass Util.isValideEmail. On success the
                    // typed text becomes both the user id and the email.
                    if (edtId.getText().toString().isEmpty()) {
                        Toast.makeText(this, "メールを入力してください。", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!Util.isValideEmail(edtId.getText().toString())) {
                        Toast.makeText(this, "メール形式ではありません。", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        str_userid = edtId.getText().toString();
                        str_useremail = str_userid;
                    }
                    // The checks run in order: both boxes filled, then equal, then at least 8
                    // characters. For example, "abc1234" typed twice passes the first two checks
                    // but fails the length check.
                    if (edtPassword.getText().toString().isEmpty() || edtConfirm.getText().toString().isEmpty()) {
                        Toast.makeText(this, "暗証番号をご入力ください。", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!edtPassword.getText().toString().equals(edtConfirm.getText().toString())) {
                        Toast.makeText(this, "暗証番号を確認してください。", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (edtPassword.getText().toString().length() < 8) {
                        Toast.makeText(this, "パスワードは最小8桁です。", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        str_password = edtPassword.getText().toString();
                    }
                }

                // Nickname length must be 2 to 20 characters inclusive: "A" fails, "AB" passes,
                // and 21 characters fail.
                if (edtNick.getText().toString().length() < 2 || edtNick.getText().toString().length() > 20) {
                    Toast.makeText(this, "ニックネームは\n2~20文字で入力してください", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The check passes if either a country or a city is picked; only both still -1
                // fails.
                if (country_id == -1 && city_id == -1) {
                    Toast.makeText(this, "居住地を\n選択してください", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (str_birthday.isEmpty()) {
                    Toast.makeText(this, "生年月日\n選択してください", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A birthday must have been picked, and Util.getAge must give at least 18 for it.
                if (Util.getAge(str_birthday) < 18) {
                    Toast.makeText(this, "18歳以上の成人だけが使用可能です。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Gender is asked only in normal mode. Facebook mode forwards the str_gender
                // received in the intent.
                if (isFacebook == false) {
                    if (!rbMale.isChecked() && !rbFemale.isChecked()) {
                        Toast.makeText(this, "性別をお選びください。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    str_gender = rbMale.isChecked() ? "male" : "female" ;
                }
                // Agreement is checked last, so other errors are reported before it.
                if (!cbAgree.isChecked()) {
                    Toast.makeText(this, "同意にチェックが\nされていません", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stays "" when there is no bitmap, so the next screen receives an empty photo
                // path.
                String str_profile = "";
                if (m_bProfile != null) {
                    str_profile = saveToInternalStorage(m_bProfile);
                }

                Intent returnIntent = new Intent(this, TutorialInfoActivity.class);
                returnIntent.putExtra("str_userid", str_userid);
                returnIntent.putExtra("str_userphoto", str_profile);
                returnIntent.putExtra("str_birthday", str_birthday);
                returnIntent.putExtra("str_gender", str_gender);
                returnIntent.putExtra("str_username", edtNick.getText().toString());
                returnIntent.putExtra("str_useremail", str_useremail);
                returnIntent.putExtra("friends_count", friends_count);
                // Ids are derived from the list indexes. No country gives 1 and country index 0
                // gives 2; no city gives 0 and city index 3 gives 4.
                returnIntent.putExtra("country_id", country_id == -1 ? 1 : country_id + 2);
                returnIntent.putExtra("city_id", city_id == -1 ? 0 : city_id + 1);
                returnIntent.putExtra("str_password", str_password);
                // Request code 1000 is matched in onActivityResult to finish this screen with
                // RESULT_OK.
                startActivityForResult(returnIntent, 1000);
                break;
            }
            case R.id.tv_location : {
                // The current indexes are passed in so the dialog can start from the previous
                // choice. Note that the callback takes city first, then country.
                SelectLocationDialog selectLocationDialog = new SelectLocationDialog(this, m_arrCountry, m_arrCity, country_id, city_id, new SelectLocationDialog.OnSelectLocation() {
                    @Override
                    public void select(int city_id, int country_id) {
                        // The label shows the city name when a city is picked, otherwise the
                        // country name. If both are -1 the label keeps its old text, but both
                        // fields are still reset to -1.
                        if (city_id != -1) {
                            tvLocation.setText(m_arrCity.get(city_id).f_city_name);
                        } else if (country_id != -1) {
                            tvLocation.setText(m_arrCountry.get(country_id).f_country_name);
                        }

                        TutorialRegisterActivity.this.city_id = city_id;
                        TutorialRegisterActivity.this.country_id = country_id;
                        checkValues();
                    }
                });
                selectLocationDialog.show();
                break;
            }
            case R.id.tv_birthday : {
                // Wraps this activity in the Holo light dialog theme, so the picker is built with
                // that style.
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
                new FixedHoloDatePickerDialog(ctw, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The picker's month is zero-based like Calendar.MONTH: year 1990,
                        // monthOfYear 4, day 9 sets May 9 and is stored with pattern yyyy-MM-dd.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        str_birthday = Util.convertDateStr(myCalendar.getTime(), "yyyy-MM-dd");
                        tvBirthday.setText(str_birthday);
                    }
                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            }
            case R.id.cb_agree : {
                checkValues();
                break;
            }
        }
    }

    /**
     * A date dialog that, only on API level 24, uses reflection to replace the DatePicker's
     * internal delegate with the spinner delegate, so spinners are shown instead of a calendar. On
     * every other level it is the plain DatePickerDialog built by super.
     */
    private static final class FixedHoloDatePickerDialog extends DatePickerDialog {

        private FixedHoloDatePickerDialog(Context ctx, OnDateSetListener callBack,
                                         int year, int monthOfYear, int dayOfMonth) {
            super(ctx, callBack, year, monthOfYear, dayOfMonth);

            if (Build.VERSION.SDK_INT != 24) {
                return;
            }
            // Any reflection failure, including a null field from findField, is swallowed, and the
            // dialog stays as super built it.
            try {
                Field f_mDatePicker = findField(DatePickerDialog.class, DatePicker.class, "mDatePicker");
                DatePicker datePicker = (DatePicker) f_mDatePicker.get(this);

                // The delegate type is nested inside DatePicker, so it is looked up by its binary
                // name with a '$'.
                Field f_mDelegate = findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
                Object datePickerDelegate = f_mDelegate.get(datePicker);
                Class clazz_DatePickerSpinnerDelegate = Class.forName("android.widget.DatePickerSpinnerDelegate");
                // No work is needed when the picker already uses the spinner delegate.
                if (datePickerDelegate.getClass() != clazz_DatePickerSpinnerDelegate) {
                    f_mDelegate.set(datePicker, null); // set mDelegate to null before setting it again
                    // Removes the views added by the old delegate, so only the new spinner
                    // delegate's views remain inside the picker.
                    datePicker.removeAllViews();

                    // Looks up the private five-argument constructor (picker, context, attribute
                    // set, default style attribute, default style resource). It is called with no
                    // attributes, the datePickerStyle attribute and style resource 0.
                    Constructor constructor_DatePickerSpinnerDelegate = clazz_DatePickerSpinnerDelegate.getDeclaredConstructor(
                            DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                    constructor_DatePickerSpinnerDelegate.setAccessible(true);

                    f_mDelegate.set(datePicker,
                            constructor_DatePickerSpinnerDelegate.newInstance(datePicker, ctx, null, android.R.attr.datePickerStyle, 0));
                    // The new delegate starts without the dialog's date or listener. init sets the
                    // starting date again and registers this dialog as the date-change listener.
                    datePicker.init(year, monthOfYear, dayOfMonth, this);
                    datePicker.setCalendarViewShown(false);
                    datePicker.setSpinnersShown(true);

                }
            } catch (Exception e) {
                // do nothing
            }
        }

        /**
         * Returns the field named expectedName from targetClass. If no field has that name, it
         * falls back to the first declared field whose type equals type. It returns null when
         * neither lookup matches, and each found field is made accessible.
         */
        private Field findField(Class targetClass, Class type, String expectedName) {
            try {
                Field field = targetClass.getDeclaredField(expectedName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) { // ignore
            }

            // search for it if it wasn't found under the expected ivar name
            for (Field searchField : targetClass.getDeclaredFields()) {
                if (searchField.getType() == type) {
                    searchField.setAccessible(true);
                    return searchField;
                }
            }
            return null;
        }
    }

    private String saveToInternalStorage(Bitmap bitmapImage){
        // The name is whole seconds since the epoch: 1700000000123 ms gives "1700000000.png". Two
        // saves within the same second use the same name, and the second overwrites the first.
        String fname = Long.valueOf(System.currentTimeMillis()/1000).toString() + ".png";
        // Writes to a Bratedex folder under the external storage root. mkdirs does nothing when
        // the folder already exists.
        File directory = new File(Environment.getExternalStorageDirectory() + "/Bratedex");
        directory.mkdirs();
        File file = new File(directory.toString(), fname);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed in finally, so it is closed on both the success and the
            // exception path. A close failure is only printed and does not change the returned
            // path.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A file that could not be written gives "" (no photo), as when none was chosen.
        return file.getAbsolutePath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on. Request 1000 passes success up to this screen's caller,
        // while request 2000 just finishes without setting a result.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 2000) {
                finish();
            }
        }
    }

    private void checkValues() {
    }

}
