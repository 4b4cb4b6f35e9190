/*
 * Drives the app's fifth tab end to end under Robolectric by clicking views, picking up the
 * activity or intent each click starts, and checking both the screens and the server state read
 * back with post. Most tests begin with otherTab, which signs in a fresh member and waits until
 * the registration and first-login points have reached the client. Each test then walks one flow:
 * point exchange and paging, purchases, identity check, notices, alarm settings, footprint and
 * member lists, inquiry mail, info pages with logout, and the new banner menu. Activity results
 * are handed back by hand through answer. Billing success is a static flag that unpaid clears
 * after every test.
 */
package co.jp.bratedex.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.appsflyer.AppsFlyerLib;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import co.jp.bratedex.AppTestBase;
import co.jp.bratedex.R;
import co.jp.bratedex.activity.common.WebViewActivity;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.other.AlarmSetActivity;
import co.jp.bratedex.activity.main.other.BlockUserActivity;
import co.jp.bratedex.activity.main.other.ExchangePointActivity;
import co.jp.bratedex.activity.main.other.FootPrintActivity;
import co.jp.bratedex.activity.main.other.HideUserActivity;
import co.jp.bratedex.activity.main.other.MemStatusActivity;
import co.jp.bratedex.activity.main.other.MembershipUpgradeActivity;
import co.jp.bratedex.activity.main.other.NewBannerActivity;
import co.jp.bratedex.activity.main.other.NoticeActivity;
import co.jp.bratedex.activity.main.other.NoticeDetailActivity;
import co.jp.bratedex.activity.main.other.PickUpActivity;
import co.jp.bratedex.activity.main.other.PointHistoryActivity;
import co.jp.bratedex.activity.main.other.PremiumActivity;
import co.jp.bratedex.activity.main.other.PurchasePointActivity;
import co.jp.bratedex.activity.main.other.QuestionActivity;
import co.jp.bratedex.activity.main.other.SettingActivity;
import co.jp.bratedex.activity.main.profile.ImageSelectActivity;
import co.jp.bratedex.activity.main.profile.MyPageActivity;
import co.jp.bratedex.activity.main.search.SearchConditionActivity;
import co.jp.bratedex.common.UserManager;
import webservice.WebServiceStandIn;

/** The fifth tab: points, purchases, member status, notices, settings and the new banner menu. */
public class OtherTabJobsTest extends AppTestBase {

    /**
     * Purchases stay off between tests because pay(true) writes a static field that outlives the
     * test that set it.
     */
    @After
    public void unpaid() throws Exception {
        pay(false);
    }

