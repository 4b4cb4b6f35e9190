/*
 * Robolectric tests that drive the main screen's tabs, daily pick-up, login bonus, member search,
 * saved search conditions, profile pager, likes, favorites and hide/block against server endpoints
 * called through post and ret. Each test creates fresh members with unique names, signs in, then
 * clicks views, waits for asynchronous loads with waitUntil and checks both the views and what the
 * endpoints return. Activity results are never delivered on their own here, so tests hand a
 * finished child's result back to its parent with receiveResult before checking the parent. Small
 * private helpers locate list rows, dialog items and the visible profile page, so the tests can
 * name members instead of positions.
 */
package co.jp.bratedex.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quickblox.core.server.LocalServer;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.*;

import co.jp.bratedex.AppTestBase;
import co.jp.bratedex.R;
import co.jp.bratedex.activity.login.LoginActivity;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.fragments.*;
import co.jp.bratedex.activity.main.other.*;
import co.jp.bratedex.activity.main.profile.*;
import co.jp.bratedex.activity.main.search.SearchConditionActivity;
import co.jp.bratedex.common.PrefHelper;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.UserModel;

/** Main screen, member search and its conditions, profiles, likes, favorite and hide/block (issue 4). */
public class SearchJobsTest extends AppTestBase {

    @Test
    public void tabsBackPressAndDailyPickUp() throws Exception {
        // Creates another member with a main photo, so the pick-up list waited on below has
        // someone to show.
        woman("T");
        MainActivity m = signIn(facebookMember(unique("tab"), 1));
        PickUpActivity pick = next(PickUpActivity.class);               // the day's picks
        waitUntil(() -> ((ListView) pick.findViewById(R.id.lsvList)).getCount() > 0);
        Class<?>[] frags = {SearchFragment.class, CommunityFragment.class, LikeFragment.class, MessageFragment.class, OtherFragment.class};
        int[] tabs = {R.id.rly_tab1, R.id.rly_tab2, R.id.rly_tab3, R.id.rly_tab4, R.id.rly_tab5};
        int[] labels = {R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab5};
        // Starting at 1 and indexing with t % 5 visits tabs 2 to 5 first and tab 1 last, so the
        // search tab is reselected after leaving it: t = 5 gives index 0, SearchFragment.
        for (int t = 1; t <= 5; t++) {
            click(m, tabs[t % 5]);
            settle();
            assertTrue(frags[t % 5].isInstance(m.getFragmentManager().findFragmentById(R.id.fragment_place)));
            // Exactly one label, the one for the tab just clicked, may be selected.
            for (int j = 0; j < 5; j++) assertEquals(j == t % 5, m.findViewById(tabs[j]).findViewById(labels[j]).isSelected());
        }
        // Starting MainActivity again on the same day must not open PickUpActivity a second time.
        launch(MainActivity.class);                                     // same day: no pick-up again
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        m.onBackPressed();
        assertEquals(m.getString(R.string.app_finish_message), ShadowToast.getTextOfLatestToast());
        // Letting more than 2 s pass makes the next press count as a first press again, so it only
        // shows the toast and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        m.onBackPressed();
        assertFalse(m.isFinishing());
        assertEquals(m.getString(R.string.app_finish_message), ShadowToast.getTextOfLatestToast());
        // The security manager turns System.exit into a SecurityException the test can catch, and
        // allows every other permission check so nothing else fails.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            m.onBackPressed();
            fail("a second press within 2 s did not exit");
        } catch (SecurityException e) {
            // Finishing is checked only after the exit attempt, since that is where a second press
            // within 2 s ends.
            assertTrue(m.isFinishing());
        } finally {
            // Cleared in finally so later tests never run with exit blocked.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void chatAccountAtStartAndLogout() throws Exception {
        String dev = unique("dev"), fb;
        // A unique ANDROID_ID lets the push subscription be matched to this device below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, dev);
        JSONObject me = facebookMember(unique("qb"), 1);
        MainActivity m = home(me);
        // quickbloxid stays 0 until the chat account is created at start, so waiting on it orders
        // the checks after sign-up.
        waitUntil(() -> UserManager.getInstance().quickbloxid != 0);
        waitUntil(() -> subscriptions().size() == 1);
        fb = me.getString("f_facebook_id");
        // Signing in with the Facebook id as both login and password must give the same chat user
        // the app stored, locally and on the server.
        QBUser qb = LocalServer.signIn(new QBUser(fb, fb));
        assertEquals(qb.getId().longValue(), UserManager.getInstance().quickbloxid);
        assertEquals((int) qb.getId(), ret("getUserMainInfo", "member_id", id(me)).getJSONObject("user").getInt("quickbloxid"));
        QBSubscription sub = subscriptions().get(0);
        assertEquals(dev, sub.getDevice().getId());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sub.getRegistrationID());

