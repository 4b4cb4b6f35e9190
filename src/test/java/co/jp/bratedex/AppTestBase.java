package co.jp.bratedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.jp.bratedex.activity.login.LoginActivity;
import co.jp.bratedex.activity.main.MainActivity;
import co.jp.bratedex.common.PrefHelper;
import webservice.WebServiceStandIn;

/** Runs the app in Robolectric against the stand-in web service, from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static String server;
    /** What the stand-in server printed (its "mails"). */
    protected static final ByteArrayOutputStream mails = new ByteArrayOutputStream();
    private static int s_serial = 0;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override public void write(int b) { out.write(b); mails.write(b); }
            }, true, "UTF-8"));
            server = WebServiceStandIn.start();
            System.setProperty("bratedex.server", server);
        }
        PrefHelper.init(RuntimeEnvironment.getApplication());
        // FileProvider keeps its roots in a static cache, but each test has a data dir of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A name no other test has used in this run. */
    protected static String unique(String prefix) {
        return prefix + System.nanoTime() + "_" + (++s_serial);
    }

    /** Idles the main looper until the condition holds (server replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("condition not reached");
    }

    /** Lets pending replies come in and be handled. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Waits for the next activity that the app starts, checks its class and opens it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> cls) {
        Intent started = nextIntent();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String id(JSONObject member) {
        return "" + member.optInt("f_member_id");
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Posts to an endpoint of the stand-in as the app does, for setting up other members. */
    protected static JSONObject post(String endpoint, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet())
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server + "WebService.php/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Hands the endpoint's next request to `reply` in place of the stand-in; later ones reach the stand-in again. */
    protected static void takeNext(String endpoint, HttpHandler reply) throws Exception {
        Field last = WebServiceStandIn.class.getDeclaredField("last"), server = WebServiceStandIn.class.getDeclaredField("server");
        last.setAccessible(true);
        server.setAccessible(true);
        HttpServer http = (HttpServer) server.get(last.get(null));
        String path = "/webservice/WebService.php/" + endpoint;
        http.createContext(path, ex -> { http.removeContext(path); reply.handle(ex); });
    }

    /** The endpoint's next request fails with HTTP 500. */
    protected static void failNext(String endpoint) throws Exception {
        takeNext(endpoint, ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
    }

    /** The stand-in answers the endpoint's next request only once the returned latch is counted down; waits for that request. */
    protected static CountDownLatch holdNext(String endpoint, Runnable send) throws Exception {
        Field last = WebServiceStandIn.class.getDeclaredField("last");
        last.setAccessible(true);
        HttpHandler standIn = (HttpHandler) last.get(null);
        CountDownLatch taken = new CountDownLatch(1), release = new CountDownLatch(1);
        takeNext(endpoint, ex -> {
            taken.countDown();
            new Thread(() -> {
                try { release.await(10, TimeUnit.SECONDS); standIn.handle(ex); } catch (Exception e) { throw new RuntimeException(e); }
            }).start();
        });
        send.run();
        waitUntil(() -> taken.getCount() == 0);
        return release;
    }

    /** The ids (in `field`) of the rows that the endpoint's first three pages list. */
    protected static List<Integer> pages(String endpoint, Map<String, String> args, String field) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (int p = 1; p <= 3; p++) {
            Map<String, String> page = new HashMap<>(args);
            page.put("page", "" + p);
            JSONArray l = post(endpoint, page).getJSONObject("retdata").getJSONArray("list");
            for (int k = 0; k < l.length(); k++) ids.add(l.getJSONObject(k).getInt(field));
        }
        return ids;
    }

    /** Fires the list's scroll listener at its end twice before any reply is handled: each page still loads once, in order. */
    protected static void pagesOnce(AbsListView list, AbsListView.OnScrollListener on, int header, List<Integer> want, String field) throws Exception {
        waitUntil(() -> list.getCount() == header + 20);
        for (int k = 0; k < 2; k++) on.onScroll(list, header + 19, 1, header + 20);
        waitUntil(() -> list.getCount() >= header + 40);
        settle();
        assertEquals(header + 40, list.getCount());
        on.onScroll(list, header + 39, 1, header + 40);
        waitUntil(() -> list.getCount() == header + want.size());
        for (int k = 0; k < want.size(); k++) {
            Object item = list.getItemAtPosition(header + k);
            assertEquals(want.get(k), item.getClass().getField(field).get(item));
        }
    }

    /** Opens a link that the stand-in printed, as its reader would. */
    protected static int open(String link) throws Exception {
        return ((HttpURLConnection) new URL(link).openConnection()).getResponseCode();
    }

    /** The last link of a printed mail line that contains the marker. */
    protected static String mailLink(String marker) {
        String link = null;
        Matcher m = Pattern.compile(Pattern.quote(marker) + ".*?(http://\\S+)").matcher(mails.toString(StandardCharsets.UTF_8));
        while (m.find()) link = m.group(1);
        assertNotNull(link);
        return link;
    }

    /** Registers a Facebook member (no mail confirmation) and returns its member JSON. */
    protected static JSONObject facebookMember(String nickname, int gender) throws Exception {
        JSONObject r = post("member_regist", Map.ofEntries(Map.entry("facebook_id", unique("fb")), Map.entry("password", ""),
                Map.entry("email", ""), Map.entry("nickname", nickname), Map.entry("birthday", "1990-04-01"),
                Map.entry("gender", "" + gender), Map.entry("country_id", "1"), Map.entry("city_id", "13"),
                Map.entry("height_id", "170"), Map.entry("job_id", "1"), Map.entry("holiday_id", "1"),
                Map.entry("together_id", "1"), Map.entry("smoke_id", "1"), Map.entry("marriage_id", "1"),
                Map.entry("will_marry_id", "1"), Map.entry("salary_id", "1"), Map.entry("friends_count", "10")));
        assertEquals(r.toString(), 0, r.getInt("retcode"));
        return r.getJSONObject("retdata").getJSONObject("member");
    }

    /** Starts the app from its launcher with the member's saved login and returns the main screen it reaches. */
    protected static MainActivity signIn(JSONObject member) throws Exception {
        PrefHelper.setPrefValue("facebook_id", member.getString("f_facebook_id"));
        PrefHelper.setPrefValue("password", "");
        launch(LoginActivity.class);
        return next(MainActivity.class);
    }
}