    /**
     * The balance starts at 35 (30 for registering plus 5 for the daily login), so the 50-point
     * exchange is refused and the 10-point one succeeds.
     */
    @Test
    public void exchangeTurnsPointsIntoLikesAndTheHistoryRecordsIt() throws Exception {
        MainActivity main = otherTab(facebookMember(unique("ex"), 1));
        click(main, R.id.lly_exchange_point);
        ExchangePointActivity ex = next(ExchangePointActivity.class);
        // 30 points for registering and 5 for the first login of the day (data.json settings)
        assertEquals("35pt", text(ex, R.id.tv_point_count));
        assertEquals("10いいね！", text(ex, R.id.tv_like_count));

        // Asking for 50 points against a balance of 35 must only raise the shortage dialog and
        // change nothing.
        click(ex, R.id.tv_ex50);
        assertEquals("ポイント残高が足りません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The exchange runs only after the confirmation dialog's positive button, then 35 - 10
        // leaves 25pt and the likes go from 10 to 20.
        click(ex, R.id.tv_ex10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(ex, R.id.tv_point_count).equals("25pt"));
        assertEquals("20いいね！", text(ex, R.id.tv_like_count));
        assertEquals("ポイントを交換しました", ShadowToast.getTextOfLatestToast());
        // The like count is also held in the shared UserManager, not only on screen.
        assertEquals(20, UserManager.getInstance().f_my_like);

        // History is newest first, and each row shows its balance before the change: exchange 35
        // -> -10, login 30 -> +5, registration 0 -> +30.
        click(ex, R.id.tv_point_history);
        ListView list = next(PointHistoryActivity.class).findViewById(R.id.lsvList);
        waitUntil(() -> list.getCount() == 3);
        row(list, 0, "交換", "35", "-10");
        row(list, 1, "毎日ログイン", "30", "5");
        row(list, 2, "会員登録", "0", "30");
    }

    /**
     * Pages hold 20 rows: 20 one-point exchanges plus the 2 starting rows make 22, so the first
     * load shows 20 and scrolling to the end brings the last 2.
     */
    @Test
    public void pointLogFromSettingsLoadsTwentyAPage() throws Exception {
        JSONObject me = facebookMember(unique("log"), 2);
        SettingActivity s = settings(otherTab(me));
        for (int k = 0; k < 20; k++) post("procExPoint", Map.of("member_id", id(me), "point", "1"));
        click(s, R.id.tv_point_log);
        ListView list = next(PointHistoryActivity.class).findViewById(R.id.lsvList);
        waitUntil(() -> list.getCount() == 20);
        // Selecting the last loaded row is what triggers the next page.
        list.setSelection(19);
        waitUntil(() -> list.getCount() == 22);
        // Row 19 is the oldest of the 20 exchanges, made when the balance was still 35; row 21 is
        // registration.
        row(list, 19, "交換", "35", "-1");
        row(list, 21, "会員登録", "0", "30");
    }

    /**
     * Unpaid, the point, plan and premium buttons must leave the balance, the member flags and the
     * tracked events untouched; once paid, each one takes effect.
     */
    @Test
    public void purchasesChangeNothingUnpaidAndUpgradeWhenPaid() throws Exception {
        JSONObject me = facebookMember(unique("pay"), 1);
        MainActivity main = otherTab(me);
        click(main, R.id.rly_status);
        MemStatusActivity st = next(MemStatusActivity.class);
        assertEquals("無料会員\n本人未確認", text(st, R.id.tv_mem_status));
        // All three purchase screens are opened from the same status screen and kept alive, so
        // each can be clicked later.
        click(st, R.id.tv_point);
        PurchasePointActivity pp = next(PurchasePointActivity.class);
        click(st, R.id.tv_membership);
        MembershipUpgradeActivity mu = next(MembershipUpgradeActivity.class);
        click(st, R.id.tv_premium);
        PremiumActivity pr = next(PremiumActivity.class);

        // The tracked-event count is noted so the unpaid clicks can be shown to add none and the
        // first paid event can be found at this index.
        int events = AppsFlyerLib.trackedEvents.size();
        click(pp, R.id.iv_buy100);
        click(mu, R.id.iv_plan3);
        click(pr, R.id.tv_upgrade);
        // Lets any pending callbacks from the unpaid clicks run before asserting that nothing
        // changed.
        settle();
        assertEquals("35 pt", text(pp, R.id.tv_point_count));
        assertEquals(events, AppsFlyerLib.trackedEvents.size());
        JSONObject user = post("getUserMainInfo", Map.of("member_id", id(me))).getJSONObject("retdata").getJSONObject("user");
        // Membership and premium flags are each 0 or 1 here, so a sum of 0 means neither was
        // granted.
        assertEquals(0, user.getInt("f_membership") + user.getInt("f_premium"));
        assertEquals(0, UserManager.getInstance().f_membership + UserManager.getInstance().f_premium);

        pay(true);
        click(pp, R.id.iv_buy100);
        // The 100 pack adds 200 points: 35 + 200 = 235 pt.
        waitUntil(() -> text(pp, R.id.tv_point_count).equals("235 pt"));
        assertEquals("購入処理が完了しました！", ShadowToast.getTextOfLatestToast());
        click(mu, R.id.iv_plan3);
        waitUntil(() -> UserManager.getInstance().f_membership == 1);
        assertEquals("有料会員に登録されました。", ShadowToast.getTextOfLatestToast());
        // The plan purchase is the first event recorded after the unpaid clicks, with its revenue
        // and the member's id.
        Map.Entry<String, Map<String, Object>> event = AppsFlyerLib.trackedEvents.get(events);
        assertEquals("af_purchase", event.getKey());
        assertEquals(Map.of("af_revenue", 11400, "af_content_type", "male_purchase", "af_content_id", id(me), "af_currency", "JPY"),
                event.getValue());
        click(pr, R.id.tv_upgrade);
        waitUntil(() -> UserManager.getInstance().f_premium == 1);
        assertEquals("プレミアム会員に登録されました。", ShadowToast.getTextOfLatestToast());
        user = post("getUserMainInfo", Map.of("member_id", id(me))).getJSONObject("retdata").getJSONObject("user");
        // A sum of 2 means both the membership and premium flags are now set on the server.
        assertEquals(2, user.getInt("f_membership") + user.getInt("f_premium"));

        click(main, R.id.rly_status);
        st = next(MemStatusActivity.class);
        assertEquals("有料会員\n本人未確認\nプレミアム", text(st, R.id.tv_mem_status));
        assertEquals("235", text(st, R.id.tv_point_count));
        // Once paid and premium, both upgrade buttons are hidden, while the identity button stays
        // because the member is still unverified.
        assertEquals(View.GONE, st.findViewById(R.id.tv_membership).getVisibility());
        assertEquals(View.GONE, st.findViewById(R.id.tv_premium).getVisibility());
        assertEquals(View.VISIBLE, st.findViewById(R.id.tv_identify).getVisibility());

        click(settings(main), R.id.tv_point_log);
        ListView log = next(PointHistoryActivity.class).findViewById(R.id.lsvList);
        waitUntil(() -> log.getCount() == 3);
        // The purchase is the newest of three rows, made on the 35-point balance.
        row(log, 0, "購入", "35", "200");
    }

    /**
     * The photo passes through gallery pick, cropping and image select before it is sent for
     * review; approving it through the mailed links flips the status to verified.
     */
    @Test
    public void idPhotoGoesThroughImageSelectToReviewAndTheCheckShowsInTheStatus() throws Exception {
        JSONObject me = facebookMember(unique("id"), 2);
        click(otherTab(me), R.id.rly_status);
        MemStatusActivity st = next(MemStatusActivity.class);
        click(st, R.id.tv_identify);
        ImageSelectActivity sel = next(ImageSelectActivity.class);
        click(sel, R.id.tv_gallery);
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A small 90 x 60 PNG written to the cache stands for the picked gallery image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(sel).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Results go back in order: the crop screen answers image select, then image select
        // answers the status screen.
        answer(sel, next(CropImageActivity.class));
        answer(st, sel);

        // Waits for a recorded mail carrying this member's verify_identity link; the trailing &
        // stops a longer id with the same prefix from matching.
        waitUntil(() -> mails.toString().contains("verify_identity?member_id=" + id(me) + "&"));
        // Opens the links found after each label in the mails; 200 means the server accepted them.
        assertEquals(200, open(mailLink("本人確認書類")));
        assertEquals(200, open(mailLink("承認:")));

        // A fresh status screen is opened so it loads the verified state instead of the one cached
        // before approval.
        click(otherTab(me), R.id.rly_status);
        st = next(MemStatusActivity.class);
        assertEquals("無料会員\n本人確認", text(st, R.id.tv_mem_status));
        assertEquals(View.GONE, st.findViewById(R.id.tv_identify).getVisibility());
    }

    /**
     * The list length and the second row's fields are compared with the notice array in the
     * service's data file.
     */
    @Test
    public void noticesListAndOpenTheirDetail() throws Exception {
        click(otherTab(facebookMember(unique("no"), 1)), R.id.rly_noti);
        NoticeActivity n = next(NoticeActivity.class);
        ListView list = n.findViewById(R.id.lsvList);
        JSONArray notices = new JSONObject(Files.readString(Path.of(WebServiceStandIn.DATA))).getJSONArray("notice");
        waitUntil(() -> list.getCount() == notices.length());
        JSONObject second = notices.getJSONObject(1);
        // The row view is built straight from the adapter, so it need not be laid out on screen.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(second.getString("f_title"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(second.getString("f_regdate"), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());

        list.performItemClick(row, 1, 1);
        NoticeDetailActivity d = next(NoticeDetailActivity.class);
        assertEquals(second.getString("f_title"), text(d, R.id.tv_title));
        assertEquals(second.getString("f_contents"), text(d, R.id.tv_contents));
        assertEquals(second.getString("f_regdate"), text(d, R.id.tv_date));
    }

    /**
     * Each switch, time or count change is written to the server on its own, checked through
     * alarm.
     */
    @Test
    public void notificationSettingsAreSavedOneByOne() throws Exception {
        JSONObject me = facebookMember(unique("al"), 2);
        click(settings(otherTab(me)), R.id.tv_notification);
        AlarmSetActivity a = next(AlarmSetActivity.class);
        // Clicking the count before the alarm settings arrive must not break the state checked
        // once they load.
        click(a, R.id.tv_count); // before the settings arrive
        waitUntil(() -> text(a, R.id.tv_time3).equals("12:00"));
        assertTrue(checked(a, R.id.sw_push_like));
        assertFalse(checked(a, R.id.sw_push_time));
        assertEquals(View.GONE, a.findViewById(R.id.lly_push_time).getVisibility());
        // With the time switch off, its time rows stay hidden and only the pick-time block shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lly_pick_time).getVisibility());
        assertEquals("制限しない", text(a, R.id.tv_count));

        click(a, R.id.sw_push_time);
        waitUntil(() -> a.findViewById(R.id.lly_push_time).getVisibility() == View.VISIBLE);
        assertEquals(1, alarm(me).optInt("f_push"));
        click(a, R.id.sw_mail_like);
        waitUntil(() -> alarm(me).optInt("f_mail_like") == 0);
        // Waits for the reply's callbacks to finish so the switch shows the saved value.
        settle();
        assertFalse(checked(a, R.id.sw_mail_like));

        click(a, R.id.tv_time1);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:05 chosen in the picker is stored as 07:05:00 and shown as 07:05.
        tp.updateTime(7, 5);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> alarm(me).optString("f_push_time_1").equals("07:05:00"));
        settle();
        assertEquals("07:05", text(a, R.id.tv_time1));

        click(a, R.id.tv_count);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView radios = d.findViewById(R.id.lsvList);
        // The dialog's list must be laid out before getChildAt can return its rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) radios.getChildAt(0).findViewById(R.id.rb_title)).isChecked());
        // The third choice (index 2) is saved as f_day_like_count 2 and labelled with its text.
        radios.getChildAt(2).findViewById(R.id.rb_title).performClick();
        d.findViewById(R.id.tv_set).performClick();
        waitUntil(() -> alarm(me).optInt("f_day_like_count") == 2);
        settle();
        assertEquals("20人程度", text(a, R.id.tv_count));
    }

