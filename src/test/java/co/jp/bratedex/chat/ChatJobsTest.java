/*
 * Drives the signed-in app through its like lists, favorites, pick-up, visitors, match screen,
 * message tab and chat, while the other members act through direct posts to the test server and,
 * for chat, through the QuickBlox SDK in this process. Every test registers fresh members, so data
 * on the server, which runs for the whole test run, does not collide. The chat service is a
 * process-wide singleton, so tests log it in as whichever member must act and then back again, and
 * leaveChat logs out before each test. Row views come from a forced layout pass.
 */
package co.jp.bratedex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import co.jp.bratedex.AppTestBase;
import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.like.PrevLikeMeActivity;
import co.jp.bratedex.activity.main.message.ChatDetailActivity;
import co.jp.bratedex.activity.main.message.MyQBChatDialog;
import co.jp.bratedex.activity.main.other.FavoriteActivity;
import co.jp.bratedex.activity.main.other.LikeFromMeActivity;
import co.jp.bratedex.activity.main.other.MemStatusActivity;
import co.jp.bratedex.activity.main.other.MembershipUpgradeActivity;
import co.jp.bratedex.activity.main.other.PickUpActivity;
import co.jp.bratedex.activity.main.other.VisitorActivity;
import co.jp.bratedex.activity.main.profile.HideAndBlockActivity;
import co.jp.bratedex.activity.main.profile.MatchingSuccessActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.common.HorizontalListView;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.CommunityModel;
import co.jp.bratedex.model.UserModel;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

/** Likes received and sent, favorites, pick-up, visitors, the match screen, the message tab and the chat. */
public class ChatJobsTest extends AppTestBase {

    @Before
    public void leaveChat() throws Exception {
        if (QBChatService.getInstance().isLoggedIn()) QBChatService.getInstance().logout();
    }

    // ---------------------------------------------------------------- helpers

    private static int mid(JSONObject member) {
        return member.optInt("f_member_id");
    }

    /** Signs in from the launcher, waits for the QuickBlox account and leaves the day's pick-up unopened. */
    private static MainActivity enter(JSONObject member) throws Exception {
        MainActivity main = signIn(member);
        // A non-zero quickbloxid means the app has its chat account, which dialogs(), match and
        // the chat screen depend on. The following loop drains every queued started-activity
        // intent, so the next call to next() or started() sees only what the test itself triggers.
        waitUntil(() -> UserManager.getInstance().quickbloxid != 0);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return main;
    }

    private static void like(JSONObject from, JSONObject to) throws Exception {
        // Records the like directly on the server, without any screen; every call here sends
        // like_status as "0".
        post("procLike", Map.of("member_id", id(from), "user_id", id(to), "like_status", "0"));
    }

    private static void verify(JSONObject member) throws Exception {
        // After the identity photo is uploaded, the test opens the link the server printed after
        // the marker and expects HTTP 200. Later checks rely on this step to treat the member as
        // verified.
        post("uploadIdentifyPhoto", Map.of("member_id", id(member), "photo", "img/id.png"));
        assertEquals(200, open(mailLink("承認: ")));
    }

    private static void tab(MainActivity main, int tab, int view) {
        click(main, tab);
        // The entry view exists only once the tab's fragment has been shown, so clicking before
        // this wait would hit a null from findViewById.
        waitUntil(() -> main.findViewById(view) != null);
        click(main, view);
    }

    /** The row view at the list position after a layout pass. */
    private static View row(ListView list, int position) {
        // Measures and lays out the list at a fixed 1080 by 4000 so that ListView creates child
        // views for the visible rows. A position past that height has no child, and getChildAt
        // returns null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Child indexes count from the first visible row, so the position is shifted by
        // getFirstVisiblePosition.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int user(ListView list, int position) {
        // Works only for lists whose items are UserModel objects; any other item type throws
        // ClassCastException.
        return ((UserModel) list.getItemAtPosition(position)).f_member_id;
    }

