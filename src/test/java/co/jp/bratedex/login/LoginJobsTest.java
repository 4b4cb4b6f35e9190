/*
 * Drives the sign-up and login screens end to end under Robolectric, then checks the stored member
 * record through direct server posts. Most tests create their members through the server API and
 * launch the login screen through start, which clears any saved credentials first. Screens are
 * walked by clicking views and picking rows in list dialogs, and back hands each finished screen's
 * result to its parent by hand. The Facebook account is written to a system property, and
 * signOutOfFacebook clears it and destroys any initialised image loader after every test.
 */
package co.jp.bratedex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import co.jp.bratedex.AppTestBase;
import co.jp.bratedex.R;
import co.jp.bratedex.activity.common.WebViewActivity;
import co.jp.bratedex.activity.login.LoginActivity;
import co.jp.bratedex.activity.login.RegistCompleteActivity;
import co.jp.bratedex.activity.login.RegistrationUnqualifiedActivity;
import co.jp.bratedex.activity.login.TutorialInfoActivity;
import co.jp.bratedex.activity.login.TutorialRegisterActivity;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.common.PrefHelper;

public class LoginJobsTest extends AppTestBase {
    /**
     * Toast expected when an email member who has not yet opened the confirmation mail finishes
     * sign-up or tries to log in; several tests compare the latest toast against it.
     */
    static final String CONFIRM = "メールを確認して本人認証を完了してください。";