    /**
     * The footprint switch loads as on and is saved off; the hidden list is empty for a new
     * member, and one block made through the API gives one row.
     */
    @Test
    public void footprintSwitchAndHiddenAndBlockedMembers() throws Exception {
        JSONObject me = facebookMember(unique("fp"), 2), other = facebookMember(unique("bl"), 1);
        SettingActivity s = settings(otherTab(me));
        click(s, R.id.tv_visit);
        FootPrintActivity f = next(FootPrintActivity.class);
        waitUntil(() -> checked(f, R.id.sw_foot_trace));
        click(f, R.id.sw_foot_trace);
        waitUntil(() -> alarm(me).optInt("f_foot_trace") == 0);
        settle();
        assertFalse(checked(f, R.id.sw_foot_trace));

        click(s, R.id.tv_hide_user);
        HideUserActivity h = next(HideUserActivity.class);
        waitUntil(() -> h.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

        // The block is made on the server before the block screen opens, so its first load already
        // contains it.
        post("addBlockUser", Map.of("member_id", id(me), "user_id", id(other)));
        click(s, R.id.tv_block_user);
        BlockUserActivity b = next(BlockUserActivity.class);
        ListView list = b.findViewById(R.id.lsvList);
        waitUntil(() -> list.getCount() == 1);
        assertEquals(View.GONE, b.findViewById(R.id.tv_no_data).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // Only the end of the age and area text is fixed, since the age part depends on the other
        // member's data.
        assertTrue(((TextView) row.findViewById(R.id.tv_age_area)).getText().toString().endsWith("歳 東京都"));
    }

    /**
     * Sending checks the category, then the environment, then the content, and shows a toast for
     * the first one missing.
     */
    @Test
    public void inquiryFormChecksItsFieldsAndOpensAMail() throws Exception {
        click(settings(otherTab(facebookMember(unique("qa"), 1))), R.id.tv_question);
        QuestionActivity q = next(QuestionActivity.class);
        click(q, R.id.tv_send);
        assertEquals("問い合わせカテゴリを選択してください。", ShadowToast.getTextOfLatestToast());
        click(q, R.id.tv_type);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        assertEquals("退会", text(q, R.id.tv_type));
        click(q, R.id.tv_send);
        assertEquals("不具合の起こっている環境を選択してください。", ShadowToast.getTextOfLatestToast());
        click(q, R.id.rb_os);
        click(q, R.id.tv_send);
        assertEquals("お問い合わせ内容を入力してください。", ShadowToast.getTextOfLatestToast());
        click(q, R.id.tv_type);
        // Item 0 does not count as a category: with content filled in, sending still stops at the
        // category toast and starts nothing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type(q, R.id.edt_content, "退会したいです");
        click(q, R.id.tv_send);
        assertEquals("問い合わせカテゴリを選択してください。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(q, R.id.tv_type);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(q, R.id.tv_send);
        // The mail intent comes wrapped in the started intent's EXTRA_INTENT.
        Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@inquiry.example", mail.getData().getSchemeSpecificPart());
        assertEquals("お問い合わせ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists each field on its own line, and the contact address line stays empty.
        assertEquals("問い合わせカテゴリ:お支払いについて\n不具合の場合、不具合の起こっている環境:Android\nお問い合わせ内容:退会したいです\n連絡先メールアドレス:",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Every info row opens the web view with its own title and URL; logout finishes settings only
     * after the positive button.
     */
    @Test
    public void infoPagesOpenAndLogoutIsReportedBackOnlyWhenConfirmed() throws Exception {
        SettingActivity s = settings(otherTab(facebookMember(unique("in"), 2)));
        int[] rows = {R.id.tv_faq, R.id.tv_corp, R.id.tv_use, R.id.tv_privacy, R.id.tv_legal, R.id.tv_bratedex};
        String[] pages = {"よくある質問 http://www.site.example:8080/help/", "会社概要 http://www.site.example/company/",
                "利用規約 http://www.site.example/rule/", "プライバシーポリシー http://www.site.example/policy/",
                "特定商取引法に基づく表示 http://www.site.example/deal/", "とは http://www.site.example/"};
        for (int k = 0; k < rows.length; k++) {
            click(s, rows[k]);
            Intent page = nextIntent();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // endsWith allows text before the expected title, and the page key is used as the
            // failure message.
            assertTrue(pages[k], (page.getStringExtra("title") + " " + page.getStringExtra("url")).endsWith(pages[k]));
        }

        click(s, R.id.tv_logout);
        // Cancelling leaves settings running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(s.isFinishing());
        click(s, R.id.tv_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ログアウトしますか？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isFinishing());
        // Settings reports the logout to its caller through RESULT_OK and a true logout extra.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("logout", false));
    }

    /**
     * Odd choices are banners and even ones menu rows, and each one closes the banner screen and
     * leaves MainActivity to act on its result.
     */
    @Test
    public void newBannerChoicesLeadWhereMainActivitySendsThem() throws Exception {
        MainActivity main = otherTab(facebookMember(unique("nb"), 1));
        for (int n = 1; n <= 6; n++) {
            // The tab is reselected every round because a choice may have switched MainActivity to
            // another fragment.
            click(main, R.id.rly_tab5);
            shadowOf(Looper.getMainLooper()).idle();
            click(main, R.id.lly_new_banner);
            NewBannerActivity nb = next(NewBannerActivity.class);
            View popup = nb.findViewById(R.id.lly_popup);
            // The popup stays hidden until the navigation icon is tapped.
            assertEquals(View.GONE, popup.getVisibility());
            click(nb, R.id.iv_navi);
            assertEquals(View.VISIBLE, popup.getVisibility());
            // Ids are looked up by name, so n = 3 gives iv_banner3 and n = 4 gives lly_menu4.
            click(nb, nb.getResources().getIdentifier((n % 2 == 1 ? "iv_banner" : "lly_menu") + n, "id", nb.getPackageName()));
            assertTrue(nb.isFinishing());
            answer(main, nb);
            shadowOf(Looper.getMainLooper()).idle();
            if (n == 1) {
                next(MemStatusActivity.class);
                assertEquals(ImageSelectActivity.class.getName(), nextIntent().getComponent().getClassName());
            } else if (n == 2) {
                assertEquals(MainActivity.FRAGMENT_SEARCH, main._selectedFrag);
                assertEquals(SearchConditionActivity.class.getName(), nextIntent().getComponent().getClassName());
            } else if (n == 4) {
                assertEquals(MyPageActivity.class.getName(), nextIntent().getComponent().getClassName());
            } else if (n == 5) {
                next(MemStatusActivity.class);
            } else if (n == 6) {
                assertEquals(MainActivity.FRAGMENT_SEARCH, main._selectedFrag);
            } else {
                assertEquals(MainActivity.FRAGMENT_OTHER, main._selectedFrag);
            }
            // No choice starts more activities than the ones taken above.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /**
     * 41 entries give pages of 20, 20 and 1 (43 point rows, with the two starting ones, give 20,
     * 20 and 3); each page must load once even though the scroll keeps firing.
     */
    @Test
    public void hiddenBlockedAndPointListsLoadEachPageOnceWhileTheScrollKeepsFiring() throws Exception {
        JSONObject me = facebookMember(unique("pg"), 2);
        for (int k = 0; k < 41; k++) {
            JSONObject m = facebookMember(unique("p"), 1);
            post("addHideUser", Map.of("member_id", id(me), "user_id", id(m)));
            post("addBlockUser", Map.of("member_id", id(me), "user_id", id(m)));
            // Each purchase amount, 1 to 41, is distinct, so point rows can be told apart by
            // f_point_amount.
            post("buyCoin", Map.of("member_id", id(me), "amount_point", "" + (k + 1)));
        }
        SettingActivity s = settings(otherTab(me));
        click(s, R.id.tv_hide_user);
        pagesOnce(next(HideUserActivity.class), "getHideUser", me, "f_member_id");
        click(s, R.id.tv_block_user);
        pagesOnce(next(BlockUserActivity.class), "getBlockUser", me, "f_member_id");
        click(s, R.id.tv_point_log);
        pagesOnce(next(PointHistoryActivity.class), "getPointHistory", me, "f_point_amount");
    }

    // ------------------------------------------------------------------ helpers

    private static void pagesOnce(Activity a, String endpoint, JSONObject me, String field) throws Exception {
        // The activity itself must be the list's scroll listener, or this cast fails; paging
        // starts at offset 0 and rows are compared by field.
        pagesOnce(a.findViewById(R.id.lsvList), (AbsListView.OnScrollListener) a, 0, pages(endpoint, Map.of("member_id", id(me)), field), field);
    }

    /** Signs in from the launcher, lets the first login of the day finish and opens the fifth tab. */
    private static MainActivity otherTab(JSONObject me) throws Exception {
        // The pick-up screen that may open after sign-in is taken off the started queue so later
        // next calls find the screen they expect.
        MainActivity main = signIn(me);
        Intent pickUp = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (pickUp != null && pickUp.getComponent().getClassName().equals(PickUpActivity.class.getName()))
            nextIntent();
        // Waits for at least two history rows and for the client balance to equal the newest row's
        // prior balance plus amount, e.g. 30 + 5 = 35.
        waitUntil(() -> {
            try {
                JSONObject h = post("getPointHistory", Map.of("member_id", id(me))).getJSONObject("retdata"), last = h.getJSONArray("list").getJSONObject(0);
                return h.getInt("total_count") >= 2 && UserManager.getInstance().f_my_point == last.getInt("f_prev_point") + last.getInt("f_point_amount");
            } catch (Exception e) {
                // Checked JSON and network exceptions are rethrown unchecked so this can run
                // inside the waitUntil lambda.
                throw new RuntimeException(e);
            }
        });
        settle();
        click(main, R.id.rly_tab5);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Opens settings from the main screen and returns that activity.
     */
    private static SettingActivity settings(MainActivity main) {
        click(main, R.id.rly_setting);
        return next(SettingActivity.class);
    }

    /** Hands the finished activity's result to the one that started it. */
    private static void answer(Activity caller, Activity done) {
        // The caller gets the original start intent, so request matching works as if the framework
        // had delivered the result.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * The target is a static field, hence the null instance; setAccessible is needed because it is
     * not public.
     */
    private static void pay(boolean paid) throws Exception {
        Field f = BillingProcessor.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    /**
     * Reads the member's alarm settings from the server; exceptions are rethrown unchecked for use
     * inside waitUntil.
     */
    private static JSONObject alarm(JSONObject me) {
        try {
            return post("getAlarm", Map.of("member_id", id(me))).getJSONObject("retdata").getJSONObject("alarm");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The CompoundButton cast covers both switches and radio buttons.
     */
    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * Every row checked is made during the test, so its date must be today's, in yyyy/MM/dd form.
     */
    private static void row(ListView list, int position, String type, String prev, String amount) {
        View v = list.getAdapter().getView(position, null, list);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), ((TextView) v.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(type, ((TextView) v.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(prev, ((TextView) v.findViewById(R.id.tv_prev)).getText().toString());
        assertEquals(amount, ((TextView) v.findViewById(R.id.tv_amt)).getText().toString());
    }
}