    private static int rowOf(ListView list, int member) {
        // Linear scan that returns -1 when the member is absent, which lets waitUntil wait for a
        // row to appear or to disappear.
        for (int i = 0; i < list.getCount(); i++) if (user(list, i) == member) return i;
        return -1;
    }

    private static Intent assertProfileOpens(int index, int member) {
        // Reads the intent a tap started without building the screen. userIndex points at the
        // tapped member within the whole m_users list passed along with it.
        Intent profile = started();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(index, profile.getIntExtra("userIndex", 0));
        assertEquals(member, ((ArrayList<UserModel>) profile.getSerializableExtra("m_users")).get(index).f_member_id);
        return profile;
    }

    private static int partner(MatchingSuccessActivity match) {
        return ((UserModel) match.getIntent().getSerializableExtra("m_user")).f_member_id;
    }

    private static void waitForTitle(ChatDetailActivity chat, JSONObject partner) {
        // The title is filled after a server reply, so the test waits for the partner's nickname
        // instead of reading it at once.
        waitUntil(() -> ((TextView) chat.findViewById(R.id.tv_title)).getText().toString().equals(partner.optString("f_nickname")));
    }

    /** Likes back, from the received likes of the like tab, a member who liked me. */
    private static MatchingSuccessActivity match(MainActivity main, JSONObject her) throws Exception {
        tab(main, R.id.rly_tab3, R.id.tv_prev_like);
        PrevLikeMeActivity prev = next(PrevLikeMeActivity.class);
        ListView list = prev.findViewById(R.id.lsvList);
        // The received-likes list loads asynchronously, so the test waits for her row before
        // laying it out.
        waitUntil(() -> rowOf(list, mid(her)) >= 0);
        View r = row(list, rowOf(list, mid(her)));
        // Her row offers the like-back text because she liked me first; tapping its rly_like makes
        // the match.
        assertEquals("いいね!ありがとう", text(r, R.id.tv_like));
        r.findViewById(R.id.rly_like).performClick();
        MatchingSuccessActivity match = next(MatchingSuccessActivity.class);
        assertEquals(mid(her), partner(match));
        // Lets the match screen's pending replies be handled before the caller inspects it or
        // lists dialogs.
        settle();
        return match;
    }

    /**
     * Turns an asynchronous SDK callback into a blocking call: onSuccess stores the value and sets
     * done, and await idles the main looper until then, failing once waitUntil gives up. An error
     * is rethrown as RuntimeException on whatever thread delivers it.
     */
    private static class Result<T> implements QBEntityCallback<T> {
        T value;
        boolean done;
        @Override public void onSuccess(T t, Bundle args) { value = t; done = true; }
        @Override public void onError(QBResponseException e) { throw new RuntimeException(e); }
        T await() { waitUntil(() -> done); return value; }
    }

    /** The dialogs of the member signed in to QuickBlox (the last one who entered). */
    private static ArrayList<QBChatDialog> dialogs() {
        Result<ArrayList<QBChatDialog>> r = new Result<>();
        // A null type lists dialogs of every type, up to 100, for whoever is currently signed in
        // to the chat SDK.
        QBRestChatService.getChatDialogs(null, new QBRequestGetBuilder().setLimit(100)).performAsync(r);
        return r.await();
    }

    /** Signs the member in to chat in this process, as its own app would. */
    private static void chatAs(JSONObject member) throws Exception {
        QBUser u = new QBUser(member.getString("f_facebook_id"), member.getString("f_facebook_id"));
        // Uses f_facebook_id as both login and password, and reads the member's current
        // quickbloxid from the server. Every caller here has entered that member first, which is
        // what gives the member a chat id.
        u.setId(post("getUserModel", Map.of("user_id", id(member))).getJSONObject("retdata").getJSONObject("member").getInt("quickbloxid"));
        Result<Void> r = new Result<>();
        QBChatService.getInstance().login(u, r);
        r.await();
    }

