/*
 * Exercises the app's community screens under Robolectric against a server reached through the
 * base class's post helper. Each test seeds communities and members with server calls (community,
 * join, post), signs in, and opens the community tab through home. It then drives views with
 * click, tap, scrollToEnd and search, and most of these idle the main looper so posted work runs
 * before the next assertion. A launched screen is captured with next before it is inspected, and
 * answer routes a finished screen's result back to its caller. Counts that depend on everything
 * stored on the server are read from it with total or pages rather than fixed.
 */
package co.jp.bratedex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import co.jp.bratedex.AppTestBase;
import co.jp.bratedex.R;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.activity.main.community.CommunityCreateActivity;
import co.jp.bratedex.activity.main.community.CommunityDescriptionActivity;
import co.jp.bratedex.activity.main.community.CommunityDetailActivity;
import co.jp.bratedex.activity.main.community.CommunityListActivity;
import co.jp.bratedex.activity.main.profile.MyPageActivity;
import co.jp.bratedex.activity.main.profile.UserProfileActivity;

public class CommunityJobsTest extends AppTestBase {
    /**
     * Titles of the four home rows in the order the community list must show them; tests index
     * this array with the same k passed to getChildAt.
     */
    private static final String[] ROWS = {"人気コミュニティ", "おすすめコミュニティ", "新着コミュニティ", "殿堂入リ"};

