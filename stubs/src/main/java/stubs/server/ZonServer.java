/*
 * Replacement of the app's server (the ZON API) for local runs and tests.
 *
 * A small in-memory HTTP server on the loopback address that answers the client's
 * ".../api/api.php/<module>/<action>.json" calls (routed on the trailing <module>/<action>.json)
 * with {"status":"success","data":{...}} or {"status":"error","error_code":N,"message":"..."}
 * (always HTTP 200), or with binary bodies (images, catalog tars) under a non-JSON content type,
 * in the shapes the client's callbacks read.
 *
 * Run:   java stubs.server.ZonServer [port]        (0 or nothing = a free port)
 * Tests: ZonServer s = ZonServer.start(0); System.setProperty("zon.base_url", s.baseUrl()); ... s.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.DateFormatUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZonServer {

    // ---- error codes the client reacts to (api.md 1.4); others are plain failures shown by message
    static final int E_PARAM = 1, E_DENIED = 2, E_NOT_FOUND = 3, E_DUPLICATE = 4;
    static final int E_AUTH = 19, E_GROUP_GONE = 32, E_REMOVED = 50, E_NOT_MEMBER = 51, E_API_KEY = 500, E_VERSION = 700;

    static final String COMPANY_PREFIX = "co_";
    static final String INVITE_SCHEME = "bddcontribution";
    static final String CATALOG_VERSION = "1";
    static final int TIMELINE_PAGE = 20, HISTORY_PAGE = 20, DM_PAGE = 50;

    private static final Pattern ROUTE = Pattern.compile("([a-z_]+/[a-z_]+)\\.json$");
    private static final Set<String> NO_AUTH = Set.of("zon_member/is_exists", "zon_member/register", "zon_member/login",
            "zon_member/get_question", "zon_member/post_answer", "zon_member/post_new_password");

    // ---- state, guarded by this
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Long> resetGrants = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final TreeMap<Integer, Post> posts = new TreeMap<>();
    private final Map<String, Long> reads = new HashMap<>(); // "parent|group|member" -> read time
    private final TreeMap<Integer, Comment> comments = new TreeMap<>();
    private final TreeMap<Integer, Dm> dms = new TreeMap<>();
    private final Map<Integer, Blob> blobs = new HashMap<>();
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Chatty> chatty = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private byte[] statusTar, stampTar;
    private final List<Integer> statusIds = new ArrayList<>(), stampIds = new ArrayList<>();
    private int seq = 1000;
    private String minAppVersion = null;
    private String updateUrl = "market://details?id=com.zenlabex.android.bdd.contribution";
    private long keyLifetimeMillis = 24L * 60 * 60 * 1000;
    private final SecureRandom random = new SecureRandom();

    private HttpServer http;
    private ExecutorService executor;

    // ================================================================ life cycle / in-process API

    public static void main(String[] args) throws Exception {
        ZonServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ZonServer listening on " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port), seeded with catalogs, a company, notices and chatty lines. */
    public static ZonServer start(int port) throws IOException {
        ZonServer s = new ZonServer();
        s.seed();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ZonServer");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for the system property zon.base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Requests whose ap_ver is below this dotted version get error 700; null (the default) = no minimum. */
    public synchronized void setMinAppVersion(String version) {
        minAppVersion = version;
    }

    public synchronized void setUpdateUrl(String url) {
        updateUrl = url;
    }

    /** An apiKey unused for longer than this is stale (error 500). Default 24 h. */
    public synchronized void setKeyLifetimeMillis(long millis) {
        keyLifetimeMillis = millis;
    }

    /** The push registration id the member's device last sent (login's gcm_reg_id); null for an unknown member. */
    public synchronized String registrationIdOf(String memberId) {
        Member m = members.get(memberId);
        return m == null ? null : m.gcm;
    }

    /** Adds a company ("notice" account) post shown in the given groups (none = every group); returns its parent_id. */
    public synchronized int addCompanyPost(String companyId, String statusId, String message, String... groupIds) {
        if (!companies.containsKey(companyId)) {
            throw new IllegalArgumentException("unknown company " + companyId);
        }
        Post p = new Post(++seq, companyId, true, now());
        p.statusId = statusId;
        p.message = message;
        p.unique = "";
        p.groups = groupIds.length == 0 ? null : new HashSet<>(Arrays.asList(groupIds));
        posts.put(p.id, p);
        return p.id;
    }

    // ================================================================ entities

    static final class Member {
        final String id;
        String password, question, answer, nickname = "", greeting = "", sex = "", age = "", profImageId = "", gcm = "";
        String osType = "", osVersion = "", dpi = "";
        int profImageType;
        Integer orgBlob;
        long profUpdate;
        boolean allDisable;
        Set<String> shownCompanies; // null = every company

        Member(String id) {
            this.id = id;
        }
    }

    static final class Session {
        final String member;
        long lastUsed;

        Session(String member, long t) {
            this.member = member;
            this.lastUsed = t;
        }
    }

    static final class Group {
        final String id;
        String name, owner;
        int allowJoin;
        Integer image;
        long updated;
        final Map<String, Integer> members = new LinkedHashMap<>(); // member -> is_display_old_status

        Group(String id) {
            this.id = id;
        }
    }

    static final class Post {
        final int id;
        final String author;
        final boolean company;
        final long date;
        String statusId, message, unique, kind;
        Integer image;
        Set<String> groups; // null = every group (company posts)

        Post(int id, String author, boolean company, long date) {
            this.id = id;
            this.author = author;
            this.company = company;
            this.date = date;
        }

        boolean in(String group) {
            return groups == null || groups.contains(group);
        }
    }

    static final class Comment {
        final int id, parent;
        final String group, author, message, imageId, unique;
        final Integer pict;
        final long date;

        Comment(int id, int parent, String group, String author, String message, String imageId, Integer pict, String unique, long date) {
            this.id = id;
            this.parent = parent;
            this.group = group;
            this.author = author;
            this.message = message;
            this.imageId = imageId;
            this.pict = pict;
            this.unique = unique;
            this.date = date;
        }
    }

    static final class Dm {
        final int id;
        final String from, to, message, imageId, unique;
        final Integer pict;
        final long date;

        Dm(int id, String from, String to, String message, String imageId, Integer pict, String unique, long date) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.message = message;
            this.imageId = imageId;
            this.pict = pict;
            this.unique = unique;
            this.date = date;
        }
    }

    record Blob(byte[] data, String type) {
    }

    record Company(String id, String name, int image, long date) {
    }

    record Notice(int id, String category, String title, String body, String osTypes, long date) {
    }

    record Chatty(String message, int pop, int large, long date) {
    }

    record Binary(byte[] data, String type) {
    }

    static final class ZonError extends RuntimeException {
        final int code;

        ZonError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: merged query/body parameters, uploaded files, and the authenticated member. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Member me;
        String key;

        String get(String k) {
            return p.get(k);
        }

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            String v = p.get(k);
            return v != null && !v.isEmpty();
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    // ================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Matcher m = ROUTE.matcher(path);
            if (!m.find()) {
                if (path.endsWith("kiyaku/") || path.endsWith("help/android/")) {
                    String title = path.endsWith("kiyaku/") ? "Terms of use" : "Help";
                    send(ex, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1><p>ZON (local server)</p></body></html>")
                            .getBytes(StandardCharsets.UTF_8), 200);
                } else {
                    send(ex, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 404);
                }
                return;
            }
            Req r = new Req();
            ZonFiles.parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                int b = ct.indexOf("boundary=");
                String boundary = ct.substring(b + 9).trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                ZonFiles.parseMultipart(body, boundary, r.p, r.files);
            } else if (body.length > 0) {
                ZonFiles.parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Object result;
            try {
                synchronized (this) {
                    result = dispatch(m.group(1), r);
                }
                if (!(result instanceof Binary)) {
                    result = new JSONObject().put("status", "success").put("data", result);
                }
            } catch (ZonError e) {
                JSONObject err = new JSONObject().put("status", "error").put("error_code", e.code).put("message", e.getMessage());
                result = e.code == E_VERSION ? err.put("update_url", updateUrl) : err;
            }
            if (result instanceof Binary b) {
                send(ex, b.type(), b.data(), 200);
            } else {
                send(ex, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8), 200);
            }
        } catch (Exception e) {
            // Never a non-200 status or code 500 for a server fault: the client would re-login in a loop.
            String msg = "server error: " + e;
            try {
                send(ex, "application/json; charset=utf-8", new JSONObject().put("status", "error").put("error_code", E_PARAM)
                        .put("message", msg).toString().getBytes(StandardCharsets.UTF_8), 200);
            } catch (JSONException | IOException ignored) {
                ex.close();
            }
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body, int status) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ================================================================ routing

    private Object dispatch(String route, Req r) throws JSONException {
        if (minAppVersion != null && compareVersions(r.str("ap_ver"), minAppVersion) < 0) {
            throw new ZonError(E_VERSION, "A new version of the app is available. Please update.");
        }
        if (!NO_AUTH.contains(route)) {
            authenticate(r);
        }
        switch (route) {
            // ---- account
            case "zon_member/is_exists": return obj("exists", members.containsKey(r.str("member_id")) ? 1 : 0);
            case "zon_member/register": return register(r);
            case "zon_member/login": return login(r);
            case "zon_member/get_question": return obj("question", knownMember(r).question);
            case "zon_member/post_answer": return postAnswer(r);
            case "zon_member/post_new_password": return postNewPassword(r);
            case "zon_member/post_new_question": return postNewQuestion(r);
            case "zon_member/post_notification_info": return postNotificationInfo(r);
            case "zon_member/delete": return deleteMember(r);
            case "zon_member/post_inappropriate": reports.add(new JSONObject(r.p)); return obj();
            // ---- profile
            case "zon_member/get_profile": return profile(r.me).put("sex", r.me.sex).put("age", r.me.age);
            case "zon_member/post_profile": return postProfile(r);
            // ---- groups
            case "zon_group/belong_list": return belongList(r);
            case "zon_group/register": return registerGroup(r);
            case "zon_group/change": return changeGroup(r);
            case "zon_group/delete": return deleteGroup(r);
            case "zon_group/joining": return joining(r);
            case "zon_group/post_group_info": return postGroupInfo(r);
            case "zon_group/posted_group_list": return postedGroupList(r);
            case "zon_group/member_list": return memberList(r);
            case "zon_group/member_timeline": return memberTimeline(r);
            // ---- posts, reads, history
            case "zon_member/post_status": return postStatus(r);
            case "zon_member/remove_status": return removeStatus(r);
            case "zon_group/post_read":
            case "zon_group/post_read_company": return postRead(r);
            case "zon_group/read_member_list": return readMemberList(r);
            case "zon_member/status_history": return statusHistory(r);
            case "zon_member/company_status_history": return companyStatusHistory(r);
            // ---- comments
            case "zon_member/post_message": return postMessage(r);
            case "zon_group/comment_list": return commentList(r);
            case "zon_group/company_comment_list": return companyCommentList(r);
            case "zon_member/remove_comment": return removeComment(r);
            // ---- direct messages
            case "zon_member/get_all_member": return getAllMember(r);
            case "zon_member/post_dm": return postDm(r);
            case "zon_member/dm_list": return dmList(r);
            case "zon_member/remove_dm": return removeDm(r);
            // ---- companies, notices
            case "zon_member/get_display_company": return getDisplayCompany(r);
            case "zon_member/post_display_company": return postDisplayCompany(r);
            case "zon_member/get_jnotice_list": return jnoticeList();
            case "zon_member/get_jnotice_detail": return jnoticeDetail(r);
            // ---- catalogs, images, chatty character
            case "zon_image/check_status": return obj("version", CATALOG_VERSION, "img", idList(statusIds));
            case "zon_image/check_stamp": return obj("version", CATALOG_VERSION, "img", idList(stampIds));
            case "zon_image/get_tar_status": return new Binary(statusTar, "application/x-tar");
            case "zon_image/get_tar_stamp": return new Binary(stampTar, "application/x-tar");
            case "zon_image/get_image":
            case "zon_image/get_image_icon": return image(r.num("image_id", -1));
            case "zon_image/check_org_prf_image": return obj("exists", originalOf(r.str("image_id")) != null ? 1 : 0);
            case "zon_image/get_org_prf_image": return originalImage(r);
            case "zon_group/stamp_speak": return stampSpeak(r);
            default: throw new ZonError(E_PARAM, "Unknown API: " + route);
        }
    }

    private void authenticate(Req r) {
        String key = r.get("apiKey");
        Session s = key == null ? null : sessions.get(key);
        long now = System.currentTimeMillis();
        if (s != null && now - s.lastUsed > keyLifetimeMillis) {
            sessions.remove(key);
            s = null;
        }
        if (s == null || !s.member.equals(r.get("member_id"))) {
            throw new ZonError(E_API_KEY, "The API key is invalid or expired.");
        }
        Member me = members.get(s.member);
        if (me == null) {
            throw new ZonError(E_AUTH, "The account does not exist.");
        }
        s.lastUsed = now;
        r.me = me;
        r.key = key;
    }

    // ================================================================ account

    // Password recovery only: an unknown id is a plain failure shown on the screen, not 19 (log in again).
    private Member knownMember(Req r) {
        Member m = members.get(r.str("member_id"));
        if (m == null) {
            throw new ZonError(E_NOT_FOUND, "This ID does not exist.");
        }
        return m;
    }

    private Object register(Req r) throws JSONException {
        String id = r.str("member_id"), pw = r.str("password");
        if (id.length() < 4 || id.startsWith(COMPANY_PREFIX)) {
            throw new ZonError(E_PARAM, "This ID cannot be used (at least 4 characters).");
        }
        if (pw.length() < 6 || !pw.equals(r.str("password2"))) {
            throw new ZonError(E_PARAM, "The password must have at least 6 characters and match its confirmation.");
        }
        if (r.str("question").isEmpty() || r.str("answer").isEmpty()) {
            throw new ZonError(E_PARAM, "Please enter a secret question and its answer.");
        }
        if (members.containsKey(id)) {
            throw new ZonError(E_DUPLICATE, "This ID is already in use.");
        }
        Member m = new Member(id);
        m.password = pw;
        m.question = r.str("question");
        m.answer = r.str("answer");
        members.put(id, m);
        return obj("member_id", id);
    }

    private Object login(Req r) throws JSONException {
        Member m = members.get(r.str("member_id"));
        if (m == null || !m.password.equals(r.str("password"))) {
            throw new ZonError(E_AUTH, "The ID or the password is wrong.");
        }
        byte[] k = new byte[16];
        random.nextBytes(k);
        StringBuilder key = new StringBuilder();
        for (byte b : k) {
            key.append(String.format("%02x", b & 0xff));
        }
        sessions.put(key.toString(), new Session(m.id, System.currentTimeMillis()));
        m.gcm = r.str("gcm_reg_id");
        m.osType = r.str("os_type");
        m.osVersion = r.str("os_version");
        m.dpi = r.str("dpi_type");
        String link = INVITE_SCHEME + "://j/__%group_id%__";
        return obj("apiKey", key.toString(),
                "mail_title", "Invitation to a ZON group",
                "mail_context", "Join my group on ZON. Group ID: __%group_id%__\n" + link,
                "sms_context", "Join my ZON group __%group_id%__ " + link,
                "auto_update_interval", 300,
                "auto_tar_check_interval", 86400);
    }

    private Object postAnswer(Req r) throws JSONException {
        Member m = knownMember(r);
        boolean ok = m.answer.equals(r.str("answer"));
        if (ok) {
            resetGrants.put(m.id, System.currentTimeMillis() + 10 * 60 * 1000);
        }
        return obj("result", ok ? "OK" : "NG");
    }

    private Object postNewPassword(Req r) throws JSONException {
        Member m = knownMember(r);
        long now = System.currentTimeMillis();
        Long grant = resetGrants.get(m.id);
        boolean loggedIn = sessions.values().stream().anyMatch(s -> s.member.equals(m.id) && now - s.lastUsed <= keyLifetimeMillis);
        if ((grant == null || grant < now) && !loggedIn) {
            throw new ZonError(E_DENIED, "Please answer the secret question again.");
        }
        String pw = r.str("password");
        if (pw.length() < 6 || !pw.equals(r.str("password2"))) {
            throw new ZonError(E_PARAM, "The password must have at least 6 characters and match its confirmation.");
        }
        m.password = pw;
        resetGrants.remove(m.id);
        return obj("member_id", m.id);
    }

    private Object postNewQuestion(Req r) throws JSONException {
        if (r.str("question").isEmpty() || r.str("answer").isEmpty()) {
            throw new ZonError(E_PARAM, "Please enter a secret question and its answer.");
        }
        r.me.question = r.str("question");
        r.me.answer = r.str("answer");
        return obj("question", r.me.question);
    }

    private Object postNotificationInfo(Req r) throws JSONException {
        String gcm = r.str("gcm_reg_id");
        r.me.gcm = gcm;
        if (gcm.isEmpty()) {
            sessions.remove(r.key); // log out
        }
        return obj();
    }

    private Object deleteMember(Req r) throws JSONException {
        String id = r.me.id;
        for (Group g : new ArrayList<>(groups.values())) {
            if (g.owner.equals(id)) {
                removeGroup(g);
            } else {
                g.members.remove(id);
            }
        }
        sessions.values().removeIf(s -> s.member.equals(id));
        resetGrants.remove(id);
        for (Post p : new ArrayList<>(posts.values())) {
            if (p.author.equals(id)) {
                removePost(p);
            }
        }
        comments.values().removeIf(c -> c.author.equals(id));
        dms.values().removeIf(d -> d.from.equals(id) || d.to.equals(id));
        reads.keySet().removeIf(k -> k.endsWith("|" + id));
        members.remove(id);
        return obj();
    }

    // ================================================================ profile

    private Object postProfile(Req r) throws JSONException {
        Member me = r.me;
        if (r.get("nickname") != null) {
            if (r.str("nickname").trim().isEmpty()) {
                throw new ZonError(E_PARAM, "Please enter a nickname.");
            }
            me.nickname = r.str("nickname");
        }
        if (r.get("greeting") != null) {
            me.greeting = r.str("greeting");
        }
        if (r.get("sex") != null) {
            me.sex = r.str("sex");
        }
        if (r.get("age") != null) {
            me.age = r.str("age");
        }
        if ("1".equals(r.get("image_type"))) {
            Integer blob = upload(r);
            if (blob == null) {
                throw new ZonError(E_PARAM, "The profile picture is missing.");
            }
            me.profImageType = 1;
            me.profImageId = String.valueOf(blob);
            me.orgBlob = blob;
            me.profUpdate = now();
        } else if ("0".equals(r.get("image_type"))) {
            me.profImageType = 0;
            me.profImageId = r.str("image_id");
            me.orgBlob = null;
            me.profUpdate = now();
        }
        return profile(me).put("sex", me.sex).put("age", me.age);
    }

    private JSONObject profile(Member m) throws JSONException {
        return obj("member_id", m.id, "nickname", esc(m.nickname), "greeting", esc(m.greeting),
                "prof_image_type", m.profImageType, "prof_image_id", m.profImageId.isEmpty() ? null : m.profImageId,
                "prof_update_date", m.profUpdate == 0 ? null : fmt(m.profUpdate), "prof_org_img_exists", m.orgBlob != null ? 1 : 0);
    }

    private String nick(String memberId) {
        Member m = members.get(memberId);
        return m == null ? "" : m.nickname;
    }

    // ================================================================ groups

    private List<Group> groupsOf(String member) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(member)) {
                list.add(g);
            }
        }
        return list;
    }

    /** The group named by group_id, which the requester must belong to (32 gone, 51 not a member). */
    private Group memberGroup(Req r) {
        Group g = groups.get(r.str("group_id").toUpperCase());
        if (g == null) {
            throw new ZonError(E_GROUP_GONE, "The group does not exist.");
        }
        if (!g.members.containsKey(r.me.id)) {
            throw new ZonError(E_NOT_MEMBER, "You are not a member of this group.");
        }
        return g;
    }

    private Group ownedGroup(Req r) {
        Group g = memberGroup(r);
        if (!g.owner.equals(r.me.id)) {
            throw new ZonError(E_DENIED, "Only the owner of the group can do this.");
        }
        return g;
    }

    private JSONObject groupJson(Group g, Member me) throws JSONException {
        Integer flag = g.members.get(me.id);
        return obj("group_id", g.id, "group_name", esc(g.name), "owner_id", g.owner, "owner_name", esc(nick(g.owner)),
                "is_allow_join", g.allowJoin, "image_id", g.image, "grp_update_date", g.updated == 0 ? null : fmt(g.updated),
                "is_display_old_status", flag == null ? 0 : flag);
    }

    private Object belongList(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Group g : groupsOf(r.me.id)) {
            list.put(groupJson(g, r.me));
        }
        return obj("group", list);
    }

    private Object registerGroup(Req r) throws JSONException {
        String name = r.str("group_name");
        if (name.trim().isEmpty()) {
            throw new ZonError(E_PARAM, "Please enter a group name.");
        }
        String id;
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            id = sb.toString();
        } while (groups.containsKey(id));
        Group g = new Group(id);
        g.name = name;
        g.owner = r.me.id;
        g.allowJoin = "2".equals(r.get("is_allow_join")) ? 2 : 1;
        g.image = "1".equals(r.get("image_type")) ? upload(r) : null;
        g.updated = now();
        g.members.put(r.me.id, 1);
        groups.put(id, g);
        return obj("group", groupJson(g, r.me));
    }

    private Object changeGroup(Req r) throws JSONException {
        Group g = ownedGroup(r);
        if (r.get("group_name") != null) {
            if (r.str("group_name").trim().isEmpty()) {
                throw new ZonError(E_PARAM, "Please enter a group name.");
            }
            g.name = r.str("group_name");
        }
        if (r.has("is_allow_join")) {
            g.allowJoin = "2".equals(r.get("is_allow_join")) ? 2 : 1;
        }
        if (r.has("is_display_old_status")) {
            g.members.put(r.me.id, "1".equals(r.get("is_display_old_status")) ? 1 : 0);
        }
        if ("1".equals(r.get("image_type"))) {
            Integer blob = upload(r);
            if (blob == null) {
                throw new ZonError(E_PARAM, "The group picture is missing.");
            }
            g.image = blob;
            g.updated = now();
        } else if ("0".equals(r.get("image_type"))) {
            g.image = null;
            g.updated = now();
        }
        return obj("group", groupJson(g, r.me));
    }

    private Object deleteGroup(Req r) throws JSONException {
        removeGroup(ownedGroup(r));
        return obj();
    }

    /** Drops a group with its memberships, comments and reads; member posts left without any group go too. */
    private void removeGroup(Group g) {
        groups.remove(g.id);
        comments.values().removeIf(c -> c.group.equals(g.id));
        reads.keySet().removeIf(k -> k.contains("|" + g.id + "|"));
        for (Post p : new ArrayList<>(posts.values())) {
            if (p.groups != null && p.groups.remove(g.id) && p.groups.isEmpty()) {
                removePost(p);
            }
        }
    }

    private Object joining(Req r) throws JSONException {
        Group g = groups.get(r.str("group_id").toUpperCase());
        if (g == null) {
            throw new ZonError(E_GROUP_GONE, "No group has this ID.");
        }
        String me = r.me.id;
        if ("1".equals(r.get("is_joining"))) {
            if (!g.members.containsKey(me)) {
                if (g.allowJoin == 2) {
                    throw new ZonError(E_DENIED, "This group does not accept new members.");
                }
                g.members.put(me, 1);
            }
            return obj("group", groupJson(g, r.me));
        }
        String target = r.str("target_member_id");
        if (target.isEmpty() || target.equals(me)) {
            if (!g.members.containsKey(me)) {
                throw new ZonError(E_NOT_MEMBER, "You are not a member of this group.");
            }
            if (g.owner.equals(me)) {
                throw new ZonError(E_DENIED, "The owner cannot leave the group; delete it instead.");
            }
            g.members.remove(me);
        } else {
            if (!g.owner.equals(me)) {
                throw new ZonError(E_DENIED, "Only the owner of the group can remove members.");
            }
            if (!g.members.containsKey(target)) {
                throw new ZonError(E_REMOVED, "This member has already left the group.");
            }
            g.members.remove(target);
        }
        return obj();
    }

    private Object postGroupInfo(Req r) throws JSONException {
        Group g = memberGroup(r);
        g.members.put(r.me.id, "1".equals(r.get("is_display_old_status")) ? 1 : 0);
        return obj("group", groupJson(g, r.me));
    }

    private Object postedGroupList(Req r) throws JSONException {
        Post p = post(r);
        JSONArray list = new JSONArray();
        for (Group g : groupsOf(r.me.id)) {
            if (p.in(g.id)) {
                list.put(obj("group_id", g.id, "group_name", esc(g.name)));
            }
        }
        return obj("group", list);
    }

    private JSONObject gaming() throws JSONException {
        return obj("icon_speak_probability", 10, "icon_display_seconds", 5);
    }

    private Object memberList(Req r) throws JSONException {
        Group g = memberGroup(r);
        JSONArray list = new JSONArray();
        for (String id : g.members.keySet()) {
            JSONObject o = profile(members.get(id));
            Post p = latest(id, g.id);
            putPost(o, p, p == null ? 0 : commentCount(p.id, g.id));
            o.put("who_read", p == null ? new JSONArray() : whoRead(p, g));
            list.put(o);
        }
        JSONArray notice = new JSONArray();
        for (Company c : companies.values()) {
            Post p = latest(c.id(), g.id);
            if (p == null || !shows(r.me, c.id())) {
                continue;
            }
            JSONObject o = obj("company_id", c.id(), "company_name", esc(c.name()), "prof_image_type", 1,
                    "prof_image_id", String.valueOf(c.image()), "prof_update_date", fmt(c.date()));
            putPost(o, p, companyCommentCount(p.id, r.me.id));
            o.put("who_read", whoRead(p, g));
            notice.put(o);
        }
        return obj("group", groupJson(g, r.me), "gaming", gaming(), "member", list, "notice", notice);
    }

    private Object memberTimeline(Req r) throws JSONException {
        Group g = memberGroup(r);
        int count = r.num("get_count", 0);
        count = count <= 0 ? TIMELINE_PAGE : count;
        int older = r.num("older_id", Integer.MAX_VALUE), newer = r.num("newer_id", 0);
        JSONArray timeline = new JSONArray();
        for (Post p : posts.descendingMap().values()) {
            if (timeline.length() >= count) {
                break;
            }
            if (p.company || !p.in(g.id) || !g.members.containsKey(p.author) || p.id >= older || p.id <= newer) {
                continue;
            }
            JSONObject o = obj("member_id", p.author);
            putPost(o, p, commentCount(p.id, g.id));
            o.put("status_id", p.statusId == null ? "" : p.statusId);
            o.put("is_read", p.author.equals(r.me.id) || readStatus(p, g.id, r.me.id) >= 0 ? 1 : 0);
            o.put("read_member_cnt", readers(p, g).size());
            o.put("unique_code", p.unique == null ? "" : p.unique);
            timeline.put(o);
        }
        JSONArray list = new JSONArray();
        for (String id : g.members.keySet()) {
            list.put(profile(members.get(id)));
        }
        return obj("group", groupJson(g, r.me), "gaming", gaming(), "member", list, "timeline", timeline);
    }

    // ================================================================ posts, reads, history

    private Post post(Req r) {
        Post p = posts.get(r.num("parent_id", -1));
        if (p == null) {
            throw new ZonError(E_REMOVED, "This post has been removed.");
        }
        return p;
    }

    /** The latest post of an author (member or company) shown in a group. */
    private Post latest(String author, String group) {
        for (Post p : posts.descendingMap().values()) {
            if (p.author.equals(author) && p.in(group)) {
                return p;
            }
        }
        return null;
    }

    private void putPost(JSONObject o, Post p, int commentCnt) throws JSONException {
        // A member without a post has "" for its status and post ids: the client reads an empty status
        // id as "no status yet" and looks the post id up in its tables.
        o.put("status_id", p == null ? "" : nul(p.statusId));
        o.put("update_date", p == null ? JSONObject.NULL : fmt(p.date));
        o.put("message", p == null ? JSONObject.NULL : esc(p.message));
        o.put("image_id", p == null || p.image == null ? JSONObject.NULL : String.valueOf(p.image));
        o.put("image_kind", p == null ? JSONObject.NULL : nul(p.kind));
        o.put("parent_id", p == null ? "" : String.valueOf(p.id));
        o.put("comment_cnt", commentCnt);
    }

    private int commentCount(int parent, String group) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.parent == parent && c.group.equals(group)) {
                n++;
            }
        }
        return n;
    }

    /** Comments on a (company) post made in any of the member's groups. */
    private int companyCommentCount(int parent, String member) {
        Set<String> mine = new HashSet<>();
        groupsOf(member).forEach(g -> mine.add(g.id));
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.parent == parent && mine.contains(c.group)) {
                n++;
            }
        }
        return n;
    }

    private Comment lastComment(int parent, String group, String member) {
        Comment last = null;
        for (Comment c : comments.values()) {
            if (c.parent == parent && c.group.equals(group) && c.author.equals(member)) {
                last = c;
            }
        }
        return last;
    }

    /** -1 not read, 0 read, 1 read and commented; the author always counts as read. */
    private int readStatus(Post p, String group, String member) {
        if (lastComment(p.id, group, member) != null) {
            return 1;
        }
        return p.author.equals(member) || reads.containsKey(p.id + "|" + group + "|" + member) ? 0 : -1;
    }

    /** Current members of the group other than the author who read or commented the post. */
    private List<String> readers(Post p, Group g) {
        List<String> list = new ArrayList<>();
        for (String m : g.members.keySet()) {
            if (!m.equals(p.author) && readStatus(p, g.id, m) >= 0) {
                list.add(m);
            }
        }
        return list;
    }

    private JSONArray whoRead(Post p, Group g) throws JSONException {
        JSONArray list = new JSONArray();
        for (String m : g.members.keySet()) {
            Comment c = lastComment(p.id, g.id, m);
            Long read = reads.get(p.id + "|" + g.id + "|" + m);
            String readDate = read != null ? fmt(read) : m.equals(p.author) ? fmt(p.date) : c != null ? fmt(c.date) : "";
            list.put(obj("member_id", m, "read_status", readStatus(p, g.id, m),
                    "last_comment_date", c == null ? "" : fmt(c.date), "read_date", readDate));
        }
        return list;
    }

    private Object postStatus(Req r) throws JSONException {
        Member me = r.me;
        if (r.has("unique_code")) {
            for (Post p : posts.values()) {
                if (p.author.equals(me.id) && r.str("unique_code").equals(p.unique)) {
                    return statusResult(p); // a re-sent post
                }
            }
        }
        Set<String> targets = new LinkedHashSet<>();
        Set<String> wanted = null;
        if (r.has("group_ids")) {
            wanted = new HashSet<>();
            for (String id : r.str("group_ids").split(",")) {
                wanted.add(id.trim().toUpperCase());
            }
        }
        for (Group g : groupsOf(me.id)) {
            if (wanted == null || wanted.contains(g.id)) {
                targets.add(g.id);
            }
        }
        if (targets.isEmpty()) {
            throw new ZonError(E_NOT_MEMBER, "You are not a member of the chosen groups.");
        }
        Post p = new Post(++seq, me.id, false, now());
        p.statusId = r.get("status_id");
        p.message = r.str("message");
        p.unique = r.str("unique_code");
        p.image = upload(r);
        if (p.image != null) {
            p.kind = blobs.get(p.image).type().startsWith("audio/") ? "audio" : "image";
        }
        p.groups = targets;
        posts.put(p.id, p);
        return statusResult(p);
    }

    private JSONObject statusResult(Post p) throws JSONException {
        return obj("parent_id", String.valueOf(p.id), "update_date", fmt(p.date),
                "image_id", p.image == null ? null : String.valueOf(p.image), "image_kind", p.kind);
    }

    private Object removeStatus(Req r) throws JSONException {
        Post p = post(r);
        if (!p.author.equals(r.me.id)) {
            throw new ZonError(E_DENIED, "You can only remove your own posts.");
        }
        removePost(p);
        return obj("parent_id", String.valueOf(p.id));
    }

    private void removePost(Post p) {
        posts.remove(p.id);
        comments.values().removeIf(c -> c.parent == p.id);
        reads.keySet().removeIf(k -> k.startsWith(p.id + "|"));
    }

    private Object postRead(Req r) throws JSONException {
        Group g = memberGroup(r);
        Post p = post(r);
        if (!p.in(g.id)) {
            throw new ZonError(E_REMOVED, "This post is not in the group.");
        }
        reads.putIfAbsent(p.id + "|" + g.id + "|" + r.me.id, now());
        return obj("parent_id", String.valueOf(p.id));
    }

    private Object readMemberList(Req r) throws JSONException {
        Group g = memberGroup(r);
        Post p = post(r);
        JSONArray list = new JSONArray();
        for (String id : readers(p, g)) {
            Member m = members.get(id);
            JSONObject o = obj("member_id", id, "nickname", esc(m.nickname), "greeting", esc(m.greeting),
                    "prof_image_type", m.profImageType, "read_status", readStatus(p, g.id, id));
            if (!m.profImageId.isEmpty()) {
                o.put("prof_image_id", m.profImageId);
            }
            list.put(o);
        }
        return obj("member", obj("who_read", list));
    }

    private JSONArray history(List<Post> list, Req r, String group) throws JSONException {
        int from = Math.max(1, r.num("from_num", 1)), count = r.num("get_count", 0);
        count = count <= 0 ? HISTORY_PAGE : count;
        JSONArray out = new JSONArray();
        for (int i = from - 1; i < list.size() && out.length() < count; i++) {
            Post p = list.get(i);
            JSONObject o = new JSONObject();
            putPost(o, p, group != null ? commentCount(p.id, group) : companyCommentCount(p.id, r.me.id));
            out.put(o);
        }
        return out;
    }

    private Object statusHistory(Req r) throws JSONException {
        String target = r.str("target_member_id");
        Group g = r.has("group_id") ? memberGroup(r) : null;
        List<String> mine = new ArrayList<>();
        groupsOf(r.me.id).forEach(x -> mine.add(x.id));
        List<Post> list = new ArrayList<>();
        for (Post p : posts.descendingMap().values()) {
            boolean visible = g != null ? p.in(g.id) : mine.stream().anyMatch(p::in);
            if (p.author.equals(target) && !p.company && visible && (!r.has("parent_id") || p.id == r.num("parent_id", -1))) {
                list.add(p);
            }
        }
        // without a group, comment counts cover the requester's groups
        return obj("history", history(list, r, g == null ? null : g.id));
    }

    private Object companyStatusHistory(Req r) throws JSONException {
        String company = r.str("company_id");
        List<String> mine = new ArrayList<>();
        groupsOf(r.me.id).forEach(x -> mine.add(x.id));
        List<Post> list = new ArrayList<>();
        for (Post p : posts.descendingMap().values()) {
            if (p.company && p.author.equals(company) && (p.groups == null || mine.stream().anyMatch(p::in))) {
                list.add(p);
            }
        }
        return obj("history", history(list, r, null));
    }

    // ================================================================ comments

    private Object postMessage(Req r) throws JSONException {
        Post p = post(r);
        Group g = memberGroup(r);
        if (!p.in(g.id)) {
            throw new ZonError(E_REMOVED, "This post is not in the group.");
        }
        if (r.has("unique_code")) {
            for (Comment c : comments.values()) {
                if (c.author.equals(r.me.id) && c.unique.equals(r.str("unique_code"))) {
                    return messageResult(c.id, c.date, c.unique, c.pict);
                }
            }
        }
        Integer pict = upload(r);
        String imageId = r.get("image_id");
        if (r.str("message").isEmpty() && pict == null && (imageId == null || imageId.isEmpty() || imageId.equals("0"))) {
            throw new ZonError(E_PARAM, "The comment is empty.");
        }
        Comment c = new Comment(++seq, p.id, g.id, r.me.id, r.str("message"), imageId, pict, r.str("unique_code"), now());
        comments.put(c.id, c);
        return messageResult(c.id, c.date, c.unique, c.pict);
    }

    /** Result of post_message / post_dm; carries no parent_id (the client would expect another shape). */
    private JSONObject messageResult(int id, long date, String unique, Integer pict) throws JSONException {
        return obj("message_id", String.valueOf(id), "update_date", fmt(date), "unique_code", unique,
                "pict_id", pict == null ? null : String.valueOf(pict));
    }

    private JSONObject commentJson(Comment c) throws JSONException {
        Member m = members.get(c.author);
        return obj("message_id", String.valueOf(c.id), "from_member_id", c.author, "from_nickname", m == null ? "" : esc(m.nickname),
                "greeting", m == null ? "" : esc(m.greeting), "from_image_type", m == null ? 0 : m.profImageType,
                "from_image_id", m == null || m.profImageId.isEmpty() ? null : m.profImageId,
                "from_prof_update_date", m == null || m.profUpdate == 0 ? null : fmt(m.profUpdate),
                "message", esc(c.message), "image_id", c.imageId, "pict_id", c.pict == null ? null : String.valueOf(c.pict),
                "update_date", fmt(c.date), "unique_code", c.unique);
    }

    private JSONArray commentPage(List<Comment> list, Req r) throws JSONException {
        int newer = r.num("newer_id", 0), older = r.num("older_id", Integer.MAX_VALUE), count = r.num("get_count", 0);
        list.removeIf(c -> c.id <= newer || c.id >= older);
        if (count > 0 && list.size() > count) {
            list = list.subList(list.size() - count, list.size());
        }
        JSONArray out = new JSONArray();
        for (Comment c : list) {
            out.put(commentJson(c));
        }
        return out;
    }

    private Object commentList(Req r) throws JSONException {
        Group g = memberGroup(r);
        int parent = r.num("parent_id", -1);
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.parent == parent && c.group.equals(g.id)) {
                list.add(c);
            }
        }
        return obj("message", commentPage(list, r));
    }

    private Object companyCommentList(Req r) throws JSONException {
        int parent = r.num("parent_id", -1);
        Set<String> mine = new HashSet<>();
        groupsOf(r.me.id).forEach(g -> mine.add(g.id));
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.parent == parent && mine.contains(c.group)) {
                list.add(c);
            }
        }
        return obj("message", commentPage(list, r));
    }

    private Object removeComment(Req r) throws JSONException {
        Comment c = comments.get(r.num("message_id", -1));
        if (c == null) {
            throw new ZonError(E_REMOVED, "This comment has already been removed.");
        }
        if (!c.author.equals(r.me.id)) {
            throw new ZonError(E_DENIED, "You can only remove your own comments.");
        }
        comments.remove(c.id);
        return obj("message_id", String.valueOf(c.id));
    }

    // ================================================================ direct messages

    private boolean shares(String a, String b) {
        for (Group g : groups.values()) {
            if (g.members.containsKey(a) && g.members.containsKey(b)) {
                return true;
            }
        }
        return false;
    }

    private Object getAllMember(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Member m : members.values()) {
            if (m.id.equals(r.me.id) || !shares(r.me.id, m.id)) {
                continue;
            }
            Dm last = null;
            for (Dm d : dms.values()) {
                if ((d.from.equals(m.id) && d.to.equals(r.me.id)) || (d.from.equals(r.me.id) && d.to.equals(m.id))) {
                    last = d;
                }
            }
            int type = last == null ? 0 : !last.message.isEmpty() ? 1 : last.pict != null || "0".equals(last.imageId) || "-1".equals(last.imageId) ? 2 : 0;
            list.put(obj("member_id", m.id, "nickname", esc(m.nickname), "image_type", m.profImageType,
                    "image_id", m.profImageId.isEmpty() ? null : m.profImageId, "prof_update_date", m.profUpdate == 0 ? null : fmt(m.profUpdate),
                    "last_dm", last == null ? null : esc(last.message), "last_dm_id", last == null ? null : String.valueOf(last.id),
                    "last_dm_type", last == null ? null : type, "last_dm_date", last == null ? null : fmt(last.date),
                    "is_last_dm", last == null ? null : last.from.equals(r.me.id) ? 1 : 0));
        }
        return obj("member", list);
    }

    private Member partner(Req r) {
        Member m = members.get(r.str("target_member_id"));
        if (m == null || m.id.equals(r.me.id) || !shares(r.me.id, m.id)) {
            throw new ZonError(E_DENIED, "You can only send messages to members of your groups.");
        }
        return m;
    }

    private Object postDm(Req r) throws JSONException {
        Member to = partner(r);
        if (r.has("unique_code")) {
            for (Dm d : dms.values()) {
                if (d.from.equals(r.me.id) && d.unique.equals(r.str("unique_code"))) {
                    return messageResult(d.id, d.date, d.unique, d.pict);
                }
            }
        }
        Integer pict = upload(r);
        String imageId = r.get("image_id");
        if (r.str("message").isEmpty() && pict == null && (imageId == null || imageId.isEmpty() || imageId.equals("0"))) {
            throw new ZonError(E_PARAM, "The message is empty.");
        }
        Dm d = new Dm(++seq, r.me.id, to.id, r.str("message"), imageId, pict, r.str("unique_code"), now());
        dms.put(d.id, d);
        return messageResult(d.id, d.date, d.unique, d.pict);
    }

    private Object dmList(Req r) throws JSONException {
        String other = r.str("target_member_id");
        int newer = r.num("newer_id", 0), older = r.num("older_id", Integer.MAX_VALUE), count = r.num("get_count", 0);
        count = count <= 0 ? DM_PAGE : count;
        List<Dm> list = new ArrayList<>();
        for (Dm d : dms.values()) {
            boolean between = (d.from.equals(other) && d.to.equals(r.me.id)) || (d.from.equals(r.me.id) && d.to.equals(other));
            if (between && d.id > newer && d.id < older) {
                list.add(d);
            }
        }
        if (list.size() > count) {
            list = list.subList(list.size() - count, list.size());
        }
        JSONArray out = new JSONArray();
        for (Dm d : list) {
            out.put(obj("message_id", String.valueOf(d.id), "message", esc(d.message), "from_member_id", d.from, "image_id", d.imageId,
                    "pict_id", d.pict == null ? null : String.valueOf(d.pict), "update_date", fmt(d.date), "unique_code", d.unique));
        }
        return obj("message", out);
    }

    private Object removeDm(Req r) throws JSONException {
        Dm d = dms.get(r.num("message_id", -1));
        if (d == null) {
            throw new ZonError(E_REMOVED, "This message has already been removed.");
        }
        if (!d.from.equals(r.me.id)) {
            throw new ZonError(E_DENIED, "You can only remove your own messages.");
        }
        dms.remove(d.id);
        return obj("message_id", String.valueOf(d.id));
    }

    // ================================================================ companies and notices

    private boolean shows(Member m, String company) {
        return !m.allDisable && (m.shownCompanies == null || m.shownCompanies.contains(company));
    }

    private Object getDisplayCompany(Req r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Company c : companies.values()) {
            boolean on = r.me.shownCompanies == null || r.me.shownCompanies.contains(c.id());
            list.put(obj("id", c.id(), "name", esc(c.name()), "is_display", on ? 1 : 0));
        }
        return obj("is_all_disable", r.me.allDisable ? 1 : 0, "company", list);
    }

    private Object postDisplayCompany(Req r) throws JSONException {
        r.me.allDisable = "1".equals(r.get("is_all_disable"));
        if (r.get("display_companies") != null) {
            Set<String> shown = new HashSet<>();
            for (String id : r.str("display_companies").split(",")) {
                if (companies.containsKey(id.trim())) {
                    shown.add(id.trim());
                }
            }
            r.me.shownCompanies = shown;
        }
        return obj();
    }

    private Object jnoticeList() throws JSONException {
        Map<String, JSONArray> byCategory = new LinkedHashMap<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            byCategory.computeIfAbsent(n.category(), k -> new JSONArray()).put(obj("parent_id", String.valueOf(n.id()),
                    "title", n.title(), "update_date", fmt(n.date()), "os_types", n.osTypes()));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byCategory.entrySet()) {
            list.put(obj("title", e.getKey(), "contents", e.getValue()));
        }
        return obj("notice", list);
    }

    private Object jnoticeDetail(Req r) throws JSONException {
        for (Notice n : notices) {
            if (String.valueOf(n.id()).equals(r.str("parent_id"))) {
                return obj("notice", obj("parent_id", String.valueOf(n.id()), "title", n.title(), "contents", n.body(),
                        "update_date", fmt(n.date())));
            }
        }
        throw new ZonError(E_NOT_FOUND, "This notice does not exist.");
    }

    // ================================================================ images and the chatty character

    /** Stores the uploaded image_data file as a new blob; null when none was sent. */
    private Integer upload(Req r) {
        byte[] data = r.files.get("image_data");
        if (data == null || data.length == 0) {
            return null;
        }
        return addBlob(data, ZonFiles.sniff(data));
    }

    private int addBlob(byte[] data, String type) {
        int id = ++seq;
        blobs.put(id, new Blob(data, type));
        return id;
    }

    private Object image(int id) {
        Blob b = blobs.get(id);
        if (b == null) {
            throw new ZonError(E_NOT_FOUND, "The image does not exist.");
        }
        return new Binary(b.data(), b.type());
    }

    private Integer originalOf(String profImageId) {
        for (Member m : members.values()) {
            if (m.orgBlob != null && m.profImageType == 1 && m.profImageId.equals(profImageId)) {
                return m.orgBlob;
            }
        }
        return null;
    }

    private Object originalImage(Req r) {
        Integer blob = originalOf(r.str("image_id"));
        if (blob == null) {
            throw new ZonError(E_NOT_FOUND, "The picture does not exist.");
        }
        return image(blob);
    }

    private Object stampSpeak(Req r) throws JSONException {
        memberGroup(r);
        Chatty c = chatty.get(random.nextInt(chatty.size()));
        return obj("message", c.message(), "pop_image_id", String.valueOf(c.pop()), "pop_update_date", fmt(c.date()),
                "image_id", String.valueOf(c.large()), "update_date", fmt(c.date()));
    }

    private static JSONArray idList(List<Integer> ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (int id : ids) {
            a.put(new JSONObject().put("id", id));
        }
        return a;
    }

    // ================================================================ seed data

    private void seed() {
        try {
            long t = now();
            // status catalog: 2 categories x 3 moods; every category has a back and a front tab image
            Map<String, byte[]> files = new LinkedHashMap<>();
            JSONArray img = new JSONArray();
            String[][] moods = {{"happy", "calm", "sleepy"}, {"busy", "tired", "hungry"}};
            int[] colours = {0xF4C542, 0x7FC8F8, 0xB39DDB, 0xEF6C57, 0x9E9E9E, 0x8BC34A, 0x4DB6AC, 0xFF8A65};
            int id = 0;
            for (int c = 0; c < moods.length; c++) {
                JSONObject cat = obj("id", c + 1, "name", c == 0 ? "feeling" : "doing",
                        "tab_file_back", "tab/" + (c + 1) + "_back.png", "tab_file_front", "tab/" + (c + 1) + "_front.png");
                files.put("tab/" + (c + 1) + "_back.png", ZonFiles.png(32, 32, 0xDDDDDD));
                files.put("tab/" + (c + 1) + "_front.png", ZonFiles.png(32, 32, colours[c]));
                for (String mood : moods[c]) {
                    id++;
                    statusIds.add(id);
                    files.put("img/" + id + ".png", ZonFiles.png(64, 64, colours[(id - 1) % colours.length]));
                    img.put(obj("id", id, "name", mood, "file", "img/" + id + ".png", "group", new JSONArray().put(cat)));
                }
            }
            files.put("image.json", obj("version", CATALOG_VERSION, "img", img).toString().getBytes(StandardCharsets.UTF_8));
            statusTar = ZonFiles.tar(files, t);

            // stamp catalog: 2 categories x 4 stamps (tab_file each) and one all-read image
            files = new LinkedHashMap<>();
            img = new JSONArray();
            id = 0;
            for (int c = 0; c < 2; c++) {
                JSONObject cat = obj("id", c + 1, "name", c == 0 ? "basic" : "animals", "tab_file", "tab/" + (c + 1) + ".png");
                files.put("tab/" + (c + 1) + ".png", ZonFiles.png(32, 32, colours[c + 4]));
                for (int s = 0; s < 4; s++) {
                    id++;
                    stampIds.add(id);
                    files.put("img/" + id + ".png", ZonFiles.png(96, 96, colours[(id + 2) % colours.length]));
                    img.put(obj("id", id, "name", "stamp " + id, "file", "img/" + id + ".png", "group", new JSONArray().put(cat)));
                }
            }
            files.put("all_read/1.gif", ZonFiles.gif(120, 120, 0xFFD54F)); // shown as an animation (GifView)
            JSONArray allRead = new JSONArray().put(obj("id", "1", "file", "all_read/1.gif"));
            files.put("image.json", obj("version", CATALOG_VERSION, "img", img, "all_read_img", allRead).toString()
                    .getBytes(StandardCharsets.UTF_8));
            stampTar = ZonFiles.tar(files, t);

            // one company with a welcome post shown in every group
            Company co = new Company(COMPANY_PREFIX + "1", "ZON Information", addBlob(ZonFiles.png(64, 64, 0x3F51B5), "image/png"), t);
            companies.put(co.id(), co);
            addCompanyPost(co.id(), "1", "Welcome to ZON! Share how you feel with your groups.");

            // operator notices (os_types: "" every OS, "1" Android, "2" iOS only)
            notices.add(new Notice(++seq, "News", "Welcome to ZON", "Thank you for using ZON.\nMore at https://www.example.com/", "", t));
            notices.add(new Notice(++seq, "News", "New stamps", "Two stamp categories are available now.", "1", t));
            notices.add(new Notice(++seq, "News", "iOS update", "A new version for iOS is available.", "2", t));

            // the chatty character: lines, each with a small and a large image
            int pop = addBlob(ZonFiles.png(48, 48, 0x66BB6A), "image/png"), large = addBlob(ZonFiles.gif(160, 160, 0x66BB6A), "image/gif");
            for (String line : new String[] {"Hello!", "How is everyone today?", "Nice stamp!", "Let's post a status."}) {
                chatty.add(new Chatty(line, pop, large, t));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ================================================================ small helpers

    private static long now() {
        return System.currentTimeMillis() / 1000 * 1000;
    }

    /** The client's date format: commons-lang ISO_DATETIME_TIME_ZONE_FORMAT, "yyyy-MM-dd'T'HH:mm:ssZZ". */
    static String fmt(long millis) {
        return DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(new Date(millis));
    }

    /** The client HTML-decodes user text, so it travels HTML-escaped. */
    static String esc(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Object nul(Object o) {
        return o == null ? JSONObject.NULL : o;
    }

    /** A JSON object from key/value pairs; a null value becomes JSON null. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], nul(kv[i + 1]));
        }
        return o;
    }

    /** Dotted version compare as the client's VersionComparator does; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("\\s", "").split("\\."), y = b.replaceAll("\\s", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            double n1 = i < x.length ? parse(x[i]) : 0, n2 = i < y.length ? parse(y[i]) : 0;
            if (n1 != n2) {
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