    private static void send(QBChatDialog dialog, String body, long dateSent) throws Exception {
        QBChatMessage m = new QBChatMessage();
        m.setBody(body);
        m.setDateSent(dateSent);
        // initForChat binds the dialog to the chat service before each send. dateSent is in
        // seconds, and the history test relies on increasing values to fix the message order.
        dialog.initForChat(QBChatService.getInstance());
        dialog.sendMessage(m);
    }


    /** The class of the next activity the app started (not opened). */
    private static Intent started() {
        // Like nextIntent, returns the started intent without opening its activity, so a test can
        // check where a tap leads.
        Intent[] i = new Intent[1];
        waitUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    private static void confirm(String message) {
        // Takes the most recent alert dialog, so it must run right after the tap that shows it;
        // the positive button accepts.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens the message tab and returns its view once the dialogs are listed. */
    private static View messageTab(MainActivity main) {
        click(main, R.id.rly_tab4);
        View[] v = new View[1];
        // The checks run left to right, so the fragment's view is read only once the fragment
        // exists. A non-null list adapter marks that the dialogs have been listed.
        waitUntil(() -> main.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_MESSAGE) != null
                && (v[0] = main.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_MESSAGE).getView()) != null
                && ((ListView) v[0].findViewById(R.id.lsvList)).getAdapter() != null);
        return v[0];
    }

    private static void tapRow(ListView list, int position) {
        // Passes the laid-out row view, as a real tap would, with an item id of 0.
        list.performItemClick(row(list, position), position, 0);
    }

    private static String body(ListView list, int position) {
        // In every check here, position 0 of the chat list holds no message; the first message
        // sits at position 1.
        return ((QBChatMessage) list.getItemAtPosition(position)).getBody();
    }