    @After
    public void signOutOfFacebook() {
        System.clearProperty("facebook.account");
        // ImageLoader is a process-wide singleton, so the custom downloader one test installs
        // would otherwise stay in place for later tests; destroy is only called when it was
        // initialised.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    @Test
    public void emailSignUpChecksEachFieldIsRefusedForATakenEmailThenAsksForConfirmation() throws Exception {
        // taken is already registered, so it passes every form check but the server refuses it at
        // registration and the unqualified screen opens; email is fresh, so the second attempt
        // succeeds.
        String taken = emailMember("password1"), email = unique("new") + "@example.com";
        LoginActivity login = start();
        click(login, R.id.rly_join);
        TutorialRegisterActivity reg = next(TutorialRegisterActivity.class);
        waitIdle();
        // Each next call taps the button with the form as it stands and expects exactly this
        // toast, so the steps below must follow the order in which the screen checks its fields.
        next(reg, "メールを入力してください。");
        type(reg, R.id.edt_id, "taro");
        next(reg, "メール形式ではありません。");
        type(reg, R.id.edt_id, taken);
        next(reg, "暗証番号をご入力ください。");
        type(reg, R.id.edt_password, "password1");
        type(reg, R.id.edt_confirm, "password2");
        next(reg, "暗証番号を確認してください。");
        type(reg, R.id.edt_password, "pass123");
        type(reg, R.id.edt_confirm, "pass123");
        next(reg, "パスワードは最小8桁です。");
        type(reg, R.id.edt_password, "password1");
        type(reg, R.id.edt_confirm, "password1");
        type(reg, R.id.edt_nick, "T");
        next(reg, "ニックネームは\n2~20文字で入力してください");
        type(reg, R.id.edt_nick, "Taro");
        next(reg, "居住地を\n選択してください");
        click(reg, R.id.tv_location);
        Dialog d = ShadowDialog.getLatestDialog();
        // Opens the Japan list and ticks row 2, which the server later stores as f_country_id 1
        // with f_city_id 3.
        click(d, R.id.rly_japan);
        row(d, 2);
        click(d, R.id.tv_set);
        assertEquals("岩手県", text(reg, R.id.tv_location));
        next(reg, "生年月日\n選択してください");
        // One day short of 18 years must be refused: minusYears(18) gives the 18th birthday, and
        // plusDays(1) moves it to tomorrow.
        birthday(reg, LocalDate.now().minusYears(18).plusDays(1));
        next(reg, "18歳以上の成人だけが使用可能です。");
        birthday(reg, LocalDate.of(1990, 4, 1));
        assertEquals("1990-04-01", text(reg, R.id.tv_birthday));
        next(reg, "性別をお選びください。");
        click(reg, R.id.rb_female);
        next(reg, "同意にチェックが\nされていません");
        click(reg, R.id.cb_agree);

        // info fills the second step and registers, and the server refuses the already-registered
        // address.
        TutorialInfoActivity info = info(reg);
        RegistrationUnqualifiedActivity no = next(RegistrationUnqualifiedActivity.class);
        click(no, R.id.rly_top);
        // Leaving the unqualified screen closes the second step but keeps the first, so the same
        // form can be retried with only the email changed.
        back(no, info);
        assertTrue(info.isFinishing() && !reg.isFinishing());

        // Every other field keeps the value it was given above.
        type(reg, R.id.edt_id, email);
        info = info(reg);
        RegistCompleteActivity done = next(RegistCompleteActivity.class);
        // Unwinds from the complete screen to login one result at a time; login then shows the
        // confirmation toast instead of opening the main screen.
        click(done, R.id.rly_start);
        back(done, info);
        back(info, reg);
        back(reg, login);
        assertEquals(CONFIRM, ShadowToast.getTextOfLatestToast());

        // Reads the record back with the same credentials: unverified (f_verify 0), female stored
        // as 2, and the first height row picked by info stored as 135.
        JSONObject m = post("member_login", Map.of("facebook_id", email, "password", "password1")).getJSONObject("retdata").getJSONObject("member");
        assertEquals(0, m.getInt("f_verify"));
        assertEquals(2, m.getInt("f_gender"));
        assertEquals(1, m.getInt("f_country_id"));
        assertEquals(3, m.getInt("f_city_id"));
        assertEquals("1990-04-01", m.getString("f_birthday"));
        assertEquals(135, m.getInt("f_height_id"));

        // The confirmation link from the captured mail must answer HTTP 200; only after that do
        // the same credentials reach the main screen.
        assertEquals(200, open(mailLink("[mail to " + email + "] 本人確認")));
        logIn(login, email, "password1");
        next(MainActivity.class);
    }

    @Test
    public void emailLoginChecksTheFormRefusesUnconfirmedSendsWrongPasswordsToRegistrationAndLogsInAgainAtTheNextStart() throws Exception {
        String email = emailMember("password1");
        LoginActivity login = start();
        // The login form checks an empty email, then an empty password, then a password shorter
        // than 8 characters, in that order.
        login(login, "メールを入力してください。");
        type(login, R.id.edt_id, email);
        login(login, "暗証番号をご入力ください。");
        type(login, R.id.edt_password, "pass123");
        login(login, "パスワードは最小8桁です。");

        logIn(login, email, "password1");
        waitIdle();
        assertEquals(CONFIRM, ShadowToast.getTextOfLatestToast());
        // An unconfirmed member gets the toast and no screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A wrong password goes to registration with the email prefilled, the password fields
        // shown and the saved facebook_id cleared.
        logIn(login, email, "password2");
        TutorialRegisterActivity reg = next(TutorialRegisterActivity.class);
        assertEquals(email, text(reg, R.id.edt_id));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.lly_password).getVisibility());
        assertEquals("", PrefHelper.getPrefValue("facebook_id"));

        open(mailLink("[mail to " + email + "] 本人確認"));
        logIn(login, email, "password1");
        next(MainActivity.class);
        assertTrue(login.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        takeNext("member_login", ex -> ex.close());                    // a dropped request is tried again within seconds
        long before = SystemClock.uptimeMillis();
        // Launching without start keeps the credentials saved by the successful login, so the
        // screen logs in on its own.
        launch(LoginActivity.class);
        next(MainActivity.class);
        // Reaching the main screen within 10 000 ms of uptime holds only if the member_login
        // request closed by takeNext is sent again quickly.
        assertTrue(SystemClock.uptimeMillis() - before < 10_000);
    }

