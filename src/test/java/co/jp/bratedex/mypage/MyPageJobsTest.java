/*
 * Exercises the my-page screen and its editors, reached from the main screen's tab, with members,
 * photos and communities set up through direct server posts. Results are checked both on screen
 * and through getUserMainInfo. Image picks are simulated: the camera and gallery answers are JPEG
 * bytes registered on the content resolver, the crop screen is built with Robolectric from the
 * intent the chooser started, and results are passed back by hand, first from the cropper to the
 * chooser and then to my page. The helpers locate photo strip cells, profile rows by their title
 * text and list dialog items.
 */
package co.jp.bratedex.mypage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.jp.bratedex.AppTestBase;
import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.community.CommunityListActivity;
import co.jp.bratedex.activity.main.profile.ImageSelectActivity;
import co.jp.bratedex.activity.main.profile.IntroduceChangeActivity;
import co.jp.bratedex.activity.main.profile.IntroduceOtherActivity;
import co.jp.bratedex.activity.main.profile.IntroduceSampleActivity;
import co.jp.bratedex.activity.main.profile.MyPageActivity;
import co.jp.bratedex.activity.main.profile.PairsProfileActivity;
import co.jp.bratedex.activity.main.profile.TweetChangeActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.HorizontalListView;
import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.model.PhotoModel;
import co.jp.bratedex.model.UserModel;

/** My page and its editors (issue 7), each job from the launcher against the stand-ins. */
public class MyPageJobsTest extends AppTestBase {
    /**
     * Counter appended to gallery Uris so each registered byte supplier gets its own Uri; being
     * static, it keeps rising across tests.
     */
    private static int s_picked;