    private static void scrollToTop(ListView list) {
        list.setSelection(0);
        row(list, 0);
        // Reporting an idle scroll state with the first row in view is the event on which the chat
        // screen loads the next older page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    // ---------------------------------------------------------------- likes received, match

    @Test
    public void likingBackAReceivedLikeMatchesOnOneDialogAndOpensItsChat() throws Exception {
        JSONObject her = facebookMember(unique("hana"), 2);
        post("uploadPhoto", Map.of("member_id", id(her), "imageType", "Main", "photo", "img/hana.png"));
        // She enters first so that her chat account exists before the match creates a dialog with
        // her.
        enter(her);
        JSONObject me = facebookMember(unique("taro"), 1);
        JSONObject first = facebookMember(unique("fan"), 2);
        like(first, me);
        // The likes arrive in this order: first, then 19 more fans, then her, 21 in all. The list
        // shows the newest first, so her is row 0 and first is row 20, the only row on the second
        // page of 20.
        for (int i = 0; i < 19; i++) like(facebookMember(unique("fan"), 2), me);
        like(her, me);
        MainActivity main = enter(me);

        tab(main, R.id.rly_tab3, R.id.tv_prev_like);
        PrevLikeMeActivity prev = next(PrevLikeMeActivity.class);
        ListView list = prev.findViewById(R.id.lsvList);
        waitUntil(() -> list.getCount() == 20);
        // Bringing row 19, the list's end, into view triggers the load of page two, which holds
        // one row.
        list.setSelection(19);
        row(list, 19);
        waitUntil(() -> list.getCount() == 21);
        assertEquals(mid(her), user(list, 0));
        assertEquals(mid(first), user(list, 20));

        MatchingSuccessActivity match = match(main, her);
        assertEquals(View.VISIBLE, match.findViewById(R.id.iv_user_photo).getVisibility());
        assertEquals(View.GONE, match.findViewById(R.id.iv_user_photo1).getVisibility());
        assertEquals(View.VISIBLE, match.findViewById(R.id.iv_my_photo1).getVisibility());
        // Pausing and resuming the match screen must not create a second dialog: exactly one is
        // expected afterwards.
        new Instrumentation().callActivityOnPause(match);
        new Instrumentation().callActivityOnResume(match);
        settle();
        List<QBChatDialog> dialogs = dialogs();
        assertEquals(1, dialogs.size());
        MyQBChatDialog dialog = new MyQBChatDialog(dialogs.get(0));
        // userInfo1 is the member who liked back and userInfo2 the one who liked first;
        // targetUserInfo is the side that is not me.
        assertEquals(mid(me), dialog.userInfo1().userId);
        assertEquals(mid(her), dialog.userInfo2().userId);
        assertEquals(her.getString("f_nickname"), dialog.targetUserInfo().name);

        click(match, R.id.tv_message);
        ChatDetailActivity chat = next(ChatDetailActivity.class);
        // Opening the chat finishes the match screen, and the chat receives the same dialog
        // through its serializable dialog extra.
        assertTrue(match.isFinishing());
        assertEquals(dialog.mDlg.getDialogId(), ((MyQBChatDialog) chat.getIntent().getSerializableExtra("dialog")).mDlg.getDialogId());
        waitForTitle(chat, her);
        // No message has been sent yet, so the chat shows its empty view.
        waitUntil(() -> chat.findViewById(R.id.lly_no_data).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- chat

    @Test
    public void chatSendsStoresAndReceivesMessagesAndRefusesNgWordsAndEmptyOnes() throws Exception {
        JSONObject her = facebookMember(unique("mika"), 2);
        JSONObject c = post("create_community", Map.of("community_name", unique("cafe"), "community_category_id", "1", "photo", "img/c.png"))
                .getJSONObject("retdata").getJSONObject("community");
        // The community she joins is expected as the first entry of the chat's community strip.
        post("community_partin", Map.of("community_id", c.getString("f_community_id"), "member_id", id(her), "community_partin", "0"));
        enter(her);
        JSONObject me = facebookMember(unique("ken"), 1);
        like(her, me);
        MainActivity main = enter(me);
        click(match(main, her), R.id.tv_message);
        ChatDetailActivity chat = next(ChatDetailActivity.class);
        waitForTitle(chat, her);
        HorizontalListView communities = chat.findViewById(R.id.hlvCommunityList);
        assertEquals(c.getString("f_community_name"), ((CommunityModel) communities.getAdapter().getItem(0)).f_community_name);
        ListView list = chat.findViewById(R.id.lsvList);
        waitUntil(() -> list.getAdapter() != null);

        type(chat, R.id.edt_content, "こんにちは");
        click(chat, R.id.tv_send);
        // The sent message is added at once, before any server reply, at position 1, which makes
        // the count 2; the input is cleared.
        assertEquals(2, list.getCount());
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.edt_content));
        View mine = row(list, 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lly_my).getVisibility());
        assertEquals("こんにちは", text(mine, R.id.tv_my_msg));
        assertEquals(View.GONE, chat.findViewById(R.id.lly_no_data).getVisibility());
        // The dialog stored on the server records the text as its last message, with a send time
        // in seconds within a minute of now.
        QBChatDialog stored = dialogs().get(0);
        assertEquals("こんにちは", stored.getLastMessage());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - stored.getLastMessageDateSent()) < 60);

        // This text is refused with the toast shown, and the empty text is ignored. settle then
        // confirms that neither reached the list or the server.
        type(chat, R.id.edt_content, "line教えて");
        click(chat, R.id.tv_send);
        assertEquals("ブロックされた単語が含まれています。", ShadowToast.getTextOfLatestToast());
        type(chat, R.id.edt_content, "");
        click(chat, R.id.tv_send);
        settle();
        assertEquals(2, list.getCount());
        assertEquals("こんにちは", dialogs().get(0).getLastMessage());

        // The partner's message is sent from this process by logging chat in as her and then back
        // as me; the open chat screen then shows it at row 2 under her nickname.
        chatAs(her);
        send(stored, "はじめまして", System.currentTimeMillis() / 1000);
        chatAs(me);
        waitUntil(() -> list.getCount() == 3);
        View yours = row(list, 2);
        assertEquals(View.VISIBLE, yours.findViewById(R.id.lly_your).getVisibility());
        assertEquals("はじめまして", text(yours, R.id.tv_your_msg));
        assertEquals(her.getString("f_nickname"), text(yours, R.id.tv_your_name));

        click(chat, R.id.iv_menu);
        // Menu item 0 opens HideAndBlockActivity for her, and the profile icon opens her profile
        // at index 0 with bFromChat set.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        HideAndBlockActivity hide = next(HideAndBlockActivity.class);
        assertEquals(mid(her), ((UserModel) hide.getIntent().getSerializableExtra("m_user")).f_member_id);
        click(chat, R.id.iv_profile);
        assertTrue(assertProfileOpens(0, mid(her)).getBooleanExtra("bFromChat", false));
    }

    @Test
    public void chatHistoryPutsOlderPagesAboveAndKeepsTheConversationAtItsEnd() throws Exception {
        JSONObject him = facebookMember(unique("sho"), 1);
        enter(him);
        JSONObject me = facebookMember(unique("rina"), 2);
        // me is verified, so tapping the dialog in the message tab opens the chat with no prompt;
        // tv_continue closes the match screen.
        verify(me);
        like(him, me);
        MainActivity main = enter(me);
        click(match(main, him), R.id.tv_continue);
        QBChatDialog dialog = dialogs().get(0);
        chatAs(him);
        long t = System.currentTimeMillis() / 1000 - 1000;
        // Sixty messages, m0 to m59, get send times one second apart, the last about 941 s before
        // now, so dateSent fixes their order.
        for (int k = 0; k < 60; k++) send(dialog, "m" + k, t + k);
        QBChatService.getInstance().logout();

        View tab = messageTab(main);
        // tv_tab2 lists the dialogs that already have messages, as
        // messageTabSplitsMatchesFromChats also shows.
        tab.findViewById(R.id.tv_tab2).performClick();
        tapRow(tab.findViewById(R.id.lsvList), 0);
        ChatDetailActivity chat = next(ChatDetailActivity.class);
        ListView list = chat.findViewById(R.id.lsvList);
        // The first load brings the newest 50 messages, m10 to m59, at rows 1 to 50, 51 rows in
        // all.
        waitUntil(() -> list.getCount() == 51);
        assertEquals("m10", body(list, 1));
        assertEquals("m59", body(list, 50));
        scrollToTop(list);
        // Reaching the top loads the remaining 10 above the others, so rows 1 to 60 read m0 to m59
        // and the newest stays last.
        waitUntil(() -> list.getCount() == 61);
        for (int k = 0; k < 60; k++) assertEquals("m" + k, body(list, k + 1));
        // Nothing older is left, so scrolling to the top again adds no rows.
        scrollToTop(list);
        settle();
        assertEquals(61, list.getCount());
        assertEquals(View.GONE, chat.findViewById(R.id.lly_no_data).getVisibility());

        failNext("getUserModel");                                       // without its partner the chat closes
        tapRow(tab.findViewById(R.id.lsvList), 0);
        ChatDetailActivity failed = next(ChatDetailActivity.class);
        waitUntil(failed::isFinishing);
    }

    // ---------------------------------------------------------------- message tab

    @Test
    public void messageTabSplitsMatchesFromChatsAndAsksForIdThenMembershipBeforeAChat() throws Exception {
        JSONObject nana = facebookMember(unique("nana"), 2), aki = facebookMember(unique("aki"), 2);
        enter(nana);
        // Both women enter first, so each has a chat account for the dialog her match creates.
        enter(aki);
        JSONObject me = facebookMember(unique("jun"), 1);
        like(nana, me);
        like(aki, me);
        MainActivity main = enter(me);
        MatchingSuccessActivity match = match(main, nana);
        click(match, R.id.tv_continue);
        assertTrue(match.isFinishing());
        // Both matches are continued without opening a chat, so each leaves a dialog; only the one
        // with aki then gets a message.
        click(match(main, aki), R.id.tv_continue);
        QBChatDialog withAki = null;
        // Picks the dialog whose partner is aki, keeping the last one found.
        for (QBChatDialog d : dialogs()) if (new MyQBChatDialog(d).targetUserInfo().userId == mid(aki)) withAki = d;
        chatAs(aki);
        send(withAki, "よろしく", System.currentTimeMillis() / 1000);
        QBChatService.getInstance().logout();

        View tab = messageTab(main);
        ListView list = tab.findViewById(R.id.lsvList);
        // The first tab lists only dialogs without messages, so only nana appears.
        assertEquals(1, list.getCount());
        View r = row(list, 0);
        JSONObject info = post("getUserMainInfo", Map.of("member_id", id(nana))).getJSONObject("retdata").getJSONObject("user");
        // The row text joins the nickname, the age with its suffix and the location, taken from a
        // getUserMainInfo reply that arrives after the row is built.
        waitUntil(() -> text(r, R.id.tv_nick_age_location).equals(nana.optString("f_nickname") + " " + info.optInt("f_age") + "歳 " + info.optString("f_location")));
        assertEquals("メッセージを送信してみましょう。", text(r, R.id.tv_last_message));
        // With no message yet, the row shows the prompt text and hides the date while keeping its
        // space.
        assertEquals(View.INVISIBLE, r.findViewById(R.id.tv_last_date).getVisibility());
        // The first tab's adapter is kept so that a row can still be built from it after the
        // switch.
        ListAdapter matches = list.getAdapter();
        tab.findViewById(R.id.tv_tab2).performClick();
        assertEquals(1, list.getCount());
        View r2 = row(list, 0);
        waitUntil(() -> text(r2, R.id.tv_nick_age_location).startsWith(aki.optString("f_nickname") + " "));
        View[] recycled = new View[1];                                  // a late reply for a row's earlier dialog leaves the row alone
        // Building a fresh row from the first tab's adapter starts a getUserMainInfo request for
        // nana, which holdNext captures and holds.
        CountDownLatch late = holdNext("getUserMainInfo", () -> recycled[0] = matches.getView(0, null, list));
        // The second tab's adapter reuses that same view for aki and sends its own request, which
        // is answered at once.
        list.getAdapter().getView(0, recycled[0], list);
        waitUntil(() -> text(recycled[0], R.id.tv_nick_age_location).startsWith(aki.optString("f_nickname") + " "));
        // nana's held reply is released only now, and aki's text must still be on the reused row
        // after it is handled.
        late.countDown();
        settle();
        assertTrue(text(recycled[0], R.id.tv_nick_age_location).startsWith(aki.optString("f_nickname") + " "));
        assertEquals("よろしく", text(r2, R.id.tv_last_message));
        // The last-message date appears as four-digit year, month and day followed by hours,
        // minutes and seconds.
        assertTrue(text(r2, R.id.tv_last_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        tapRow(list, 0);
        // Unverified, me gets the first prompt, and accepting it starts MemStatusActivity.
        confirm("身分証明書を提出しますか？");
        assertEquals(MemStatusActivity.class.getName(), started().getComponent().getClassName());
        verify(me);
        // Entering again reloads me after verification; the tap now gives the second prompt, which
        // leads to MembershipUpgradeActivity.
        tab = messageTab(enter(me));
        tab.findViewById(R.id.tv_tab2).performClick();
        tapRow(tab.findViewById(R.id.lsvList), 0);
        confirm("会員ステータスをアップグレードしますか？");
        assertEquals(MembershipUpgradeActivity.class.getName(), started().getComponent().getClassName());
        post("upgradePlan", Map.of("member_id", id(me)));
        // After upgradePlan and a fresh sign-in, the tap opens the chat without a prompt.
        tab = messageTab(enter(me));
        tab.findViewById(R.id.tv_tab2).performClick();
        failNext("getNGWord");                                          // the chat opens all the same
        tapRow(tab.findViewById(R.id.lsvList), 0);
        ChatDetailActivity chat = next(ChatDetailActivity.class);
        ListView msgs = chat.findViewById(R.id.lsvList);
        // The chat holds aki's one message at row 1, shown under her nickname.
        waitUntil(() -> msgs.getCount() == 2);
        assertEquals("よろしく", body(msgs, 1));
        assertEquals(aki.getString("f_nickname"), text(row(msgs, 1), R.id.tv_your_name));
    }

    // ---------------------------------------------------------------- lists of the fifth tab

    @Test
    public void sentLikesAndFavoritesListTheirMembersOpenTheTappedProfileAndLikeFromTheRow() throws Exception {
        JSONObject me = facebookMember(unique("ryo"), 1);
        JSONObject a1 = facebookMember(unique("a1_"), 2), a2 = facebookMember(unique("a2_"), 2);
        JSONObject b1 = facebookMember(unique("b1_"), 2), b2 = facebookMember(unique("b2_"), 2);
        // me likes a1 and then a2, b1 likes me, and me favorites b1 and then b2. Both lists show
        // the newest first.
        like(me, a1);
        like(me, a2);
        like(b1, me);
        post("procFavorite", Map.of("member_id", id(me), "user_id", id(b1), "favorite", "0"));
        post("procFavorite", Map.of("member_id", id(me), "user_id", id(b2), "favorite", "0"));
        MainActivity main = enter(me);

        tab(main, R.id.rly_tab5, R.id.rly_sent_like);
        LikeFromMeActivity sent = next(LikeFromMeActivity.class);
        ListView list = sent.findViewById(R.id.lsvList);
        waitUntil(() -> list.getCount() == 2);
        assertEquals(mid(a2), user(list, 0));
        assertEquals("みてね！", text(row(list, 0), R.id.tv_like));
        int points = UserManager.getInstance().f_my_point;
        // Sending the follow-up like from a2's row changes the row text and takes 3 from
        // f_my_point.
        row(list, 0).findViewById(R.id.rly_like).performClick();
        waitUntil(() -> text(row(list, 0), R.id.tv_like).equals("みてね！送信済み"));
        assertEquals(points - 3, UserManager.getInstance().f_my_point);
        // Row 1 opens the profile screen at index 1 of the whole list, which is a1.
        tapRow(list, 1);
        assertProfileOpens(1, mid(a1));

        click(main, R.id.rly_favorite);
        FavoriteActivity favorites = next(FavoriteActivity.class);
        ListView favs = favorites.findViewById(R.id.lsvList);
        waitUntil(() -> favs.getCount() == 2);
        assertEquals(mid(b2), user(favs, 0));
        tapRow(favs, 1);
        assertProfileOpens(1, mid(b1));
        // b1 liked me, so her favorite row offers the like-back, and tapping it makes a match with
        // her.
        assertEquals("いいね!ありがとう", text(row(favs, 1), R.id.tv_like));
        row(favs, 1).findViewById(R.id.rly_like).performClick();
        MatchingSuccessActivity match = next(MatchingSuccessActivity.class);
        assertEquals(mid(b1), partner(match));
    }

    @Test
    public void pickUpAndVisitorsListTheirMembersOpenTheTappedProfileAndLikeFromTheRow() throws Exception {
        JSONObject me = facebookMember(unique("dai"), 1);
        JSONObject c = facebookMember(unique("c_"), 2), d = facebookMember(unique("d_"), 2);
        // A third woman who is never visited only adds to the pick-up candidates.
        facebookMember(unique("e_"), 2);
        // Records visits pairing me with c and then d; me's visitor list later shows both, d
        // first.
        post("addVisit", Map.of("member_id", id(c), "visitor_id", id(me)));
        post("addVisit", Map.of("member_id", id(d), "visitor_id", id(me)));
        MainActivity main = enter(me);

        tab(main, R.id.rly_tab5, R.id.rly_pickup);
        PickUpActivity pickUp = next(PickUpActivity.class);
        ListView list = pickUp.findViewById(R.id.lsvList);
        // The pick-up list holds between 3 and 10 members, all of gender 2, while me has gender 1.
        waitUntil(() -> list.getCount() > 2);
        assertTrue(list.getCount() <= 10);
        for (int i = 0; i < list.getCount(); i++) assertEquals(2, ((UserModel) list.getItemAtPosition(i)).f_gender);
        tapRow(list, 1);
        assertProfileOpens(1, user(list, 1));
        // Skips c and d, who must stay unliked for the visitor checks below. Liking the picked
        // member removes her row and takes one from f_my_like.
        int pick = 0;
        while (user(list, pick) == mid(c) || user(list, pick) == mid(d)) pick++;
        int picked = user(list, pick), likes = UserManager.getInstance().f_my_like;
        assertEquals("いいね!", text(row(list, pick), R.id.tv_like));
        row(list, pick).findViewById(R.id.rly_like).performClick();
        waitUntil(() -> rowOf(list, picked) < 0);
        assertEquals(likes - 1, UserManager.getInstance().f_my_like);

        // c now likes me, so her visitor row offers the like-back.
        like(c, me);

        click(main, R.id.rly_visit);
        VisitorActivity visitors = next(VisitorActivity.class);
        ListView vlist = visitors.findViewById(R.id.lsvList);
        // Three rows: a header with the weekly count at 0, then d and c, newest visit first.
        waitUntil(() -> vlist.getCount() == 3);
        assertEquals("1週間で2人のお相手が訪れました。", text(row(vlist, 0), R.id.tv_count));
        assertEquals(mid(d), user(vlist, 1));
        // The header shifts positions by one, so row 2 opens the profile at index 1.
        tapRow(vlist, 2);
        assertProfileOpens(1, mid(c));
        // Liking d, who never liked me, only changes the row text; liking c back makes the match.
        row(vlist, 1).findViewById(R.id.rly_like).performClick();
        waitUntil(() -> text(row(vlist, 1), R.id.tv_like).equals("みてね!"));
        row(vlist, 2).findViewById(R.id.rly_like).performClick();
        MatchingSuccessActivity match = next(MatchingSuccessActivity.class);
        assertEquals(mid(c), partner(match));
    }

    @Test
    public void likeAndVisitorListsLoadEachPageOnceWhileTheScrollKeepsFiring() throws Exception {
        JSONObject me = facebookMember(unique("pg"), 1);
        List<Integer> ids = new ArrayList<>();
        // Each of 41 members likes me, is liked and favorited by me, and visits, so all four lists
        // hold 41 rows. Adding at index 0 puts the newest first, the same order as the lists.
        for (int k = 0; k < 41; k++) {
            JSONObject m = facebookMember(unique("p"), 2);
            like(m, me);
            like(me, m);
            post("procFavorite", Map.of("member_id", id(me), "user_id", id(m), "favorite", "0"));
            post("addVisit", Map.of("member_id", id(m), "visitor_id", id(me)));
            ids.add(0, mid(m));
        }
        MainActivity main = enter(me);
        tab(main, R.id.rly_tab3, R.id.tv_prev_like);
        // Pages of 20 give 20, 40 and then 41 rows. The visitor list has one header row, so it
        // alone passes 1.
        pagesOnce(next(PrevLikeMeActivity.class), 0, ids);
        tab(main, R.id.rly_tab5, R.id.rly_sent_like);
        pagesOnce(next(LikeFromMeActivity.class), 0, ids);
        click(main, R.id.rly_favorite);
        pagesOnce(next(FavoriteActivity.class), 0, ids);
        click(main, R.id.rly_visit);
        pagesOnce(next(VisitorActivity.class), 1, ids);
    }

    /**
     * Each list activity is its own scroll listener, so the activity is passed in that role.
     */
    private static void pagesOnce(Activity a, int header, List<Integer> ids) throws Exception {
        pagesOnce(a.findViewById(R.id.lsvList), (AbsListView.OnScrollListener) a, header, ids, "f_member_id");
    }
}