    @Test
    public void facebookSignUpTakesNicknamePhotoAndGenderFromTheAccountAndNeedsNoConfirmation() throws Exception {
        String id = unique("fb");
        facebook(id, "Hanako", "female");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 200x200 PNG that is served as the account's profile picture.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // Facebook's picture address answered here, as the app's own image loader fetches it
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .imageDownloader(new BaseImageDownloader(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
                        // Only the account's picture path gets the PNG; every other URI goes
                        // through the normal network download.
                        return uri.startsWith("http://graph.facebook.com/" + id + "/picture") ? new ByteArrayInputStream(png.toByteArray())
                                : super.getStreamFromNetwork(uri, extra);
                    }
                }).build());
        LoginActivity login = start();
        click(login, R.id.rly_facebook);
        TutorialRegisterActivity reg = next(TutorialRegisterActivity.class);
        // The picture is loaded asynchronously, so the test waits until the profile view has a
        // drawable.
        waitUntil(() -> ((ImageView) reg.findViewById(R.id.iv_profile)).getDrawable() != null);
        // Signing up with Facebook hides the id, password, confirm and gender rows, because those
        // values come from the account.
        for (int lly : new int[]{R.id.lly_id, R.id.lly_password, R.id.lly_confirm, R.id.lly_gender})
            assertEquals(View.GONE, reg.findViewById(lly).getVisibility());
        // The nickname is built from the account's first and last names joined by a space.
        assertEquals("Hanako Sato", text(reg, R.id.edt_nick));
        // A progress dialog may still be showing; waiting for it to close makes the latest dialog
        // after the tap the location dialog.
        waitIdle();
        click(reg, R.id.tv_location);
        Dialog d = ShadowDialog.getLatestDialog();
        // Opens the other-countries list; row 1 is shown as the country and stored as f_country_id
        // 3 with f_city_id 0.
        click(d, R.id.rly_other);
        row(d, 1);
        click(d, R.id.tv_set);
        assertEquals("イギリス", text(reg, R.id.tv_location));
        birthday(reg, LocalDate.of(1995, 7, 7));
        click(reg, R.id.cb_agree);

        TutorialInfoActivity info = info(reg);
        RegistCompleteActivity done = next(RegistCompleteActivity.class);
        click(done, R.id.rly_start);
        back(done, info);
        back(info, reg);
        back(reg, login);
        // Unlike email sign-up, there is no confirmation toast: the main screen opens straight
        // away.
        next(MainActivity.class);

        // Facebook members log in with their id and an empty password.
        JSONObject m = post("member_login", Map.of("facebook_id", id, "password", "")).getJSONObject("retdata").getJSONObject("member");
        assertEquals("Hanako Sato", m.getString("f_nickname"));
        assertEquals(2, m.getInt("f_gender"));
        assertEquals(3, m.getInt("f_country_id"));
        assertEquals(0, m.getInt("f_city_id"));
        // Marked verified without any mail, and the downloaded picture is stored as the member's
        // photo.
        assertEquals(1, m.getInt("f_verify"));
        assertEquals(1, m.getInt("f_photo_status"));
        assertEquals(200, open(server + m.getString("f_photo")));
    }

    @Test
    public void facebookButtonLogsARegisteredAccountInAfterAFailedAutoLogin() throws Exception {
        String email = emailMember("password1");
        // Saved credentials of an unconfirmed member make the launch's automatic login fail with
        // the confirmation toast.
        PrefHelper.setPrefValue("facebook_id", email);
        PrefHelper.setPrefValue("password", "password1");
        LoginActivity login = launch(LoginActivity.class);
        waitIdle();
        assertEquals(CONFIRM, ShadowToast.getTextOfLatestToast());

        // The Facebook button must still work after that failure, for an account already
        // registered through Facebook.
        facebook(facebookMember("Jiro", 1).getString("f_facebook_id"), "Jiro", "male");
        click(login, R.id.rly_facebook);
        next(MainActivity.class);
    }

    @Test
    public void forgotPasswordAsksForTheEmailTellsUnknownOnesAndSendsANewPasswordThatWorks() throws Exception {
        String email = emailMember("password1");
        // The member is confirmed first, so the forgot-password flow is tested on an active
        // account.
        open(mailLink("[mail to " + email + "] 本人確認"));
        LoginActivity login = start();
        click(login, R.id.tv_forgot);
        // With an empty email field, tapping forgot asks for the email and sends no request.
        assertEquals("メールを入力してください。", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_id, unique("nobody") + "@example.com");
        click(login, R.id.tv_forgot);
        waitIdle();
        assertEquals("一致するユーザが見つかりませんでした。", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_id, email);
        click(login, R.id.tv_forgot);
        waitIdle();
        assertEquals("新しいパスワードがEメールに送信されました。", ShadowToast.getTextOfLatestToast());

        // Pulls the new password out of the captured mail text; Pattern.quote escapes the brackets
        // in the prefix, and (\S+) takes characters up to the first whitespace.
        Matcher m = Pattern.compile(Pattern.quote("[mail to " + email + "] 新しいパスワード: ") + "(\\S+)").matcher(mails.toString(StandardCharsets.UTF_8));
        assertTrue(m.find());
        logIn(login, email, m.group(1));
        next(MainActivity.class);
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        LoginActivity login = start();
        click(login, R.id.tv_use);
        page("利用規約", "http://www.app.example/rule/");
        click(login, R.id.tv_privacy);
        page("プライバシーポリシー", "http://www.app.example/policy/");
    }

    /**
     * Checks that the next started screen is the web screen with this title and that its WebView
     * last loaded this URL.
     */
    private static void page(String title, String url) {
        WebViewActivity w = next(WebViewActivity.class);
        assertEquals(title, text(w, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.wv_view)).getLastLoadedUrl());
    }

    /**
     * Clears the saved credentials so the login screen does not log in by itself; tests that want
     * automatic login call launch directly.
     */
    private static LoginActivity start() {
        PrefHelper.setPrefValue("facebook_id", "");
        PrefHelper.setPrefValue("password", "");
        return launch(LoginActivity.class);
    }

    /** An email member as the sign-up screens register it (not yet confirmed); returns the email. */
    private static String emailMember(String password) throws Exception {
        String email = unique("m") + "@example.com";
        JSONObject r = post("member_regist", Map.of("facebook_id", email, "email", email, "password", password, "nickname", "Taro",
                "birthday", "1990-04-01", "gender", "1", "country_id", "1", "city_id", "13"));
        // Any retcode other than 0 fails the test here, before a screen is involved.
        assertEquals(0, r.getInt("retcode"));
        return email;
    }

    private static void facebook(String id, String firstName, String gender) throws Exception {
        // The last name is fixed, the email is built from the id, and age_range carries only a min
        // value.
        System.setProperty("facebook.account", new JSONObject().put("id", id).put("first_name", firstName).put("last_name", "Sato")
                .put("email", id + "@example.com").put("gender", gender).put("age_range", new JSONObject().put("min", 21)).toString());
    }

    /**
     * Fills both fields and taps login; login, by contrast, taps with the form as it is and checks
     * the toast.
     */
    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.edt_id, email);
        type(login, R.id.edt_password, password);
        click(login, R.id.rly_login);
    }

    private static void login(LoginActivity login, String toast) {
        click(login, R.id.rly_login);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void next(TutorialRegisterActivity reg, String toast) {
        click(reg, R.id.tv_next);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Goes on from the first step and fills the second one with each list's first row, then registers. */
    private static TutorialInfoActivity info(TutorialRegisterActivity reg) {
        click(reg, R.id.tv_next);
        TutorialInfoActivity info = next(TutorialInfoActivity.class);
        waitIdle();
        // Each of the eight pickers gets row 0, and the assertion checks that its field now shows
        // text.
        for (int id : new int[]{R.id.tv_height, R.id.tv_job, R.id.tv_salary, R.id.tv_holiday, R.id.tv_together, R.id.tv_smoke, R.id.tv_marriage, R.id.tv_will_marry}) {
            click(info, id);
            Dialog d = ShadowDialog.getLatestDialog();
            row(d, 0);
            click(d, R.id.tv_set);
            assertTrue(!text(info, id).isEmpty());
        }
        // The caller reads whatever screen registration opens.
        click(info, R.id.tv_regist);
        return info;
    }

    private static void birthday(TutorialRegisterActivity reg, LocalDate date) {
        click(reg, R.id.tv_birthday);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so April (4) is passed as 3.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the date listener updates the birthday text before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the dialog's list as shown. */
    private static void row(Dialog d, int position) {
        ListView list = d.findViewById(R.id.lsvList);
        // Runs the looper so the list lays out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the rows on screen, so the first visible position is subtracted;
        // position 2 with the first visible row at 0 is child 2.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.rb_title).performClick();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Waits until the screen's server call has been answered (its progress spinner is gone). */
    private static void waitIdle() {
        // Also true when no dialog has been shown at all.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Hands a finished screen's result to the screen that started it, as the framework would. */
    private static void back(Activity child, Activity parent) {
        // The child must already have finished, so its result code and intent are final.
        assertTrue(child.isFinishing());
        // receiveResult finds the pending request by the child's starting intent, so the parent
        // must have started the child for a result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