    @Test
    public void myPageShowsMeMyPhotosAndCommunities() throws Exception {
        JSONObject me = facebookMember(unique("mp"), 1);
        int id = me.getInt("f_member_id");
        // One sub photo is added on the server before the page opens, so the strip holds two
        // cells.
        post("uploadPhoto", Map.of("member_id", "" + id, "imageType", "Sub", "photo", "img/sub.png"));
        int c = post("create_community", Map.of("community_name", unique("c"), "community_category_id", "1", "photo", "img/c.png"))
                .getJSONObject("retdata").getJSONObject("community").getInt("f_community_id");
        post("community_partin", Map.of("member_id", "" + id, "community_id", "" + c));

        MyPageActivity page = myPage(me);
        assertEquals(me.getString("f_nickname"), text(page, R.id.tv_nick));
        assertEquals(me.getInt("f_age") + "歳", text(page, R.id.tv_age));
        assertEquals("東京都", text(page, R.id.tv_location));
        assertEquals("はじめまして!", text(page, R.id.tv_tweet));
        // The like and point counts are compared against a fresh login record rather than the
        // member created earlier.
        JSONObject mine = post("member_login", Map.of("facebook_id", me.getString("f_facebook_id"), "password", "")).getJSONObject("retdata").getJSONObject("member");
        assertEquals(mine.getInt("f_my_like") + "", text(page, R.id.tv_like_count));
        assertEquals(mine.getInt("f_my_point") + "", text(page, R.id.tv_point_count));
        assertEquals("無料会員\n本人未確認", text(page, R.id.tv_mem_status));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_profile1).getVisibility());
        // Cell 0 opens the sub-photo chooser (see the camera test), so sub photos start at cell 1.
        assertEquals(2, strip(page).getAdapter().getCount());
        assertEquals("img/sub.png", photo(page, 1).f_photo);
        AdapterView<?> grid = page.findViewById(R.id.gv_community);
        // The community grid fills asynchronously, hence the wait for the single joined community.
        waitUntil(() -> grid.getAdapter().getCount() == 1);

        click(page, R.id.tv_view_profile);
        UserProfileActivity profile = next(UserProfileActivity.class);
        // Viewing your own profile passes a user list whose first entry is this member.
        assertEquals(id, ((UserModel) ((List<?>) profile.getIntent().getSerializableExtra("m_users")).get(0)).f_member_id);
        click(page, R.id.tv_show_all_community);
        assertEquals(5, next(CommunityListActivity.class).getIntent().getIntExtra("community_type", 0));
        click(page, R.id.tv_pairs_profile);
        // This button opens the pairs profile with detail false; tv_detail_profile opens it with
        // detail true.
        assertFalse(next(PairsProfileActivity.class).getIntent().getBooleanExtra("detail", false));
    }

    @Test
    public void cameraUploadsTheMainPhotoAndGalleryAddsASubPhoto() throws Exception {
        MyPageActivity page = myPage(facebookMember(unique("ph"), 2));
        click(page, R.id.iv_camera);
        ImageSelectActivity sel = next(ImageSelectActivity.class);
        click(sel, R.id.tv_camera);
        // Without the permission, the first tap only requests CAMERA and starts no capture.
        assertEquals(Manifest.permission.CAMERA, shadowOf(sel).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(sel).peekNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(sel, R.id.tv_camera);
        ShadowActivity.IntentForResult camera = shadowOf(sel).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app is simulated by registering JPEG bytes at the output Uri the screen
        // passed in the capture intent.
        wrote(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), jpeg(60, 40));
        // The data intent is null because the capture writes to EXTRA_OUTPUT instead.
        shadowOf(sel).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String cropped = finishPick(page, sel);
        // The upload runs asynchronously, and f_photo_status becomes 1 once a main photo is
        // stored.
        waitUntil(() -> UserManager.getInstance().f_photo_status == 1);
        assertTrue(UserManager.getInstance().f_photo.startsWith("uploads/"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_profile).getVisibility());
        // With a main photo, iv_profile is shown and the placeholder iv_profile1 is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.iv_profile1).getVisibility());
        try (InputStream in = new URL(Constant.SERVER_URL + UserManager.getInstance().f_photo).openStream()) {
            // The server's copy must match the cropped file byte for byte, so the crop is uploaded
            // as it is.
            assertArrayEquals(Files.readAllBytes(Path.of(cropped)), in.readAllBytes());
        }

        strip(page).performItemClick(null, 0, 0);
        sel = next(ImageSelectActivity.class);
        // Cell 0 opens the chooser for a new sub photo.
        assertEquals("Sub", sel.getIntent().getStringExtra("imageType"));
        gallery(sel, jpeg(80, 50));
        finishPick(page, sel);
        waitUntil(() -> strip(page).getAdapter().getCount() == 2);
        assertTrue(photo(page, 1).f_photo.startsWith("uploads/"));
    }

    @Test
    public void aSubPhotosMenuReplacesItSwapsItWithTheMainPhotoOrDeletesIt() throws Exception {
        JSONObject me = facebookMember(unique("sm"), 1);
        int id = me.getInt("f_member_id");
        // Three sub photos plus cell 0 make four cells.
        for (String p : new String[]{"img/a.png", "img/b.png", "img/c.png"})
            post("uploadPhoto", Map.of("member_id", "" + id, "imageType", "Sub", "photo", p));
        MyPageActivity page = myPage(me);
        assertEquals(4, strip(page).getAdapter().getCount());

        menu(page, 1, 0);
        ImageSelectActivity sel = next(ImageSelectActivity.class);
        // Menu item 0 (replace) opens the chooser with the id of the photo in that cell.
        assertEquals(photo(page, 1).f_photo_id, sel.getIntent().getIntExtra("photo_id", 0));
        gallery(sel, jpeg(80, 50));
        finishPick(page, sel);
        waitUntil(() -> photo(page, 1).f_photo.startsWith("uploads/"));
        String replaced = photo(page, 1).f_photo;

        // Menu item 1 makes the replaced photo the main photo, and the strip drops from 4 cells to
        // 3.
        menu(page, 1, 1);
        waitUntil(() -> replaced.equals(UserManager.getInstance().f_photo));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_profile).getVisibility());
        assertEquals(3, strip(page).getAdapter().getCount());

        // Menu item 2 deletes cell 1, which leaves the third upload as the only sub photo.
        menu(page, 1, 2);
        waitUntil(() -> strip(page).getAdapter().getCount() == 2);
        assertEquals("img/c.png", photo(page, 1).f_photo);
        // Deleting on the server behind the page's back makes the next menu delete fail with a
        // toast while the strip keeps its two cells.
        post("deletePhoto", Map.of("member_id", "" + id, "photo_id", "" + photo(page, 1).f_photo_id));
        menu(page, 1, 2);
        waitUntil(() -> "写真が見つかりません。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, strip(page).getAdapter().getCount());
    }

    @Test
    public void aCancelledOrFailedPickSendsNothing() throws Exception {
        MyPageActivity page = myPage(facebookMember(unique("cx"), 1));
        strip(page).performItemClick(null, 0, 0);
        ImageSelectActivity sel = next(ImageSelectActivity.class);
        click(sel, R.id.tv_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(sel).getNextStartedActivityForResult();
        // A cancelled gallery result must not start the cropper; a null intent prints as a string
        // without the class name.
        shadowOf(sel).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(String.valueOf(shadowOf(sel).peekNextStartedActivity()).contains("CropImageActivity"));

        // Makes bitmap decoding fail on invalid bytes, so the cropper finishes with its error
        // code.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        gallery(sel, "not an image".getBytes());
        ShadowActivity.IntentForResult crop = shadowOf(sel).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(sel).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(cropper).getResultCode());
        // After a failed crop, the chooser stays open so the user can try again.
        assertFalse(sel.isFinishing());

        // Tapping the background closes the chooser with RESULT_CANCELED.
        click(sel, R.id.rly_bg);
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sel).getResultCode());
    }

    @Test
    public void tweetCountsChecksItsLengthSavesAndDeletes() throws Exception {
        JSONObject me = facebookMember(unique("tw"), 1);
        MyPageActivity page = myPage(me);
        click(page, R.id.rly_tweet);
        TweetChangeActivity tw = next(TweetChangeActivity.class);
        // The limit is 24 characters; the default tweet has 7 characters, so 24 − 7 gives 17.
        assertEquals("あと17文字", text(tw, R.id.tv_rest));
        // "abc" is below the minimum of 4 and shows 21 left; 25 characters are above 24 and show
        // -1.
        for (String bad : new String[]{"abc", "あ".repeat(25)}) {
            type(tw, R.id.edt_tweet, bad);
            assertEquals("あと" + (24 - bad.length()) + "文字", text(tw, R.id.tv_rest));
            click(tw, R.id.tv_save);
            assertEquals("つぶやきは4文字以上~24文字以内です", ShadowToast.getTextOfLatestToast());
        }
        type(tw, R.id.edt_tweet, "週末は映画館にいます");
        click(tw, R.id.tv_save);
        waitUntil(tw::isFinishing);
        assertEquals("週末は映画館にいます", member(me).getString("f_tweet"));
        // My page reads the tweet again on resume, so resume is forced here.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertEquals("週末は映画館にいます", text(page, R.id.tv_tweet));

        click(page, R.id.rly_tweet);
        TweetChangeActivity again = next(TweetChangeActivity.class);
        assertEquals("週末は映画館にいます", text(again, R.id.edt_tweet));
        // Delete restores the default tweet on the server, on screen and in UserManager, and keeps
        // the editor open.
        click(again, R.id.tv_delete);
        waitUntil(() -> text(again, R.id.edt_tweet).equals("はじめまして!"));
        assertEquals("あと17文字", text(again, R.id.tv_rest));
        assertEquals("はじめまして!", member(me).getString("f_tweet"));
        assertEquals("はじめまして!", UserManager.getInstance().f_tweet);
        assertFalse(again.isFinishing());
    }

    @Test
    public void introductionCountsChecksItsLengthAndSaves() throws Exception {
        JSONObject me = facebookMember(unique("in"), 1);
        click(myPage(me), R.id.tv_introduce);
        IntroduceChangeActivity in = next(IntroduceChangeActivity.class);
        // Empty, so all 1000 characters are left.
        assertEquals("あと1000文字", text(in, R.id.tv_rest));
        // A male member (1) is offered other male members; the gender-2 test below sees the female
        // wording.
        assertEquals("他の男性会員を見る", text(in, R.id.tv_other));
        // 19 and 1001 characters fall just outside the 20 to 1000 range.
        for (String bad : new String[]{"あ".repeat(19), "あ".repeat(1001)}) {
            type(in, R.id.edt_intro, bad);
            assertEquals("あと" + (1000 - bad.length()) + "文字", text(in, R.id.tv_rest));
            click(in, R.id.tv_save);
            assertEquals("自己紹介文は20文字以上~1000文字以内です。", ShadowToast.getTextOfLatestToast());
        }
        String intro = "はじめまして。休日は山歩きと写真撮影を楽しんでいます。";
        type(in, R.id.edt_intro, intro);
        click(in, R.id.tv_save);
        waitUntil(in::isFinishing);
        assertEquals(intro, member(me).getString("f_introduce"));
        assertEquals(intro, UserManager.getInstance().f_introduce);
    }

    @Test
    public void aSampleFillsTheIntroduction() throws Exception {
        click(myPage(facebookMember(unique("sa"), 2)), R.id.tv_introduce);
        IntroduceChangeActivity in = next(IntroduceChangeActivity.class);
        click(in, R.id.tv_sample);
        // Built by hand from the started intent so its lifecycle can stop after create.
        ActivityController<IntroduceSampleActivity> opening = Robolectric.buildActivity(IntroduceSampleActivity.class, nextIntent());
        IntroduceSampleActivity sa = opening.create().get();
        // Taps before the samples load must neither crash nor close the screen.
        for (int id : new int[]{R.id.tv_select, R.id.tv_prev, R.id.tv_next}) click(sa, id);   // before the samples arrive
        assertFalse(sa.isFinishing());
        opening.start().postCreate(null).resume().visible();
        ViewPager pager = sa.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(0, pager.getCurrentItem());
        JSONArray samples = post("getIntroSample", Map.of()).getJSONObject("retdata").getJSONArray("array");
        assertEquals(samples.length(), pager.getAdapter().getCount());
        click(sa, R.id.tv_prev);
        assertEquals(0, pager.getCurrentItem());
        // length + 1 taps of next stop on the last page, and prev on page 0 stays on page 0.
        for (int k = 0; k <= samples.length(); k++) click(sa, R.id.tv_next);
        assertEquals(samples.length() - 1, pager.getCurrentItem());
        click(sa, R.id.tv_prev);
        settle();
        int at = samples.length() - 2;
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // position, which finds the page shown.
        View shown = sa.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + at).getView();
        // The label is 1-based, so position at shows No. at+1.
        assertEquals("No." + (at + 1), ((TextView) shown.findViewById(R.id.tv_label)).getText().toString());
        String sample = samples.getJSONObject(at).getString("f_introduce_sample");
        assertEquals(sample, ((TextView) shown.findViewById(R.id.tv_text)).getText().toString());

        click(sa, R.id.tv_select);
        assertTrue(sa.isFinishing());
        // The chosen sample is handed back to the editor, which fills the text and updates the
        // count.
        shadowOf(in).receiveResult(sa.getIntent(), shadowOf(sa).getResultCode(), shadowOf(sa).getResultIntent());
        assertEquals(sample, text(in, R.id.edt_intro));
        assertEquals("あと" + (1000 - sample.length()) + "文字", text(in, R.id.tv_rest));
    }

    @Test
    public void otherMembersOfMyGenderOpenTheirProfiles() throws Exception {
        JSONObject me = facebookMember(unique("ot"), 2);
        List<String> others = new ArrayList<>();
        // Inserted at the front so the list runs from newest to oldest, the order the grid is
        // expected to show.
        for (int k = 0; k < 4; k++) others.add(0, facebookMember(unique("w"), 2).getString("f_nickname"));
        // A male member who must not appear in the female list.
        facebookMember(unique("m"), 1);
        click(myPage(me), R.id.tv_introduce);
        click(next(IntroduceChangeActivity.class), R.id.tv_other);
        IntroduceOtherActivity ot = next(IntroduceOtherActivity.class);
        assertEquals("他の女性会員を見る", text(ot, R.id.tv_title));
        GridView grid = ot.findViewById(R.id.gvList);
        // Exactly the four other women appear, so neither the member herself nor the male member
        // is listed.
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        for (int k = 0; k < 4; k++) assertEquals(others.get(k), ((UserModel) grid.getAdapter().getItem(k)).f_nickname);

        grid.performItemClick(null, 2, 0);
        UserProfileActivity profile = next(UserProfileActivity.class);
        assertEquals(2, profile.getIntent().getIntExtra("userIndex", 0));
        assertEquals(4, ((List<?>) profile.getIntent().getSerializableExtra("m_users")).size());
        // Another member's profile opened from here hides the like row.
        assertEquals(View.GONE, profile.findViewById(R.id.rly_like).getVisibility());
    }

    @Test
    public void detailedProfileEditsSaveAndShowOnMyProfile() throws Exception {
        JSONObject me = facebookMember(unique("pp"), 1);
        MyPageActivity page = myPage(me);
        click(page, R.id.tv_detail_profile);
        PairsProfileActivity pp = next(PairsProfileActivity.class);
        assertTrue(pp.getIntent().getBooleanExtra("detail", false));
        // Waits for the loading dialog so the rows have been filled.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> shown = rows(pp.findViewById(R.id.lly_basic));
        assertEquals("会社員", shown.get("職業"));
        assertEquals("170cm", shown.get("身長"));
        assertEquals("東京都", shown.get("居住地"));

        choose(pp, "体型", 2);
        choose(pp, "年俸", 1);
        // Several ticks are stored comma-joined, in list order.
        choose(pp, "性格・タイプ", 1, 2);
        row(pp, "好きなこと・趣味").performClick();
        Dialog hobbies = ShadowDialog.getLatestDialog();
        ((EditText) hobbies.findViewById(R.id.edt_input1)).setText("登山");
        hobbies.findViewById(R.id.tv_set).performClick();
        row(pp, "居住地").performClick();
        Dialog place = ShadowDialog.getLatestDialog();
        place.findViewById(R.id.rly_other).performClick();
        // Residence from the other-countries list, row 0.
        pickItems(place, 0);
        click(pp, R.id.tv_save);
        waitUntil(pp::isFinishing);

        JSONObject saved = member(me);
        // The expected salary text is read from the server's own list at the same row 1.
        String salary = post("getExtraInfo", Map.of()).getJSONObject("retdata").getJSONArray("salary").getJSONObject(1).getString("f_salary_name");
        assertEquals("普通", saved.getString("f_body"));
        assertEquals(salary, saved.getString("f_salary"));
        assertEquals("優しい,素直", saved.getString("f_personality"));
        assertEquals("登山", saved.getString("f_hobbies"));
        assertEquals("アメリカ", saved.getString("f_location"));
        assertEquals("会社員", saved.getString("f_job"));

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertEquals("アメリカ", text(page, R.id.tv_location));
        click(page, R.id.tv_view_profile);
        UserProfileActivity profile = next(UserProfileActivity.class);
        // The detail blocks fill asynchronously; waiting for the fourth one assumes it fills last.
        waitUntil(() -> ((ViewGroup) profile.findViewById(R.id.lly_detail4)).getChildCount() > 0);
        Map<String, String> mine = new HashMap<>();
        for (int id : new int[]{R.id.lly_detail1, R.id.lly_detail2, R.id.lly_detail3, R.id.lly_detail4})
            mine.putAll(rows(profile.findViewById(id)));
        // On the profile screen, each title has a trailing colon.
        assertEquals("普通", mine.get("体型:"));
        assertEquals(salary, mine.get("年俸:"));
        assertEquals("優しい,素直", mine.get("性格・タイプ:"));
        assertEquals("登山", mine.get("好きなこと・趣味:"));
        assertEquals("アメリカ", mine.get("居住地:"));
        assertEquals("会社員", mine.get("職業:"));
    }

    // ---------------------------------------------------------------- helpers

    private static MyPageActivity myPage(JSONObject member) throws Exception {
        // The profile image tapped depends on photo status, because only one of the two views is
        // visible.
        MainActivity main = signIn(member);
        click(main, R.id.rly_tab5);
        settle();
        click(main, UserManager.getInstance().f_photo_status == 1 ? R.id.iv_profile : R.id.iv_profile1);
        MyPageActivity page = next(MyPageActivity.class);
        // Waits until the strip has at least cell 0, so callers can index it.
        waitUntil(() -> strip(page).getAdapter().getCount() > 0);
        return page;
    }

    private static JSONObject member(JSONObject m) throws Exception {
        // Reads the stored record from the server, independent of what the app has cached.
        return post("getUserMainInfo", Map.of("member_id", m.getString("f_member_id"))).getJSONObject("retdata").getJSONObject("user");
    }

    /** Title to text of the item_profile_detail rows in a block. */
    private static Map<String, String> rows(ViewGroup block) {
        // Rows with the same title overwrite each other, and the last one wins.
        Map<String, String> m = new HashMap<>();
        for (int k = 0; k < block.getChildCount(); k++)
            m.put(((TextView) block.getChildAt(k).findViewById(R.id.tv_title)).getText().toString(),
                    ((TextView) block.getChildAt(k).findViewById(R.id.tv_text)).getText().toString());
        return m;
    }

    private static View row(Activity pp, String title) {
        // Searches the basic block first, then the detail block, and fails naming the missing
        // title.
        for (int id : new int[]{R.id.lly_basic, R.id.lly_detail}) {
            ViewGroup block = pp.findViewById(id);
            for (int k = 0; k < block.getChildCount(); k++)
                if (((TextView) block.getChildAt(k).findViewById(R.id.tv_title)).getText().toString().equals(title)) return block.getChildAt(k);
        }
        throw new AssertionError(title);
    }

    /** Opens a row's list dialog, ticks the items and sets them. */
    private static void choose(Activity pp, String title, int... items) {
        row(pp, title).performClick();
        pickItems(ShadowDialog.getLatestDialog(), items);
    }

    private static void pickItems(Dialog d, int... items) {
        // Settles so the dialog's list has laid out its rows; getChildAt(k) assumes item k is on
        // screen at index k.
        settle();
        ListView list = d.findViewById(R.id.lsvList);
        for (int k : items) list.getChildAt(k).findViewById(R.id.rb_title).performClick();
        d.findViewById(R.id.tv_set).performClick();
    }

    private static HorizontalListView strip(Activity page) {
        return page.findViewById(R.id.hlvPhotoList);
    }

    private static PhotoModel photo(Activity page, int i) {
        return (PhotoModel) strip(page).getAdapter().getItem(i);
    }

    private static void menu(MyPageActivity page, int cell, int item) {
        strip(page).performItemClick(null, cell, 0);
        // Taps the strip cell, then the item at this index in the menu it opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap compressed at quality 90, used only to give the pickers decodable bytes.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** What the other app wrote at the Uri (registered, as Robolectric cannot close provider descriptors without --add-opens java.io). */
    private static void wrote(Uri uri, byte[] bytes) {
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
    }

    /** Taps the gallery entry and answers the picker as a gallery app would. */
    private static void gallery(ImageSelectActivity sel, byte[] picked) {
        click(sel, R.id.tv_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(sel).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A fresh number for each pick keeps one test's bytes from being served for another pick.
        Uri uri = Uri.parse("content://media/external/images/media/" + (++s_picked));
        wrote(uri, picked);
        // As from a gallery app, the chosen Uri comes back as the result's data.
        shadowOf(sel).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Runs the crop screen the chooser started, hands its result back, then the chooser's result to my page. */
    private static String finishPick(MyPageActivity page, ImageSelectActivity sel) {
        ShadowActivity.IntentForResult crop = shadowOf(sel).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // With valid bytes, the cropper finishes successfully during setup.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(sel).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The chooser closes once it receives the crop result, so its result is ready for my page.
        assertTrue(sel.isFinishing());
        shadowOf(page).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        // The chooser's result names the cropped file on disk, which the camera test compares with
        // the upload.
        return shadowOf(sel).getResultIntent().getStringExtra("filename");
    }
}