    @Test
    public void homeShowsBannersCategoriesAndRowsAndTheInformationIconOpensTheDescription() throws Exception {
        String big = unique("big"), fresh = unique("fresh");
        // The first community gets 11 joined members and the second, created afterwards, none, so
        // the second must head the newest row at index 2.
        community(big, 2, 11);
        community(fresh, 2, 0);
        MainActivity main = signIn(facebookMember(unique("me"), 1));
        View home = home(main);

        assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_banner)).getAdapter().getCount());
        ListView cats = home.findViewById(R.id.lv_category);
        // Ten category rows are expected to be laid out as children of the list.
        assertEquals(10, cats.getChildCount());
        // The count in parentheses comes from the server's category-2 total, because it depends on
        // every community stored under that category, not only the ones made here.
        assertEquals("スポーツ(" + total("get_community_category_list", "community_category_id", "2") + ")",
                text(cats.getChildAt(1).findViewById(R.id.tv_category)));
        ListView rows = home.findViewById(R.id.lv_community);
        for (int k = 0; k < 4; k++) assertEquals(ROWS[k], text(rows.getChildAt(k).findViewById(R.id.tv_title)));
        // The community with members must appear in rows 0 and 3, while the empty one must stay
        // out of row 3.
        assertTrue(names(row(rows, 0)).contains(big));
        assertEquals(fresh, name(row(rows, 2), 0));
        assertTrue(names(row(rows, 3)).contains(big));
        assertFalse(names(row(rows, 3)).contains(fresh));

        click(main, R.id.iv_information);
        next(CommunityDescriptionActivity.class);
    }

    @Test
    public void eachRowsMoreOpensItsWholeListUnderTheRowsTitle() throws Exception {
        community(unique("famous"), 1, 10);
        MainActivity main = signIn(facebookMember(unique("me"), 1));
        ListView rows = home(main).findViewById(R.id.lv_community);
        for (int k = 0; k < 4; k++) {
            AdapterView<?> row = row(rows, k);
            // Names are captured before the click as one comma-joined string, so startsWith below
            // checks both membership and order of the strip against the full list.
            String shown = names(row);
            rows.getChildAt(k).findViewById(R.id.tv_more).performClick();
            CommunityListActivity list = next(CommunityListActivity.class);
            assertEquals(ROWS[k], text(list.findViewById(R.id.tv_title)));
            AdapterView<?> grid = list.findViewById(R.id.gvList);
            // The full list loads asynchronously, so its first page is awaited before comparing.
            waitUntil(() -> grid.getCount() > 0);
            assertTrue(names(grid).startsWith(shown));
        }
    }

    @Test
    public void aCategoryListsItsCommunitiesTwentyAPageAndATapOpensTheDetail() throws Exception {
        String word = unique("job");
        // Twenty-one communities in one category guarantee at least one more than the first page
        // of 20.
        for (int k = 0; k < 21; k++) community(word + "_" + k, 9, 0);
        MainActivity main = signIn(facebookMember(unique("me"), 1));
        ListView cats = home(main).findViewById(R.id.lv_category);
        // Child 8 is clicked while the totals use category id 9, so a zero-based list position k
        // stands for category id k+1; row 1 with id 2 above and the category helper rely on the
        // same offset.
        cats.performItemClick(cats.getChildAt(8), 8, 8);

        CommunityListActivity list = next(CommunityListActivity.class);
        assertEquals("仕事", text(list.findViewById(R.id.tv_title)));
        AbsListView grid = list.findViewById(R.id.gvList);
        waitUntil(() -> grid.getCount() == 20);
        int all = total("get_community_category_list", "community_category_id", "9");
        scrollToEnd(grid);
        // Scrolling loads the second page, so the count becomes 40 or the total if smaller; for
        // example a total of 25 must give 25.
        waitUntil(() -> grid.getCount() == Math.min(all, 40));
        assertTrue(names(grid).contains(word + "_0"));

        // The name is read before tap, since tap scrolls the grid and changes which children
        // exist.
        String tapped = name(grid, 3);
        tap(grid, 3);
        CommunityDetailActivity detail = next(CommunityDetailActivity.class);
        assertEquals(tapped, text(detail.findViewById(R.id.tv_title)));
    }

    @Test
    public void myPageListsOnlyTheCommunitiesIJoined() throws Exception {
        JSONObject me = facebookMember(unique("me"), 1);
        String a = unique("mine"), b = unique("mine");
        join(community(a, 3, 1), me);
        // The second community is both created and joined after the first, and the expected order
        // below lists it first.
        join(community(b, 5, 0), me);
        // A community with other members but not this one must be left out, which the exact count
        // of 2 checks.
        community(unique("other"), 5, 2);
        MainActivity main = signIn(me);
        click(main, R.id.rly_tab5);
        // The other tab's fragment is attached asynchronously, so it is awaited before its profile
        // icon is clicked.
        waitUntil(() -> main.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_OTHER) != null);
        click(main.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_OTHER).getView(), R.id.iv_profile);
        MyPageActivity page = next(MyPageActivity.class);
        click(page, R.id.tv_show_all_community);

        CommunityListActivity list = next(CommunityListActivity.class);
        assertEquals("コミュニティ一覧", text(list.findViewById(R.id.tv_title)));
        AdapterView<?> grid = list.findViewById(R.id.gvList);
        waitUntil(() -> grid.getCount() == 2);
        assertEquals(b + "," + a + ",", names(grid));
    }

    @Test
    public void searchShowsTheNoDataViewOnlyWhileNothingMatchesAndPagesTwenty() throws Exception {
        String word = unique("surf");
        for (int k = 0; k < 21; k++) community(word + "_" + k, 2, 0);
        MainActivity main = signIn(facebookMember(unique("me"), 1));
        home(main);
        click(main, R.id.iv_search);
        // Opening search must hide the normal action bar.
        assertEquals(View.GONE, main.findViewById(R.id.lly_action_bar).getVisibility());
        AbsListView grid = main.findViewById(R.id.gv_search);
        View noData = main.findViewById(R.id.lly_no_data);

        String none = unique("nothing");
        search(main, none);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        // A fruitless search term is echoed in both no-data labels.
        assertEquals(none, text(main.findViewById(R.id.tv_search1)));
        assertEquals(none, text(main.findViewById(R.id.tv_search2)));
        assertEquals(View.GONE, grid.getVisibility());

        // Searching the upper-cased word must still find the 21 seeded communities, so matching is
        // expected to ignore case.
        search(main, word.toUpperCase());
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 20);
        assertEquals(View.GONE, noData.getVisibility());
        scrollToEnd(grid);
        // Only the 21 seeded names contain the unique word, so the second page adds exactly one
        // item.
        waitUntil(() -> grid.getCount() == 21);

        // Position 20 is the single item loaded by the second page.
        String tapped = name(grid, 20);
        tap(grid, 20);
        assertEquals(tapped, text(next(CommunityDetailActivity.class).findViewById(R.id.tv_title)));

        // Cancel empties the field and hides results but keeps the search bar open; back then
        // closes it and restores the action bar.
        click(main, R.id.iv_search_cancel);
        assertEquals("", text(main.findViewById(R.id.edt_search)));
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lly_search_bar).getVisibility());
        click(main, R.id.iv_search_back);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lly_action_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lly_search_bar).getVisibility());
    }

    @Test
    public void createFromAFruitlessSearchWithAGalleryPhotoAndACategoryReloadsTheHome() throws Exception {
        MainActivity main = signIn(facebookMember(unique("me"), 1));
        View home = home(main);
        click(main, R.id.iv_search);
        String name = unique("new");
        search(main, name);
        waitUntil(() -> main.findViewById(R.id.lly_no_data).getVisibility() == View.VISIBLE);
        click(main, R.id.tv_create);
        CommunityCreateActivity create = next(CommunityCreateActivity.class);
        // The create screen shows a progress dialog while its server calls run; its fields are
        // read only once that dialog is gone.
        waitIdle();
        // The fruitless search term is carried over as the proposed community name.
        assertEquals(name, text(create.findViewById(R.id.edt_name)));
        // Submitting with only the name filled must be refused with the fill-all toast.
        click(create, R.id.tv_create);
        assertEquals("項目を全て埋めてください", ShadowToast.getTextOfLatestToast());

        click(create, R.id.iv_photo);
        // Item 1 of the photo dialog is the gallery choice, which must start an ACTION_PICK
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real PNG written to the cache directory is returned as the picked image, and the crop
        // screen that follows is finished and its result handed back.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("gallery.png"))));
        answer(create, next(CropImageActivity.class));
        category(create, 3);
        assertEquals("音楽", text(create.findViewById(R.id.tv_category)));
        click(create, R.id.tv_create);
        waitUntil(create::isFinishing);
        // Handing the finished create screen's result to the main activity is what the home reload
        // below depends on.
        answer(main, create);

        waitUntil(() -> main.findViewById(R.id.lly_action_bar).getVisibility() == View.VISIBLE
                && name.equals(name(row(home.findViewById(R.id.lv_community), 2), 0)));
        // The server is queried by the new name to confirm that the chosen category id and the
        // uploaded photo were stored.
        JSONObject made = post("get_community_search_list", Map.of("search", name, "page", "1"))
                .getJSONObject("retdata").getJSONArray("list").getJSONObject(0);
        assertEquals(3, made.getInt("f_community_category_id"));
        // The stored photo path is relative to the server base and must be served with an image
        // content type.
        HttpURLConnection photo = (HttpURLConnection) new URL(server + made.getString("f_photo")).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertTrue(photo.getContentType().startsWith("image/"));
    }

    @Test
    public void aCameraPhotoIsCroppedButAnEmptyOrBlankNameIsRefused() throws Exception {
        MainActivity main = signIn(facebookMember(unique("me"), 1));
        home(main);
        click(main, R.id.iv_search);
        search(main, unique("cam"));
        waitUntil(() -> main.findViewById(R.id.lly_no_data).getVisibility() == View.VISIBLE);
        click(main, R.id.tv_create);
        CommunityCreateActivity create = next(CommunityCreateActivity.class);
        waitIdle();

        click(create, R.id.iv_photo);
        // Item 0 is the camera choice; the first time it only requests the CAMERA permission, so
        // the permission is granted and the choice repeated.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(create).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(create, R.id.iv_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shot = nextIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture intent names the Uri the camera would write to; the test writes an 80 by 120
        // JPEG there itself and returns null data, since the image is read from that Uri.
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = create.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(create).receiveResult(shot, Activity.RESULT_OK, null);
        answer(create, next(CropImageActivity.class));
        category(create, 1);
        // An empty name fails the fill-all check straight away.
        type(create, R.id.edt_name, "");
        click(create, R.id.tv_create);
        assertEquals("項目を全て埋めてください", ShadowToast.getTextOfLatestToast());
        // A blank name of two spaces passes that check, and its own toast is awaited rather than
        // read at once; the screen must stay open.
        type(create, R.id.edt_name, "  ");
        click(create, R.id.tv_create);
        waitUntil(() -> "コミュニティ名を入力してください。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
    }

    @Test
    public void detailShowsTheCommunityJoinsAndLeavesPagesMembersAndOpensTheirProfiles() throws Exception {
        String name = unique("detail");
        // Twenty-one members make the detail grid's first page of 20 one short of the total.
        community(name, 4, 21);
        MainActivity main = signIn(facebookMember(unique("me"), 1));
        CommunityDetailActivity detail = detail(main, name);
        AbsListView grid = detail.findViewById(R.id.gvList);
        assertEquals(name, text(detail.findViewById(R.id.tv_name)));
        assertEquals("映画・ドラマ", text(detail.findViewById(R.id.tv_category)));
        assertEquals("メンバー 21人", text(detail.findViewById(R.id.tv_total_count)));
        assertEquals("21人", text(detail.findViewById(R.id.tv_search_count)));
        assertEquals(20, grid.getCount());
        TextView partin = detail.findViewById(R.id.tv_partin);
        assertEquals("このコミュニティに参加する", text(partin));

        // Joining turns the button into the leave text, selects it and raises the shown count from
        // 21 to 22; leaving reverses both.
        partin.performClick();
        waitUntil(() -> text(partin).equals("このコミュニティを退会する"));
        assertTrue(partin.isSelected());
        assertEquals("メンバー 22人", text(detail.findViewById(R.id.tv_total_count)));
        partin.performClick();
        waitUntil(() -> text(partin).equals("このコミュニティに参加する"));
        assertEquals("メンバー 21人", text(detail.findViewById(R.id.tv_total_count)));

        // Scrolling to the end loads the 21st member.
        scrollToEnd(grid);
        waitUntil(() -> grid.getCount() == 21);
        tap(grid, 0);
        UserProfileActivity profile = next(UserProfileActivity.class);
        // The profile screen receives every loaded member in its intent, all 21.
        assertEquals(21, ((java.util.List<?>) profile.getIntent().getSerializableExtra("m_users")).size());
        waitUntil(() -> profile.findViewById(R.id.tv_community_more) != null);
        // Each seeded member was created inside community and joined only this one, so their list
        // holds exactly this community.
        click(profile, R.id.tv_community_more);
        CommunityListActivity list = next(CommunityListActivity.class);
        AdapterView<?> theirs = list.findViewById(R.id.gvList);
        waitUntil(() -> theirs.getCount() == 1);
        assertEquals(name, name(theirs, 0));
    }

    @Test
    public void theLocationFilterNarrowsMembersToJapaneseCitiesOrOtherCountries() throws Exception {
        JSONObject c = community(unique("loc"), 6, 0);
        JSONObject tokyo = facebookMember(unique("tokyo"), 2), osaka = facebookMember(unique("osaka"), 2), uk = facebookMember(unique("uk"), 2);
        // Two members get their profile location changed while the third keeps the one it was
        // created with, giving the filter distinct values to narrow on.
        post("updateProfile", Map.of("member_id", id(osaka), "country_id", "1", "city_id", "27"));
        post("updateProfile", Map.of("member_id", id(uk), "country_id", "3", "city_id", "0"));
        for (JSONObject m : new JSONObject[]{tokyo, osaka, uk}) join(c, m);
        MainActivity main = signIn(facebookMember(unique("me"), 1));
        CommunityDetailActivity detail = detail(main, c.getString("f_community_name"));
        AbsListView grid = detail.findViewById(R.id.gvList);
        ImageView filter = detail.findViewById(R.id.iv_search);
        assertEquals(3, grid.getCount());

        // Choosing Japan with row 12 must leave only the member whose location was not changed,
        // and the selected filter icon marks an active filter.
        View d = location(detail, R.id.rly_japan, 12);
        click(d, R.id.tv_set);
        waitUntil(() -> grid.getCount() == 1);
        assertEquals(tokyo.getString("f_nickname"), nick(grid));
        assertTrue(filter.isSelected());

        // Switching to other countries must still show the earlier Japan city label, and the
        // result must be just the member updated with country 3.
        d = location(detail, R.id.rly_other, 1);
        assertEquals("東京都", text(d.findViewById(R.id.tv_city)));
        click(d, R.id.tv_set);
        String ukName = uk.getString("f_nickname");
        waitUntil(() -> grid.getCount() == 1 && nick(grid).equals(ukName));

        // Returning to Japan shows the earlier country label; with rows 0 and 12 ticked nobody
        // must match, so the no-data view replaces the grid and the count label.
        d = location(detail, R.id.rly_japan, 0);
        assertEquals("イギリス", text(d.findViewById(R.id.tv_country)));
        check((ListView) d.findViewById(R.id.lsvList), 12);
        click(d, R.id.tv_set);
        waitUntil(() -> detail.findViewById(R.id.lly_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_search_count).getVisibility());

        // The dont-care choice must restore all three members and clear the icon's selection.
        filter.performClick();
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.rly_dont_care);
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 3);
        assertFalse(filter.isSelected());
    }

    @Test
    public void searchCategoryAndMemberGridsLoadEachPageOnceWhileTheScrollKeepsFiring() throws Exception {
        String word = unique("page");
        // Forty-one communities under category 9 and one community with 41 members give each of
        // the three grids below more than two pages of 20.
        for (int k = 0; k < 40; k++) community(word + "_" + k, 9, 0);
        JSONObject c = community(word + "_40", 9, 41), me = facebookMember(unique("me"), 1);
        MainActivity main = signIn(me);
        View home = home(main);
        click(main, R.id.iv_search);
        search(main, word);
        // The community fragment is cast to the scroll listener of the search grid; the list and
        // detail activities are passed in the same role for their grids.
        AbsListView.OnScrollListener tab = (AbsListView.OnScrollListener) main.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_COMMUNITY);
        pagesOnce(main.findViewById(R.id.gv_search), tab, 0, pages("get_community_search_list", Map.of("search", word), "f_community_id"), "f_community_id");
        click(main, R.id.iv_search_back);

        ListView cats = home.findViewById(R.id.lv_category);
        cats.performItemClick(cats.getChildAt(8), 8, 8);
        CommunityListActivity list = next(CommunityListActivity.class);
        pagesOnce(list.findViewById(R.id.gvList), list, 0, pages("get_community_category_list", Map.of("community_category_id", "9"), "f_community_id"), "f_community_id");

        CommunityDetailActivity detail = detail(main, c.getString("f_community_name"));
        pagesOnce(detail.findViewById(R.id.gvList), detail, 0,
                pages("get_community_detail", Map.of("community_id", c.getString("f_community_id"), "member_id", id(me)), "f_member_id"), "f_member_id");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject community(String name, int category, int members) throws Exception {
        // The new record sits under retdata.community; its f_community_id and f_community_name are
        // what join and the tests use later.
        JSONObject c = post("create_community", Map.of("community_name", name, "community_category_id", "" + category))
                .getJSONObject("retdata").getJSONObject("community");
        // Every joiner is a new account, so the community ends with exactly the requested number
        // of members.
        for (int k = 0; k < members; k++) join(c, facebookMember(unique("m"), 2));
        return c;
    }

    private static void join(JSONObject c, JSONObject m) throws Exception {
        // Membership is written on the server directly, so it exists before any screen loads.
        post("community_partin", Map.of("community_id", c.getString("f_community_id"), "member_id", id(m), "community_partin", "0"));
    }

    private static int total(String endpoint, String key, String value) throws Exception {
        // total_count on page 1 is the count of all matches, not only the 20 items of that page.
        return post(endpoint, Map.of(key, value, "page", "1")).getJSONObject("retdata").getInt("total_count");
    }

    /** Opens the community tab and waits for its content. */
    private static View home(MainActivity main) {
        click(main, R.id.rly_tab2);
        // The rows fill in after the server answers, so the wait needs the fragment, its view and
        // all four row children.
        waitUntil(() -> {
            Fragment f = main.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_COMMUNITY);
            return f != null && f.getView() != null && ((ListView) f.getView().findViewById(R.id.lv_community)).getChildCount() == 4;
        });
        return main.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_COMMUNITY).getView();
    }

    /** Opens the newest community (first of the 新着 row) and waits for its members. */
    private static CommunityDetailActivity detail(MainActivity main, String name) {
        // The community must be the newest, so callers create it last; the assertion fails early
        // if another community was made in between.
        AdapterView<?> fresh = row(home(main).findViewById(R.id.lv_community), 2);
        assertEquals(name, name(fresh, 0));
        tap(fresh, 0);
        CommunityDetailActivity detail = next(CommunityDetailActivity.class);
        // The join button becomes visible only after the detail has loaded, so its visibility
        // marks the members as present.
        waitUntil(() -> detail.findViewById(R.id.tv_partin).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static AdapterView<?> row(ListView rows, int k) {
        // Each home row child holds its communities in the horizontal list hlvList.
        return rows.getChildAt(k).findViewById(R.id.hlvList);
    }

    private static String name(AdapterView<?> v, int pos) {
        // Items are cast to CommunityModel, so this helper and names suit only community lists.
        return ((co.jp.bratedex.model.CommunityModel) v.getItemAtPosition(pos)).f_community_name;
    }

    private static String names(AdapterView<?> v) {
        StringBuilder b = new StringBuilder();
        // A comma follows every name, so an empty adapter gives an empty string and a shown strip
        // is a plain prefix of its full list.
        for (int k = 0; k < v.getAdapter().getCount(); k++) b.append(name(v, k)).append(',');
        return b.toString();
    }

    private static String nick(AdapterView<?> v) {
        // Only the first item is read; callers use it once the grid holds a single member.
        return ((co.jp.bratedex.model.UserModel) v.getItemAtPosition(0)).f_nickname;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs the work the click posted, so dialogs, toasts and launched screens exist
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(AdapterView<?> v, int pos) {
        // setSelection brings the position on screen, and the child index subtracts the first
        // visible position because only visible rows have views; position 20 with 15 first visible
        // uses child 5.
        v.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        v.performItemClick(v.getChildAt(pos - v.getFirstVisiblePosition()), pos, v.getItemIdAtPosition(pos));
    }

    private static void scrollToEnd(AbsListView v) {
        // Selecting the last item makes the grid reach its end, which is what triggers loading the
        // next page; settle lets that load run.
        v.setSelection(v.getCount() - 1);
        settle();
    }

    private static void search(MainActivity main, String words) {
        EditText e = main.findViewById(R.id.edt_search);
        e.setText(words);
        // The search key is sent without idling the looper, so callers wait for the result with
        // waitUntil.
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Picks the category at the 1-based position in SelectRadioDialog. */
    private static void category(CommunityCreateActivity create, int position) {
        click(create, R.id.tv_category);
        View d = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The dialog list is zero-based, so position 3 ticks row 2.
        check((ListView) d.findViewById(R.id.lsvList), position - 1);
        click(d, R.id.tv_set);
    }

    /** Opens the location dialog, chooses Japan or other countries and ticks the row at pos. */
    private static View location(CommunityDetailActivity detail, int which, int pos) {
        click(detail, R.id.iv_search);
        View d = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The Japan or other-countries row is clicked before the row at pos is ticked.
        click(d, which);
        check((ListView) d.findViewById(R.id.lsvList), pos);
        return d;
    }

    /** Waits until the screen's server calls are answered (its progress spinner is gone). */
    private static void waitIdle() {
        // The latest dialog is taken to be the screen's progress spinner.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void check(ListView l, int pos) {
        l.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        // The row view is clicked itself rather than through performItemClick, as in tap.
        l.getChildAt(pos - l.getFirstVisiblePosition()).performClick();
    }

    private static File image(String file) throws Exception {
        // The image is saved in the cache directory so a file Uri can point to a readable 90 by 60
        // PNG.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), file);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Hands the finished activity's result to the one that started it, as the framework would. */
    private static void answer(Activity caller, Activity done) {
        // The finished screen's result code and intent are read only after it is confirmed to be
        // finishing, and its own intent is passed back as the request.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