        logOut(m);
        // Logging out must delete the device's push subscription.
        assertTrue(subscriptions().isEmpty());

        m = again(me);                                                  // signs in to the same chat account
        waitUntil(() -> subscriptions().size() == 1);
        assertEquals(qb.getId().longValue(), UserManager.getInstance().quickbloxid);
        // Clearing the chat service's private static session makes its calls fail, so the second
        // logOut checks that logging out still reaches the login screen.
        Field session = LocalServer.class.getDeclaredField("s_signedIn");
        session.setAccessible(true);
        session.set(null, null);                                        // the chat service refuses: the logout goes on
        logOut(m);
    }

    /**
     * Logs out through the settings screen and checks that the main screen finishes, LoginActivity
     * opens and the stored Facebook id is emptied.
     */
    private static void logOut(MainActivity m) {
        click(m, R.id.rly_tab5);
        settle();
        click(m, R.id.rly_setting);
        SettingActivity s = next(SettingActivity.class);
        click(s, R.id.tv_logout);
        confirm();
        // The settings result is handed back by hand, because the main activity acts on it only
        // through onActivityResult.
        shadowOf(m).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        next(LoginActivity.class);
        assertTrue(m.isFinishing());
        assertEquals("", PrefHelper.getPrefValue("facebook_id"));
    }

    @Test
    public void searchBonusPagingAndGridList() throws Exception {
        JSONObject me = facebookMember(unique("pg"), 1);
        // At least 41 other members guarantee that page 2 is full, so paging reaches exactly 40
        // rows.
        others(me, 41);
        MainActivity m = home(me);
        ImageView bonus = m.findViewById(R.id.iv_bonus);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        // A fresh member's first login shows the day-1 bonus image, and loginToday reports type 0
        // and the points the app holds.
        assertEquals(R.drawable.login_bonus_day1, shadowOf(bonus.getDrawable()).getCreatedFromResId());
        JSONObject today = ret("loginToday", "member_id", id(me));
        assertEquals(0, today.getInt("f_type"));
        assertEquals(today.getInt("f_my_point"), UserManager.getInstance().f_my_point);
        // The bonus image hides itself after about 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, bonus.getVisibility());

        int total = ret("member_list", "member_id", id(me), "page", "1").getInt("total_count");
        GridView gv = m.findViewById(R.id.gvList);
        ListView lv = m.findViewById(R.id.lsvList);
        assertEquals(total + "人", ((TextView) m.findViewById(R.id.tv_total_count)).getText().toString());
        // The first page holds 20 members; selecting the last one, position 19, loads page 2.
        assertEquals(20, gv.getCount());
        assertFalse(m.findViewById(R.id.iv_search).isSelected());
        gv.setSelection(19);
        // Grid and list must both reach 40, so page 2 is appended to data the two views share.
        waitUntil(() -> gv.getCount() == 40 && lv.getCount() == 40);

        // iv_mode toggles between list and grid, and its selected state marks list mode.
        click(m, R.id.iv_mode);
        assertTrue(m.findViewById(R.id.iv_mode).isSelected());
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, gv.getVisibility());
        click(m, R.id.iv_mode);
        assertEquals(View.VISIBLE, gv.getVisibility());
        assertEquals(View.GONE, lv.getVisibility());

        assertEquals(View.GONE, again(me).findViewById(R.id.iv_bonus).getVisibility());   // no second bonus today
    }

    @Test
    public void savedConditionsKeepOnlyMatchingMembers() throws Exception {
        JSONObject me = facebookMember(unique("sc"), 1);
        // Three women differ in one field each: B has another job and C is too short, so only A
        // meets every condition set below.
        JSONObject a = woman("A", "job_id", "9", "height_id", "185"), b = woman("B", "job_id", "1", "height_id", "185"),
                c = woman("C", "job_id", "9", "height_id", "160");
        MainActivity m = home(me);
        // A member who is not premium gets 8 condition rows and sees the premium notice.
        SearchConditionActivity sc = conditions(m, 8);
        ListView rows = sc.findViewById(R.id.lsvList);
        assertEquals(View.VISIBLE, sc.findViewById(R.id.tv_premium).getVisibility());
        pick(row(rows, 0), R.id.tv_condition1, 13, 0);                  // 30 and up
        listItem(row(rows, 1), 1);                                      // 日本
        other(row(rows, 1), R.id.tv_condition2, 13);                    // 東京都
        other(row(rows, 2), R.id.tv_condition1, 9);                     // job 9
        // The lower picker is given the larger height, and the row still shows 180cm~190cm, so the
        // two values are put in order.
        pick(row(rows, 3), R.id.tv_condition1, 56, 46);                 // 190cm, 180cm: swapped
        assertEquals("30歳 以上", text(row(rows, 0), R.id.tv_condition1));
        assertEquals("東京都", text(row(rows, 1), R.id.tv_condition2));
        assertEquals("IT関係", text(row(rows, 2), R.id.tv_condition1));
        assertEquals("180cm~190cm", text(row(rows, 3), R.id.tv_condition1));

        click(sc, R.id.tv_set);
        waitUntil(sc::isFinishing);
        JSONArray saved = ret("getSearch", "member_id", id(me)).getJSONArray("list");
        // Two values per row: t / 2 picks the row and t % 2 + 1 the condition, so t = 3 is row 1,
        // condition 2, the city 13.
        String[] want = {"30", "", "1", "13", "9", "", "180", "190"};
        for (int t = 0; t < 8; t++) assertEquals(want[t], saved.getJSONObject(t / 2).getString("f_search_condition" + (t % 2 + 1)));

        // Handing the result back to the main screen makes it search again with the saved
        // conditions.
        shadowOf(m).receiveResult(sc.getIntent(), shadowOf(sc).getResultCode(), null);
        GridView gv = m.findViewById(R.id.gvList);
        // Waiting until B leaves the grid means the filtered list has arrived.
        waitUntil(() -> !ids(gv).contains(n(b)));
        assertTrue(ids(gv).contains(n(a)));
        assertFalse(ids(gv).contains(n(c)));
        for (int i = 0; i < gv.getCount(); i++) {
            UserModel u = (UserModel) gv.getItemAtPosition(i);
            // Every remaining member must meet all four saved conditions, not just A.
            assertTrue(u.f_job_id == 9 && u.f_height_id >= 180 && u.f_height_id <= 190 && u.f_age >= 30 && u.f_city_id == 13);
        }
        // The search icon is selected while conditions are in force.
        assertTrue(m.findViewById(R.id.iv_search).isSelected());
    }

    @Test
    public void premiumSwitchSortAndReset() throws Exception {
        JSONObject me = facebookMember(unique("pr"), 1);
        // Premium is granted through the server, since no purchase can be made under the test
        // runner.
        post("upgradePremium", Map.of("member_id", id(me)));            // no purchase can be made here
        // D meets the salary and living conditions and E does not, so E's presence shows whether
        // the filter is in force.
        JSONObject d = woman("D", "salary_id", "4", "together_id", "2"), e = woman("E", "salary_id", "1");
        MainActivity m = home(me);
        // A premium member gets 10 condition rows instead of 8.
        SearchConditionActivity sc = conditions(m, 10);
        ListView rows = sc.findViewById(R.id.lsvList);
        pick(row(rows, 5), R.id.tv_condition1, 3, 0);                   // 600万円 and up
        other(row(rows, 6), R.id.tv_condition1, 2);                     // 家族と同居
        CompoundButton sw = row(rows, 8).findViewById(R.id.sw_regin3);
        assertFalse(sw.isChecked());
        sw.performClick();
        listItem(row(rows, 9), 3);                                      // 登録日が新しい順
        click(sc, R.id.tv_set);
        waitUntil(sc::isFinishing);
        JSONArray saved = ret("getSearch", "member_id", id(me)).getJSONArray("list");
        assertEquals("3", saved.getJSONObject(5).getString("f_search_condition1"));
        assertEquals("2", saved.getJSONObject(6).getString("f_search_condition1"));
        // Turning the switch on is saved as 1 in condition 1 of row 8.
        assertEquals("1", saved.getJSONObject(8).getString("f_search_condition1"));
        assertEquals("3", saved.getJSONObject(9).getString("f_search_condition1"));

        shadowOf(m).receiveResult(sc.getIntent(), shadowOf(sc).getResultCode(), null);
        GridView gv = m.findViewById(R.id.gvList);
        waitUntil(() -> !ids(gv).contains(n(e)));
        assertTrue(ids(gv).contains(n(d)));
        // Registration dates are compared as strings, and each must be no earlier than the next,
        // i.e. newest first.
        for (int i = 1; i < gv.getCount(); i++)
            assertTrue(((UserModel) gv.getItemAtPosition(i - 1)).f_regdate.compareTo(((UserModel) gv.getItemAtPosition(i)).f_regdate) >= 0);

        SearchConditionActivity again = conditions(m, 10);              // shows what was saved; リセット clears it
        ListView rows2 = again.findViewById(R.id.lsvList);
        assertEquals("600万円 以上", text(row(rows2, 5), R.id.tv_condition1));
        assertEquals("家族と同居", text(row(rows2, 6), R.id.tv_condition1));
        assertTrue(((CompoundButton) row(rows2, 8).findViewById(R.id.sw_regin3)).isChecked());
        assertEquals("登録日が新しい順", text(row(rows2, 9), R.id.tv_condition1));
        // Reset saves no conditions and closes the screen; once its result is handed back, E
        // returns and the search icon is no longer selected.
        click(again, R.id.tv_reset);
        waitUntil(again::isFinishing);
        shadowOf(m).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), null);
        waitUntil(() -> ids(gv).contains(n(e)));
        assertFalse(m.findViewById(R.id.iv_search).isSelected());
    }

    @Test
    public void profileArrowsVisitsAndNextPageOnce() throws Exception {
        JSONObject me = facebookMember(unique("pf"), 1);
        others(me, 41);
        JSONObject w = woman("W");
        // With a main photo from woman and this sub photo, W's profile must show 2 photos.
        post("uploadPhoto", Map.of("member_id", id(w), "imageType", "Sub", "photo", "img/sub.png"));
        int cid = ret("create_community", "member_id", id(w), "community_name", unique("c"), "community_category_id", "1", "photo", "img/c.png")
                .getJSONObject("community").getInt("f_community_id");
        // W creates one community and joins it, so her profile lists exactly 1 community.
        post("community_partin", Map.of("member_id", id(w), "community_id", "" + cid));
        MainActivity m = home(me);
        GridView gv = m.findViewById(R.id.gvList);
        UserProfileActivity p = open(gv, w);
        assertTrue(p.tvNickAgeLocation.getText().toString().startsWith(w.optString("f_nickname") + " "));
        View page = shown(p);
        assertEquals(1, ((AdapterView<?>) page.findViewById(R.id.hlvCommunityList)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) page.findViewById(R.id.hlvPhotoList)).getAdapter().getCount());
        // Opening a profile adds the viewer to that member's visitor list.
        assertTrue(visitors(n(w)).contains(n(me)));

        // The next arrow shows the grid member right after the current pager page, and that member
        // also records the visit.
        UserModel after = (UserModel) gv.getItemAtPosition(((ViewPager) p.findViewById(R.id.pager)).getCurrentItem() + 1);
        click(p, R.id.iv_next);
        waitUntil(() -> p.tvNickAgeLocation.getText().toString().startsWith(after.f_nickname + " "));
        waitUntil(() -> visitors(after.f_member_id).contains(n(me)));
        click(p, R.id.iv_prev);
        waitUntil(() -> p.tvNickAgeLocation.getText().toString().startsWith(w.optString("f_nickname") + " "));

        // On a 20-member page, moving from 17 to 18 reaches the second-to-last item and loads page
        // 2; ending at exactly 40, not 60, shows it was asked for once.
        UserProfileActivity q = openAt(gv, 17);                         // page 2 is asked once, at the second-to-last
        ViewPager pager = q.findViewById(R.id.pager);
        click(q, R.id.iv_next);
        assertEquals(18, pager.getCurrentItem());
        waitUntil(() -> pager.getAdapter().getCount() >= 40);
        // Settling after the count reaches 40 gives any extra page load time to appear before the
        // exact check.
        settle();
        assertEquals(40, pager.getAdapter().getCount());
    }

    @Test
    public void likeFromListStatesCostsAndMatch() throws Exception {
        JSONObject me = facebookMember(unique("lk"), 1);
        JSONObject w1 = woman("L1"), w2 = woman("L2"), w3 = woman("L3");
        // W2's like to me makes her button read いいね!ありがとう; W3 likes twice, the second counted as
        // みてね.
        like(w2, me);
        like(w3, me);
        like(w3, me);                                                   // and みてね
        MainActivity m = home(me);
        click(m, R.id.iv_mode);
        ListView lv = m.findViewById(R.id.lsvList);
        int likes = UserManager.getInstance().f_my_like, points = UserManager.getInstance().f_my_point;
        assertEquals("いいね!", likeText(lv, w1));
        assertEquals("いいね!ありがとう", likeText(lv, w2));

        // A first like costs one like credit and turns the button into みてね！.
        likeButton(lv, w1).performClick();
        waitUntil(() -> "みてね！".equals(likeText(lv, w1)));
        assertEquals(likes - 1, UserManager.getInstance().f_my_like);
        // Sending みてね costs 3 points and leaves the button as sent.
        likeButton(lv, w1).performClick();
        waitUntil(() -> "みてね！送信済み".equals(likeText(lv, w1)));
        assertEquals(points - 3, UserManager.getInstance().f_my_point);
        likeButton(lv, w1).performClick();                              // status 6: nothing to send
        settle();
        assertEquals(points - 3, UserManager.getInstance().f_my_point);

        // Liking back someone who already liked me opens the matching screen with that member
        // passed as m_user.
        for (JSONObject w : new JSONObject[]{w2, w3}) {                 // statuses 2 and 7 match
            likeButton(lv, w).performClick();
            assertEquals(n(w), ((UserModel) next(MatchingSuccessActivity.class).getIntent().getSerializableExtra("m_user")).f_member_id);
        }
        // Liking back spends no like credit: the balance is still one below the start.
        assertEquals(likes - 1, UserManager.getInstance().f_my_like);
    }

    @Test
    public void likeFromProfileAndShortBalances() throws Exception {
        JSONObject me = facebookMember(unique("lp"), 1);
        JSONObject w = woman("P1"), v = woman("P2");
        like(w, me);
        MainActivity m = home(me);
        UserProfileActivity p = open(m.findViewById(R.id.gvList), w);
        assertEquals("いいね!ありがとう", p.tvLike.getText().toString());
        click(p, R.id.rly_like);
        // Liking back from the profile opens the matching screen too, and then the button offers a
        // message instead.
        assertEquals(n(w), ((UserModel) next(MatchingSuccessActivity.class).getIntent().getSerializableExtra("m_user")).f_member_id);
        assertEquals("メッセージを送る", p.tvLike.getText().toString());

        JSONObject noLikes = facebookMember(unique("nl"), 1);           // spends every like credit
        // The list must hold enough members for this member to run out of like credits before the
        // loop runs off its end.
        others(noLikes, 12);
        JSONArray l = ret("member_list", "member_id", id(noLikes), "page", "1").getJSONArray("list");
        // Likes everyone on page 1 except V until the server returns a nonzero retcode, meaning no
        // credit is left.
        for (int i = 0, r = 0; r == 0; i++)
            if (l.getJSONObject(i).getInt("f_member_id") != n(v))
                r = post("procLike", Map.of("member_id", id(noLikes), "user_id", id(l.getJSONObject(i)), "like_status", "0")).getInt("retcode");
        MainActivity b = again(noLikes);
        click(b, R.id.iv_mode);
        ListView lv = b.findViewById(R.id.lsvList);
        likeButton(lv, v).performClick();
        // With no credit left, the like is refused with a toast and the button keeps its first
        // label.
        assertEquals("がいいね！が不足しています。", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("いいね!", likeText(lv, v));

        JSONObject poor = facebookMember(unique("np"), 1);              // exchanges every point
        // Exchanges the member's whole point balance as reported by loginToday, leaving none.
        post("procExPoint", Map.of("member_id", id(poor), "point", "" + ret("loginToday", "member_id", id(poor)).getInt("f_my_point")));
        // Having already liked V makes her next action a みてね, which costs points the member no
        // longer has.
        like(poor, v);
        MainActivity c = again(poor);
        click(c, R.id.iv_mode);
        likeButton(c.findViewById(R.id.lsvList), v).performClick();
        assertEquals("ポイントが不足しています。", ShadowToast.getTextOfLatestToast());
        UserProfileActivity q = open(c.findViewById(R.id.gvList), v);
        assertEquals("みてね！", q.tvLike.getText().toString());
        // From the profile, a shortage asks for confirmation and then opens the point purchase
        // screen.
        click(q, R.id.rly_like);
        confirm();
        next(PurchasePointActivity.class);
    }

    @Test
    public void favoriteHideAndBlock() throws Exception {
        JSONObject me = facebookMember(unique("fv"), 1);
        JSONObject h = woman("H"), k = woman("K");
        MainActivity m = home(me);
        GridView gv = m.findViewById(R.id.gvList);
        UserProfileActivity p = open(gv, h);
        String[] toasts = {"お気に入りに追加しました！", "お気に入りから削除しました!"}, labels = {"お気に入りに追加する", "お気に入りから削除する"};
        // The first menu item toggles favorite: the label, the toast and the favorite count go
        // from add and 1 to remove and 0.
        for (int t = 0; t < 2; t++) {
            click(p, R.id.iv_menu);
            assertEquals(labels[t], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            String toast = toasts[t];
            waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1 - t, ret("get_favorite_list", "member_id", id(me), "page", "1").getInt("total_count"));
        }
        hideOrBlock(p, R.id.tv_hide);
        hideOrBlock(open(gv, k), R.id.tv_block);
        // After signing in again, neither the hidden nor the blocked member appears in the search
        // grid.
        List<Integer> left = ids(again(me).findViewById(R.id.gvList));
        assertFalse(left.contains(n(h)) || left.contains(n(k)));
    }

    /**
     * optInt gives 0 when a member has no f_member_id.
     */
    private static int n(JSONObject member) { return member.optInt("f_member_id"); }

    /**
     * kv holds key, value pairs in order; an odd count fails on the missing value. Only the
     * retdata object of the reply is returned.
     */
    private static JSONObject ret(String endpoint, String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return post(endpoint, p).getJSONObject("retdata");
    }

    /** Signs in from the launcher; the first start of the day opens the pick-up screen. */
    private static MainActivity home(JSONObject me) throws Exception {
        // again is not enough on the first start of a day, since the pick-up screen opens too and
        // must be taken off the queue.
        MainActivity m = again(me);
        next(PickUpActivity.class);
        return m;
    }

    private static MainActivity again(JSONObject me) throws Exception {
        MainActivity m = signIn(me);
        // A non-empty total-count label means the first search page has been loaded.
        waitUntil(() -> ((TextView) m.findViewById(R.id.tv_total_count)).getText().length() > 0);
        return m;
    }

    /** A woman with a main photo (so she comes first in a search), with profile ids changed as given. */
    private static JSONObject woman(String name, String... ids) throws Exception {
        // The 2 passed to facebookMember is the value every member made to appear in searches here
        // is created with.
        JSONObject w = facebookMember(unique(name), 2);
        post("uploadPhoto", Map.of("member_id", id(w), "imageType", "Main", "photo", "img/" + name + ".png"));
        // Each key, value pair is sent as its own updateProfile call.
        for (int i = 0; i < ids.length; i += 2) post("updateProfile", Map.of("member_id", id(w), ids[i], ids[i + 1]));
        return w;
    }

    private static void others(JSONObject me, int n) throws Exception {
        // Creates members only while the count from page 1 is below n, so 41 with 30 already
        // present makes 11 more and with 45 present makes none.
        for (int k = ret("member_list", "member_id", id(me), "page", "1").getInt("total_count"); k < n; k++) facebookMember(unique("o"), 2);
    }

    private static void like(JSONObject from, JSONObject to) throws Exception {
        // like_status 0 is the first like; a second call from the same member counts as みてね in the
        // tests above.
        post("procLike", Map.of("member_id", id(from), "user_id", id(to), "like_status", "0"));
    }

    /**
     * Reads member ids of every item the adapter holds, visible or not, in list order.
     */
    private static List<Integer> ids(AbsListView lv) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) ids.add(((UserModel) lv.getItemAtPosition(i)).f_member_id);
        return ids;
    }

    /**
     * Checked exceptions are rethrown unchecked so this can be called inside waitUntil conditions.
     */
    private static List<Integer> visitors(int member) {
        List<Integer> ids = new ArrayList<>();
        try {
            JSONArray a = ret("get_visitor_list", "member_id", "" + member, "page", "1").getJSONArray("list");
            for (int i = 0; i < a.length(); i++) ids.add(n(a.getJSONObject(i)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ids;
    }

    private static List<QBSubscription> subscriptions() {
        // The local chat server throws when there are no subscriptions, so an empty list stands
        // for none.
        try { return LocalServer.getSubscriptions(); } catch (Exception e) { return new ArrayList<>(); }   // 404 when none
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static View row(AbsListView lv, int position) {
        // Scrolling to the position first makes its row a child view; child indexes count from the
        // first visible position.
        lv.setSelection(position);
        settle();
        View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
        assertNotNull(v);
        return v;
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /**
     * Finds the member's row by the member's index in the adapter.
     */
    private static View likeButton(ListView lv, JSONObject member) { return row(lv, ids(lv).indexOf(n(member))).findViewById(R.id.rly_like); }

    private static String likeText(ListView lv, JSONObject member) { return ((TextView) likeButton(lv, member).findViewById(R.id.tv_like)).getText().toString(); }

    private static SearchConditionActivity conditions(MainActivity m, int rows) {
        click(m, R.id.iv_search);
        SearchConditionActivity sc = next(SearchConditionActivity.class);
        // Pressing set before the conditions load must not close the screen.
        click(sc, R.id.tv_set);                                         // before the conditions arrive: nothing to save
        assertFalse(sc.isFinishing());
        // The row count tells the caller whether the screen is the 8-row or the premium 10-row
        // form.
        waitUntil(() -> ((ListView) sc.findViewById(R.id.lsvList)).getCount() == rows);
        return sc;
    }

    /**
     * Opens the single-choice dialog on a row's first field and picks the item at that index.
     */
    private static void listItem(View row, int item) {
        row.findViewById(R.id.tv_condition1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Sets both pickers of a range dialog by index and confirms; the values are picker positions,
     * not the ages or heights shown.
     */
    private static void pick(View row, int id, int min, int max) {
        row.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.np_min)).setValue(min);
        ((NumberPicker) d.findViewById(R.id.np_max)).setValue(max);
        d.findViewById(R.id.tv_set).performClick();
        settle();
    }

    /**
     * Chooses one entry from a list dialog by position, confirms it and lets the main looper run.
     */
    private static void other(View row, int id, int position) {
        row.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        row((ListView) d.findViewById(R.id.lsvList), position).performClick();
        d.findViewById(R.id.tv_set).performClick();
        settle();
    }

    private static UserProfileActivity open(AbsListView lv, JSONObject member) { return openAt(lv, ids(lv).indexOf(n(member))); }

    /** Taps a member of the search list (without scrolling it) and waits for the profile to load. */
    private static UserProfileActivity openAt(AbsListView lv, int position) {
        // The child index is relative to the first visible item, so the position must already be
        // on screen.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
        UserProfileActivity p = next(UserProfileActivity.class);
        View page = shown(p);
        // A non-empty photo list means the shown profile page has finished loading.
        waitUntil(() -> ((AdapterView<?>) page.findViewById(R.id.hlvPhotoList)).getAdapter().getCount() > 0);
        return p;
    }

    /**
     * Returns the view of the one pager fragment whose user-visible hint is set; the one-element
     * array lets the lambda pass it out.
     */
    private static View shown(UserProfileActivity p) {
        View[] v = new View[1];
        waitUntil(() -> {
            for (Fragment f : p.getSupportFragmentManager().getFragments())
                if (f.getUserVisibleHint() && f.getView() != null) v[0] = f.getView();
            return v[0] != null;
        });
        return v[0];
    }

    /**
     * The second profile menu item opens hide/block; once the chosen action is submitted and its
     * result handed back, the profile screen must finish.
     */
    private static void hideOrBlock(UserProfileActivity p, int choice) {
        click(p, R.id.iv_menu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        HideAndBlockActivity hb = next(HideAndBlockActivity.class);
        click(hb, choice);
        click(hb, R.id.tv_submit);
        waitUntil(hb::isFinishing);
        shadowOf(p).receiveResult(hb.getIntent(), shadowOf(hb).getResultCode(), null);
        assertTrue(p.isFinishing());
    }
}
