// Stand-in for the app's web service (WebService.php/<endpoint> and the photos it serves), on 127.0.0.1.
// Master lists come from data.json beside this file; everything the app sends is kept in memory.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WebServiceStandIn implements HttpHandler {
    public static final String DATA = "stubs/server/webservice/data.json";
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // Master lists read by member ids (f_<stem>_id); the first seven are the tutorial lists.
    static final String[] LISTS = {"job", "holiday", "together", "smoke", "marriage", "will_marry", "salary", "body", "blood", "education",
            "alcohol", "brother", "child", "child_want", "child_grow", "meeting_hope", "dating_cost", "sociability", "personality", "language"};
    // Int ids a member carries, as sent by member_regist/updateProfile (<stem>_id) and kept as f_<stem>_id.
    static final String[] IDS = {"country", "city", "height", "job", "holiday", "together", "smoke", "marriage", "will_marry", "salary",
            "home_country", "home_city", "nationality", "body", "blood", "education", "alcohol", "brother", "child", "child_want",
            "child_grow", "meeting_hope", "dating_cost", "sociability"};
    static WebServiceStandIn last;

    final JSONObject data, set;
    final Path dir;
    HttpServer server;
    String base;
    Map<String, String> p;
    int memberSeq, communitySeq, photoSeq, fileSeq;
    final SecureRandom random = new SecureRandom();
    final Map<Integer, JSONObject> members = new LinkedHashMap<>(), communities = new LinkedHashMap<>(), alarms = new HashMap<>();
    final Map<Integer, Set<Integer>> partin = new HashMap<>();
    final Map<Integer, String[]> searches = new HashMap<>();
    final List<JSONObject> photos = new ArrayList<>(), history = new ArrayList<>(), visits = new ArrayList<>();
    // Pairs "a,b" (a acts on b), in the order they were made.
    final Map<String, String> likes = new LinkedHashMap<>(), favorites = new LinkedHashMap<>(), hides = new LinkedHashMap<>(), blocks = new LinkedHashMap<>();
    final Set<String> looks = new HashSet<>();

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    WebServiceStandIn(JSONObject data, Path dir) throws Exception {
        this.data = data;
        this.set = data.getJSONObject("settings");
        this.dir = dir;
    }

    public static String start() throws Exception { return start(0); }

    public static synchronized String start(int port) throws Exception {
        WebServiceStandIn s = new WebServiceStandIn(new JSONObject(Files.readString(Path.of(DATA), UTF_8)), Files.createTempDirectory("webservice"));
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Plain HTTP on the loopback address, with the port the system picked when port is 0,
        // unlike the HTTPS address that Constant.SERVER_URL falls back to; the caller passes this
        // base on through the bratedex.server property.
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/webservice/";
        s.server.createContext("/webservice/", s);
        s.server.start();
        last = s;
        return s.base;
    }

    public static synchronized void stop() {
        if (last != null) last.server.stop(0);
        last = null;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public synchronized void handle(HttpExchange ex) {
        try {
            String rest = ex.getRequestURI().getPath().substring("/webservice/".length());
            p = params(ex);
            if (rest.startsWith("WebService.php/")) {
                JSONObject reply = new JSONObject();
                try {
                    JSONObject r = api(rest.substring("WebService.php/".length()));
                    reply.put("retcode", 0).put("retmsg", "success").put("retdata", r);
                } catch (Fail f) {
                    reply.put("retcode", f.code).put("retmsg", f.getMessage()).put("retdata", new JSONObject());
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
            } else if (rest.equals("verify") || rest.equals("verify_identity")) {
                JSONObject m = members.get(i("member_id"));
                boolean ok = m != null && !s("code").isEmpty() && s("code").equals(m.optString("_code" + rest));
                if (ok) m.put(rest.equals("verify") ? "f_verify" : "f_verification", 1);
                send(ex, ok ? 200 : 404, "text/plain; charset=utf-8", (ok ? "確認しました。" : "リンクが無効です。").getBytes(UTF_8));
            } else if (rest.startsWith("img/")) {
                // Every img/ path gets a generated 240 by 160 PNG filled with one colour from the
                // path's hash (OR 0x404040 keeps each channel at 64 or more), so the same path
                // always looks the same and no stored photo is read.
                BufferedImage im = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 240; x++) for (int y = 0; y < 160; y++) im.setRGB(x, y, rest.hashCode() | 0x404040);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                ImageIO.write(im, "png", b);
                send(ex, 200, "image/png", b.toByteArray());
            } else {
                Path f = dir.resolve(rest).normalize();
                if (rest.startsWith("uploads/") && f.startsWith(dir) && Files.isRegularFile(f))
                    send(ex, 200, String.valueOf(URLConnection.guessContentTypeFromName(f.toString())), Files.readAllBytes(f));
                else send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: the app's client would have to retry a request on one the server closed.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // Query string, then an application/x-www-form-urlencoded or multipart/form-data body (UTF-8).
    // A file part is stored under uploads/ and its value is that path.
    Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> m = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), m);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !bm.find()) {
            form(new String(body, UTF_8), m);
            return m;
        }
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            String v = part.substring(h + 4);
            byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
            m.put(name.group(1), !file.find() ? new String(bytes, UTF_8) : bytes.length == 0 ? "" : save(bytes, file.group(1)));
        }
        return m;
    }

    static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    String save(byte[] bytes, String filename) throws Exception {
        int dot = filename.lastIndexOf('.');
        String rel = "uploads/" + (++fileSeq) + (dot >= 0 ? filename.substring(dot).toLowerCase() : ".jpg");
        Files.createDirectories(dir.resolve("uploads"));
        Files.write(dir.resolve(rel), bytes);
        return rel;
    }

    String s(String k) { return p.getOrDefault(k, ""); }

    int i(String k) { return num(p.get(k)); }

    static int num(String v) {
        try { return Integer.parseInt(v.trim()); } catch (Exception e) { return 0; }
    }

    static String now() { return LocalDateTime.now().format(FMT); }

    // ---------------------------------------------------------------- endpoints

    JSONObject api(String name) throws Exception {
        JSONObject r = new JSONObject();
        switch (name) {
            case "getCountry": return r.put("array", master("country", 2));
            case "getJapanCity": return r.put("array", master("city", 1));
            case "getTutorialInfo": for (int k = 0; k < 7; k++) r.put(LISTS[k], master(LISTS[k], 1)); return r;
            case "getExtraInfo": for (String l : LISTS) r.put(l, master(l, 1)); return r;
            case "member_regist": return regist();
            case "member_login": {
                String id = s("facebook_id");
                JSONObject m = null;
                for (JSONObject x : members.values())
                    if (!id.isEmpty() && (id.equals(x.optString("f_facebook_id")) || !x.optString("_password").isEmpty() && id.equals(x.optString("f_email")))) m = x;
                if (m == null) throw new Fail(1, "登録されていないアカウントです。");
                if (!m.optString("_password").equals(s("password"))) throw new Fail(2, "パスワードが正しくありません。");
                m.put("f_logindate", now()).put("_token", s("firebase_token"));
                return r.put("member", out(m, m.getInt("f_member_id")));
            }
            case "forgotPassword": {
                for (JSONObject m : members.values()) {
                    if (m.optString("_password").isEmpty() || !s("user_id").equals(m.optString("f_email")) && !s("user_id").equals(m.optString("f_facebook_id"))) continue;
                    m.put("_password", code(8));
                    // Printed in place of a sent mail; AppTestBase copies standard output into its
                    // mails buffer.
                    System.out.println("[mail to " + m.optString("f_email") + "] 新しいパスワード: " + m.optString("_password"));
                    return r;
                }
                throw new Fail(1, "一致するユーザが見つかりませんでした。");
            }
            case "member_list": {
                JSONObject me = mem(i("member_id"));
                String[] c = conditions(me, true);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : members.values())
                    if (other(me, m) && opposite(me, m) && matches(c, m)) list.add(m);
                String sort = c[18];
                Comparator<JSONObject> by = sort.equals("1") ? Comparator.comparingInt(m -> -likeCount(m.optInt("f_member_id")))
                        : sort.equals("2") ? Comparator.comparing((JSONObject m) -> m.optString("f_logindate")).reversed()
                        : sort.equals("3") ? Comparator.comparing((JSONObject m) -> m.optString("f_regdate")).reversed()
                        : sort.equals("4") ? Comparator.comparingInt(m -> -m.optInt("_friends"))
                        : Comparator.comparingInt((JSONObject m) -> -m.optInt("f_photo_status")).thenComparing(Comparator.comparing((JSONObject m) -> m.optString("f_logindate")).reversed());
                list.sort(by);
                int cases = 0;
                for (int t = 0; t < 10; t++) if (!c[2 * t].isEmpty() || !c[2 * t + 1].isEmpty()) cases++;
                return page(users(list, me)).put("searchcase", cases);
            }
            case "addVisit": {
                JSONObject me = mem(i("member_id")), u = mem(i("visitor_id"));
                int a = me.getInt("f_member_id"), b = u.getInt("f_member_id");
                if (a != b && alarm(a).optInt("f_foot_trace") == 1) visits.add(new JSONObject().put("v", a).put("t", b).put("d", now()));
                JSONArray cs = new JSONArray();
                for (int c : communities.keySet()) if (partin(c).contains(b)) cs.put(community(c));
                return r.put("favorite", favorites.containsKey(a + "," + b) ? 1 : 0).put("photo", subPhotos(b)).put("community", cs);
            }
            case "get_visitor_list": {
                JSONObject me = mem(i("member_id"));
                String since = LocalDateTime.now().minusDays(set.optInt("visitor_days", 7)).format(FMT);
                Map<Integer, String> last = new LinkedHashMap<>();
                for (int k = visits.size() - 1; k >= 0; k--) {
                    JSONObject v = visits.get(k);
                    if (v.getInt("t") == me.getInt("f_member_id") && v.getString("d").compareTo(since) >= 0) last.putIfAbsent(v.getInt("v"), v.getString("d"));
                }
                return page(dated(me, last, true));
            }
            case "get_receive_like_list": return page(pairs(likes, mem(i("member_id")), false, true));
            case "get_sent_like_list": return page(pairs(likes, mem(i("member_id")), true, true));
            case "get_favorite_list": return page(pairs(favorites, mem(i("member_id")), true, true));
            case "getHideUser": return page(pairs(hides, mem(i("member_id")), true, false));
            case "getBlockUser": return page(pairs(blocks, mem(i("member_id")), true, false));
            case "today_recommend": {
                JSONObject me = mem(i("member_id"));
                int a = me.getInt("f_member_id");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : members.values())
                    if (other(me, m) && opposite(me, m) && !likes.containsKey(a + "," + m.optInt("f_member_id"))) list.add(m);
                list.sort(Comparator.comparingInt(m -> Objects.hash(LocalDate.now().toString(), a, m.optInt("f_member_id"))));
                return r.put("list", new JSONArray(users(list.subList(0, Math.min(list.size(), set.optInt("recommend_count", 10))), me)));
            }
            case "procLike": {
                JSONObject me = mem(i("member_id"));
                int a = me.getInt("f_member_id"), b = mem(i("user_id")).getInt("f_member_id"), st = likeStatus(a, b);
                if (st == 0) {
                    if (me.optInt("f_my_like") < 1) throw new Fail(2, "いいね！が不足しています。");
                    me.put("f_my_like", me.optInt("f_my_like") - 1);
                    likes.put(a + "," + b, now());
                } else if (st == 2 || st == 7) {
                    likes.put(a + "," + b, now());
                } else if (st == 1) {
                    points(me, -set.optInt("look_point", 3), 4);
                    looks.add(a + "," + b);
                }
                return r.put("f_my_like", me.optInt("f_my_like")).put("f_my_point", me.optInt("f_my_point")).put("f_like_status", likeStatus(a, b));
            }
            case "procFavorite": {
                String k = mem(i("member_id")).getInt("f_member_id") + "," + mem(i("user_id")).getInt("f_member_id");
                if (favorites.remove(k) == null) favorites.put(k, now());
                return r.put("favorite", favorites.containsKey(k) ? 1 : 0);
            }
            case "addHideUser": hides.put(mem(i("member_id")).getInt("f_member_id") + "," + mem(i("user_id")).getInt("f_member_id"), now()); return r;
            case "addBlockUser": blocks.put(mem(i("member_id")).getInt("f_member_id") + "," + mem(i("user_id")).getInt("f_member_id"), now()); return r;
            case "procExPoint": {
                JSONObject me = mem(i("member_id"));
                if (i("point") <= 0) throw new Fail(1, "交換するポイントを選んでください。");
                points(me, -i("point"), 2);
                me.put("f_my_like", me.optInt("f_my_like") + i("point"));
                return r.put("f_my_like", me.optInt("f_my_like")).put("f_my_point", me.optInt("f_my_point"));
            }
            case "buyCoin": {
                JSONObject me = mem(i("member_id"));
                points(me, i("amount_point"), 3);
                return r.put("f_my_point", me.optInt("f_my_point"));
            }
            case "upgradePlan": mem(i("member_id")).put("f_membership", 1); return r;
            case "upgradePremium": mem(i("member_id")).put("f_premium", 1); return r;
            case "uploadIdentifyPhoto": {
                JSONObject me = mem(i("member_id"));
                if (s("photo").isEmpty()) throw new Fail(1, "写真を選択してください。");
                me.put("_identify", s("photo")).put("f_verification", 0).put("_codeverify_identity", code(16));
                // No one reviews the document: the printed approval link, once opened, sets
                // f_verification to 1 through the verify_identity branch of handle.
                System.out.println("[review] 本人確認書類 " + base + s("photo") + " 承認: " + base + "verify_identity?member_id="
                        + me.getInt("f_member_id") + "&code=" + me.getString("_codeverify_identity"));
                return r.put("f_verification", 0);
            }
            case "getPointHistory": {
                int a = mem(i("member_id")).getInt("f_member_id");
                List<JSONObject> list = new ArrayList<>();
                for (int k = history.size() - 1; k >= 0; k--) if (history.get(k).getInt("f_member_id") == a) list.add(history.get(k));
                return page(list);
            }
            case "loginToday": {
                JSONObject me = mem(i("member_id"));
                String today = LocalDate.now().toString(), lastDay = me.optString("_bonus_date");
                int type = 0;
                if (!today.equals(lastDay)) {
                    int streak = LocalDate.now().minusDays(1).toString().equals(lastDay) ? me.optInt("_streak") + 1 : 1;
                    JSONArray bonus = set.getJSONArray("login_point");
                    type = Math.min(streak, 3);
                    me.put("_streak", streak).put("_bonus_date", today);
                    points(me, bonus.getInt(Math.min(type, bonus.length()) - 1), 1);
                }
                me.put("f_logindate", now());
                return r.put("f_type", type).put("f_my_point", me.optInt("f_my_point"));
            }
            case "qbAccount": mem(i("member_id")).put("quickbloxid", i("quickbloxid")); return r;
            case "getSearch": {
                String[] c = conditions(mem(i("member_id")), false);
                JSONArray list = new JSONArray();
                for (int t = 1; t <= 10; t++)
                    list.put(new JSONObject().put("f_search_title", data.getJSONArray("search_title").optString(t - 1)).put("f_search_type", t)
                            .put("f_search_condition1", c[2 * t - 2]).put("f_search_condition2", c[2 * t - 1]).put("f_search_free", t <= 8));
                return r.put("list", list);
            }
            case "updateSearch": {
                String[] c = new String[20];
                for (int t = 1; t <= 10; t++) {
                    c[2 * t - 2] = s("f_search_condition1" + t);
                    c[2 * t - 1] = s("f_search_condition2" + t);
                }
                searches.put(mem(i("member_id")).getInt("f_member_id"), c);
                return r;
            }
            case "resetSearch": searches.remove(mem(i("member_id")).getInt("f_member_id")); return r;
            case "getAlarm": return r.put("alarm", alarm(mem(i("member_id")).getInt("f_member_id")));
            case "setAlarm": {
                JSONObject al = alarm(mem(i("member_id")).getInt("f_member_id"));
                Object def = data.getJSONObject("alarm").opt(s("alarm_type"));
                if (def == null) throw new Fail(1, "設定項目が正しくありません。");
                al.put(s("alarm_type"), def instanceof String ? s("alarm_value") : (Object) i("alarm_value"));
                return r.put("alarm", al);
            }
            case "updateTweet": mem(i("member_id")).put("f_tweet", s("tweet")); return r;
            case "updateIntroduce": mem(i("member_id")).put("f_introduce", s("introduce")); return r;
            case "getIntroSample": return r.put("array", objects("intro_sample", "f_introduce_sample"));
            case "getNGWord": return r.put("array", objects("ng_word", "f_ng_word"));
            case "getSameSex4": {
                JSONObject me = mem(i("member_id"));
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : members.values()) if (other(me, m) && m.optInt("f_gender") == i("gender")) list.add(0, m);
                return r.put("list", new JSONArray(users(list.subList(0, Math.min(4, list.size())), me)));
            }
            case "updateProfile": {
                JSONObject me = mem(i("member_id"));
                profile(me);
                return r.put("member", out(me, me.getInt("f_member_id")));
            }
            case "getUserMainInfo": return r.put("user", out(mem(i("member_id")), 0));
            case "getUserModel": {
                JSONObject m = mem(i("user_id"));
                JSONArray cs = new JSONArray();
                for (int c : communities.keySet()) if (partin(c).contains(m.getInt("f_member_id"))) cs.put(community(c));
                return r.put("member", out(m, 0)).put("list", cs);
            }
            case "uploadPhoto": {
                JSONObject me = mem(i("member_id"));
                if (s("photo").isEmpty()) throw new Fail(1, "写真を選択してください。");
                if (s("imageType").equals("Main")) me.put("f_photo", s("photo")).put("f_photo_status", 1);
                else photos.add(new JSONObject().put("f_photo_id", ++photoSeq).put("f_photo", s("photo")).put("f_photo_status", 1)
                        .put("f_member_id", me.getInt("f_member_id")).put("f_regdate", now()));
                return r.put("f_photo", me.optString("f_photo")).put("f_photo_status", me.optInt("f_photo_status")).put("list", subPhotos(me.getInt("f_member_id")));
            }
            case "replaceSubPhoto": {
                JSONObject me = mem(i("member_id")), ph = photo(me);
                if (s("photo").isEmpty()) throw new Fail(1, "写真を選択してください。");
                ph.put("f_photo", s("photo")).put("f_photo_status", 1).put("f_regdate", now());
                return r.put("list", subPhotos(me.getInt("f_member_id")));
            }
            case "replaceMainPhoto": {
                JSONObject me = mem(i("member_id")), ph = photo(me);
                String main = me.optString("f_photo");
                int status = me.optInt("f_photo_status");
                me.put("f_photo", ph.getString("f_photo")).put("f_photo_status", ph.getInt("f_photo_status"));
                if (main.isEmpty()) photos.remove(ph);
                else ph.put("f_photo", main).put("f_photo_status", status);
                return r.put("f_photo", me.optString("f_photo")).put("f_photo_status", me.optInt("f_photo_status")).put("list", subPhotos(me.getInt("f_member_id")));
            }
            case "deletePhoto": {
                JSONObject me = mem(i("member_id"));
                photos.remove(photo(me));
                return r.put("list", subPhotos(me.getInt("f_member_id")));
            }
            case "my_notice_list": return page(listOf(data.getJSONArray("notice"), "f_notice_id"));
            case "get_category_list": return r.put("list", categories(false));
            case "get_community_info": {
                r.put("banner", new JSONArray(listOf(data.getJSONArray("banner"), "f_community_banner_id"))).put("category", categories(true));
                for (int t = 1; t <= 4; t++) {
                    List<JSONObject> list = communityList(t);
                    r.put("community" + t, new JSONArray(list.subList(0, Math.min(list.size(), set.optInt("row_size", 10)))));
                }
                return r;
            }
            case "get_community_list": return page(communityList(i("community_type")));
            case "get_community_category_list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : communityList(3)) if (c.getInt("f_community_category_id") == i("community_category_id")) list.add(c);
                return page(list);
            }
            case "get_community_user_list": {
                int a = mem(i("member_id")).getInt("f_member_id");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : communityList(3)) if (partin(c.getInt("f_community_id")).contains(a)) list.add(c);
                return page(list);
            }
            case "get_community_search_list": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : communityList(3))
                    if (c.getString("f_community_name").toLowerCase().contains(s("search").toLowerCase())) list.add(c);
                return page(list);
            }
            case "create_community": {
                if (s("community_name").trim().isEmpty()) throw new Fail(1, "コミュニティ名を入力してください。");
                int id = ++communitySeq;
                communities.put(id, new JSONObject().put("f_community_id", id).put("f_community_name", s("community_name"))
                        .put("f_community_category_id", i("community_category_id")).put("f_photo", s("photo")).put("f_view_cnt", 0).put("f_regdate", now()));
                return r.put("community", community(id));
            }
            case "get_community_detail": {
                JSONObject me = mem(i("member_id")), c = communities.get(i("community_id"));
                if (c == null) throw new Fail(1, "コミュニティが見つかりません。");
                if (i("page") <= 1) c.put("f_view_cnt", c.optInt("f_view_cnt") + 1);
                String cc = s("country_id"), ct = s("city_id");
                List<JSONObject> list = new ArrayList<>();
                for (int id : partin(c.getInt("f_community_id"))) {
                    JSONObject m = members.get(id);
                    boolean at = cc.isEmpty() || (cc.equals("1") ? m.optInt("f_country_id") == 1 && (ct.isEmpty() || ct.equals("0") || in(ct, m.optInt("f_city_id")))
                            : in(cc, m.optInt("f_country_id")));
                    if (at && (id == me.getInt("f_member_id") || other(me, m))) list.add(m);
                }
                JSONObject cat = categories(false).optJSONObject(c.getInt("f_community_category_id") - 1);
                return page(users(list, me)).put("community_partin", partin(c.getInt("f_community_id")).contains(me.getInt("f_member_id")) ? 1 : 0)
                        .put("community_category_name", cat == null ? "" : cat.getString("f_community_category_name"));
            }
            case "community_partin": {
                int a = mem(i("member_id")).getInt("f_member_id");
                if (!communities.containsKey(i("community_id"))) throw new Fail(1, "コミュニティが見つかりません。");
                Set<Integer> ms = partin(i("community_id"));
                if (!ms.remove(a)) ms.add(a);
                return r.put("community_partin", ms.contains(a) ? 1 : 0);
            }
            default: throw new Fail(99, "unknown endpoint: " + name);
        }
    }

    JSONObject regist() throws Exception {
        String fb = s("facebook_id"), email = s("email"), pw = s("password");
        for (JSONObject m : members.values())
            if (!fb.isEmpty() && fb.equals(m.optString("f_facebook_id")) || !email.isEmpty() && email.equals(m.optString("f_email")))
                throw new Fail(1, "既に登録されています。");
        int id = ++memberSeq;
        JSONObject m = new JSONObject().put("f_member_id", id).put("f_facebook_id", fb).put("f_email", email).put("_password", pw)
                .put("f_photo", s("photo")).put("f_photo_status", s("photo").isEmpty() ? 0 : 1).put("f_gender", i("gender"))
                .put("f_regdate", now()).put("f_logindate", now()).put("f_tweet", set.optString("default_tweet")).put("f_introduce", "")
                .put("f_language_id", "").put("f_personality_id", "").put("f_message", "").put("quickbloxid", 0)
                .put("f_verification", 0).put("f_premium", 0).put("f_membership", 0).put("f_verify", pw.isEmpty() ? 1 : 0)
                .put("f_my_like", set.optInt("regist_like")).put("f_my_point", 0).put("_friends", i("friends_count")).put("_token", s("firebase_token"));
        profile(m);
        members.put(id, m);
        points(m, set.optInt("regist_point"), 0);
        if (!pw.isEmpty()) {
            m.put("_codeverify", code(16));
            // Printed in place of a confirmation mail; opening the link sets f_verify to 1 through
            // the verify branch of handle, and mailLink in AppTestBase picks it out of what was
            // printed.
            System.out.println("[mail to " + email + "] 本人確認: " + base + "verify?member_id=" + id + "&code=" + m.getString("_codeverify"));
        }
        return new JSONObject().put("member", out(m, id));
    }

    // Nickname, birthday and the profile ids/strings as member_regist and updateProfile send them.
    void profile(JSONObject m) throws Exception {
        for (String k : new String[]{"nickname", "birthday", "hobbies"}) if (p.containsKey(k) || !m.has("f_" + k)) m.put("f_" + k, s(k));
        for (String k : IDS) if (p.containsKey(k + "_id") || !m.has("f_" + k + "_id")) m.put("f_" + k + "_id", i(k + "_id"));
        if (p.containsKey("personality_ids")) m.put("f_personality_id", s("personality_ids"));
        if (p.containsKey("language_ids")) m.put("f_language_id", s("language_ids"));
    }

    // ---------------------------------------------------------------- members

    JSONObject mem(int id) {
        JSONObject m = members.get(id);
        if (m == null) throw new Fail(1, "会員が見つかりません。");
        return m;
    }

    // A member as the app decodes it (UserModel/UserManager keys), seen by viewer (0 = nobody in particular).
    JSONObject out(JSONObject m, int viewer) throws Exception {
        JSONObject o = new JSONObject();
        int id = m.getInt("f_member_id");
        for (Iterator<String> it = m.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_") && (viewer == id || !Arrays.asList("f_email", "f_verify", "f_my_like", "f_my_point").contains(k))) o.put(k, m.get(k));
        }
        for (String l : LISTS) {
            Object v = m.opt("f_" + l + "_id");
            StringBuilder b = new StringBuilder();
            for (String n : String.valueOf(v).split(",")) {
                String name = data.getJSONArray(l).optString(num(n) - 1);
                if (!name.isEmpty()) b.append(b.length() > 0 ? "," : "").append(name);
            }
            o.put("f_" + l, b.toString());
        }
        o.put("f_location", place(m.optInt("f_country_id"), m.optInt("f_city_id")))
                .put("f_birthplace", place(m.optInt("f_home_country_id"), m.optInt("f_home_city_id")))
                .put("f_nationality", place(m.optInt("f_nationality_id"), 0))
                .put("f_age", age(m.optString("f_birthday"))).put("f_like_count", likeCount(id))
                .put("f_like_status", viewer == 0 || viewer == id ? 0 : likeStatus(viewer, id)).put("f_actdate", "");
        return o;
    }

    String place(int country, int city) {
        if (country <= 1 && city > 0) return data.optJSONArray("city").optString(city - 1);
        return country == 1 ? data.optString("japan") : country > 1 ? data.optJSONArray("country").optString(country - 2) : "";
    }

    static int age(String birthday) {
        try { return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears(); } catch (Exception e) { return 0; }
    }

    List<JSONObject> users(List<JSONObject> list, JSONObject viewer) throws Exception {
        List<JSONObject> a = new ArrayList<>();
        for (JSONObject m : list) a.add(out(m, viewer.getInt("f_member_id")));
        return a;
    }

    // Not the viewer, and neither hidden/blocked by the viewer nor blocking the viewer.
    boolean other(JSONObject viewer, JSONObject m) {
        int a = viewer.optInt("f_member_id"), b = m.optInt("f_member_id");
        return a != b && !hides.containsKey(a + "," + b) && !blocks.containsKey(a + "," + b) && !blocks.containsKey(b + "," + a);
    }

    // Search shows the other gender (a member with no gender set sees everyone).
    static boolean opposite(JSONObject me, JSONObject m) {
        return me.optInt("f_gender") == 0 || m.optInt("f_gender") != me.optInt("f_gender");
    }

    // 0 none, 1 I liked, 6 I liked and sent みてね, 2 they liked me, 7 they liked me and sent みてね, 5 both.
    int likeStatus(int a, int b) {
        boolean ab = likes.containsKey(a + "," + b), ba = likes.containsKey(b + "," + a);
        return ab && ba ? 5 : ab ? (looks.contains(a + "," + b) ? 6 : 1) : ba ? (looks.contains(b + "," + a) ? 7 : 2) : 0;
    }

    int likeCount(int id) {
        int n = 0;
        for (String k : likes.keySet()) if (k.endsWith("," + id)) n++;
        return n;
    }

    // The other side of each pair "a,b" of the member (a when mine is false), newest first, with f_actdate;
    // visible: leave out the hidden and blocked ones.
    List<JSONObject> pairs(Map<String, String> map, JSONObject me, boolean mine, boolean visible) throws Exception {
        Map<Integer, String> dates = new LinkedHashMap<>();
        List<Map.Entry<String, String>> es = new ArrayList<>(map.entrySet());
        Collections.reverse(es);
        for (Map.Entry<String, String> e : es) {
            String[] ab = e.getKey().split(",");
            if (num(ab[mine ? 0 : 1]) == me.getInt("f_member_id")) dates.put(num(ab[mine ? 1 : 0]), e.getValue());
        }
        return dated(me, dates, visible);
    }

    List<JSONObject> dated(JSONObject me, Map<Integer, String> dates, boolean visible) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : dates.entrySet()) {
            JSONObject m = members.get(e.getKey());
            if (m != null && (!visible || other(me, m))) list.add(out(m, me.getInt("f_member_id")).put("f_actdate", e.getValue()));
        }
        return list;
    }

    void points(JSONObject m, int delta, int type) throws Exception {
        int prev = m.optInt("f_my_point");
        if (prev + delta < 0) throw new Fail(3, "ポイントが不足しています。");
        m.put("f_my_point", prev + delta);
        history.add(new JSONObject().put("f_member_id", m.getInt("f_member_id")).put("f_point_amount", delta).put("f_prev_point", prev)
                .put("f_type", type).put("f_regdate", now()));
    }

    JSONObject alarm(int id) throws Exception {
        if (!alarms.containsKey(id)) alarms.put(id, new JSONObject(data.getJSONObject("alarm").toString()).put("f_id", id).put("f_member_id", id));
        return alarms.get(id);
    }

    // ---------------------------------------------------------------- search conditions

    // The saved 20 values (condition1/condition2 of types 1..10); applied: types 9 and 10 only for premium members.
    String[] conditions(JSONObject me, boolean applied) {
        String[] c = searches.get(me.optInt("f_member_id"));
        if (c == null) Arrays.fill(c = new String[20], "");
        else c = c.clone();
        if (applied && me.optInt("f_premium") != 1) Arrays.fill(c, 16, 20, "");
        return c;
    }

    // Types in order: 1 age, 2 location, 3 job, 4 height, 5 smoke, 6 salary, 7 together, 8 holiday, 9 new (premium), 10 sort (premium).
    boolean matches(String[] v, JSONObject m) {
        return range(v[0], v[1], age(m.optString("f_birthday")))
                && (v[2].isEmpty() || (v[2].equals("1") ? m.optInt("f_country_id") == 1 && (v[3].isEmpty() || in(v[3], m.optInt("f_city_id")))
                        : m.optInt("f_country_id") >= 2 && (v[3].isEmpty() || in(v[3], m.optInt("f_country_id")))))
                && (v[4].isEmpty() || in(v[4], m.optInt("f_job_id"))) && range(v[6], v[7], m.optInt("f_height_id"))
                && (v[8].isEmpty() || in(v[8], m.optInt("f_smoke_id"))) && range(v[10], v[11], m.optInt("f_salary_id"))
                && (v[12].isEmpty() || in(v[12], m.optInt("f_together_id"))) && (v[14].isEmpty() || in(v[14], m.optInt("f_holiday_id")))
                && (!v[16].equals("1") || m.optString("f_regdate").compareTo(LocalDateTime.now().minusDays(set.optInt("new_member_days", 3)).format(FMT)) >= 0);
    }

    static boolean range(String lo, String hi, int v) {
        return (lo.isEmpty() || v >= num(lo)) && (hi.isEmpty() || v <= num(hi));
    }

    static boolean in(String csv, int v) {
        return Arrays.asList(csv.split(",")).contains(String.valueOf(v));
    }

    // ---------------------------------------------------------------- photos

    JSONArray subPhotos(int member) {
        JSONArray a = new JSONArray();
        for (JSONObject ph : photos) if (ph.optInt("f_member_id") == member) a.put(ph);
        return a;
    }

    JSONObject photo(JSONObject me) {
        for (JSONObject ph : photos)
            if (ph.optInt("f_photo_id") == i("photo_id") && ph.optInt("f_member_id") == me.optInt("f_member_id")) return ph;
        throw new Fail(1, "写真が見つかりません。");
    }

    // ---------------------------------------------------------------- communities and master lists

    Set<Integer> partin(int community) {
        return partin.computeIfAbsent(community, k -> new LinkedHashSet<>());
    }

    JSONObject community(int id) throws Exception {
        return new JSONObject(communities.get(id).toString()).put("f_mem_cnt", partin(id).size());
    }

    // 1 popular (most members), 2 recommended (most viewed), 3 new (newest first), 4 hall of fame (at least hall_of_fame_members, most members).
    List<JSONObject> communityList(int type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int id : communities.keySet()) {
            JSONObject c = community(id);
            if (type != 4 || c.getInt("f_mem_cnt") >= set.optInt("hall_of_fame_members", 10)) list.add(0, c);
        }
        if (type == 1 || type == 4) list.sort(Comparator.comparingInt(c -> -c.optInt("f_mem_cnt")));
        if (type == 2) list.sort(Comparator.comparingInt(c -> -c.optInt("f_view_cnt")));
        return list;
    }

    JSONArray categories(boolean counts) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : listOf(data.getJSONArray("category"), "f_community_category_id")) {
            int n = 0;
            for (JSONObject x : communities.values()) if (x.getInt("f_community_category_id") == c.getInt("f_community_category_id")) n++;
            a.put(counts ? c.put("cnt", n) : c);
        }
        return a;
    }

    JSONArray master(String list, int first) throws Exception {
        String key = list.equals("city") ? "f_city" : "f_" + list;
        JSONArray names = data.getJSONArray(list), a = new JSONArray();
        for (int k = 0; k < names.length(); k++) a.put(new JSONObject().put(key + "_id", k + first).put(key + "_name", names.getString(k)));
        return a;
    }

    JSONArray objects(String list, String key) throws Exception {
        JSONArray names = data.getJSONArray(list), a = new JSONArray();
        for (int k = 0; k < names.length(); k++) a.put(new JSONObject().put(key, names.getString(k)));
        return a;
    }

    static List<JSONObject> listOf(JSONArray a, String idKey) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int k = 0; k < a.length(); k++) list.add(new JSONObject(a.getJSONObject(k).toString()).put(idKey, k + 1));
        return list;
    }

    JSONObject page(List<JSONObject> all) throws Exception {
        int size = set.optInt("page_size", 20), from = (Math.max(1, i("page")) - 1) * size;
        JSONArray a = new JSONArray();
        for (int k = from; k < Math.min(all.size(), from + size); k++) a.put(all.get(k));
        return new JSONObject().put("total_count", all.size()).put("list", a);
    }

    String code(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }
}
