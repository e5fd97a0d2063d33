/*
 * Tests of the replacement of the app's server for local runs and tests (stubs.server.ZonServer):
 * plain JUnit 4 over HTTP (HttpURLConnection), no Robolectric.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ZonServerTest {

    /**
     * A new server is started before each test and stopped after it, so the ids alice, bobby and
     * carol can be registered again in every test without clashing with an earlier one.
     */
    private ZonServer server;

    @Before
    public void setUp() throws Exception {
        server = ZonServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the key rules in order: a wrong password answers error 19, an unknown key answers
     * 500, an expired key answers 500, logging in again issues a different working key, and an
     * empty gcm_reg_id ends the key.
     */
    @Test
    public void loginIssuesKeysAndStaleKeysAnswer500() throws Exception {
        assertEquals("success", call("zon_member/register", "member_id", "alice", "password", "secret1", "password2", "secret1",
                "question", "pet", "answer", "tama").getString("status"));
        assertEquals(19, call("zon_member/login", "member_id", "alice", "password", "wrong!").getInt("error_code"));
        String key = login("alice", "secret1");
        assertEquals("success", call("zon_member/get_profile", "apiKey", key, "member_id", "alice").getString("status"));
        assertEquals(500, call("zon_member/get_profile", "apiKey", "nosuchkey", "member_id", "alice").getInt("error_code"));

        // A 1 ms lifetime plus a 20 ms sleep makes the earlier key stale without a real wait. The
        // lifetime goes back to 60 s before the new login, so the new key stays valid for the rest
        // of the test.
        server.setKeyLifetimeMillis(1);
        Thread.sleep(20);
        assertEquals(500, call("zon_member/get_profile", "apiKey", key, "member_id", "alice").getInt("error_code"));
        server.setKeyLifetimeMillis(60_000);
        String again = login("alice", "secret1"); // what the client does on 500
        assertNotEquals(key, again);
        assertEquals("success", call("zon_member/get_profile", "apiKey", again, "member_id", "alice").getString("status"));

        // Posting an empty gcm_reg_id counts as logging out: the next assertion shows the key used
        // for it no longer works.
        call("zon_member/post_notification_info", "apiKey", again, "member_id", "alice", "gcm_reg_id", ""); // log out
        assertEquals(500, call("zon_member/get_profile", "apiKey", again, "member_id", "alice").getInt("error_code"));
    }

    @Test
    public void joinByGroupIdAndRefuseUnknownIds() throws Exception {
        String a = member("alice"), b = member("bobby");
        JSONObject group = call("zon_group/register", "apiKey", a, "member_id", "alice", "group_name", "Family", "is_allow_join", "1")
                .getJSONObject("data").getJSONObject("group");
        String id = group.getString("group_id");
        assertTrue(id.matches("[A-Z0-9]{5}"));

        // Picks an id of the same five-character form that is surely not the one just issued. The
        // join below then fails as an unknown group (32) rather than by chance reaching the real
        // one.
        String unknown = id.equals("ZZZZZ") ? "YYYYY" : "ZZZZZ";
        assertEquals(32, call("zon_group/joining", "apiKey", b, "member_id", "bobby", "group_id", unknown, "is_joining", "1").getInt("error_code"));
        // Bobby has not joined yet, so he gets 51 here, not the 32 of an unknown group: the group
        // exists but he is not in it.
        assertEquals(51, call("zon_group/member_list", "apiKey", b, "member_id", "bobby", "group_id", id).getInt("error_code"));

        // The id is sent in lowercase, yet the answer carries the issued uppercase id. Group ids
        // are therefore matched without regard to case.
        JSONObject joined = call("zon_group/joining", "apiKey", b, "member_id", "bobby", "group_id", id.toLowerCase(), "is_joining", "1");
        assertEquals(id, joined.getJSONObject("data").getJSONObject("group").getString("group_id"));
        assertEquals(2, call("zon_group/member_list", "apiKey", b, "member_id", "bobby", "group_id", id)
                .getJSONObject("data").getJSONArray("member").length());

        // Once the owner deletes the group, a member's query for it answers 32, the same code as
        // for an id that never existed.
        call("zon_group/delete", "apiKey", a, "member_id", "alice", "group_id", id);
        assertEquals(32, call("zon_group/member_list", "apiKey", b, "member_id", "bobby", "group_id", id).getInt("error_code"));
    }

    @Test
    public void readMarksTellWhoReadAPost() throws Exception {
        String a = member("alice"), b = member("bobby"), c = member("carol");
        String g = call("zon_group/register", "apiKey", a, "member_id", "alice", "group_name", "Team")
                .getJSONObject("data").getJSONObject("group").getString("group_id");
        call("zon_group/joining", "apiKey", b, "member_id", "bobby", "group_id", g, "is_joining", "1");
        call("zon_group/joining", "apiKey", c, "member_id", "carol", "group_id", g, "is_joining", "1");
        String parent = call("zon_member/post_status", "apiKey", a, "member_id", "alice", "status_id", "1", "message", "hi", "unique_code", "u-1")
                .getJSONObject("data").getString("parent_id");
        assertEquals("success", call("zon_group/post_read", "apiKey", b, "member_id", "bobby", "parent_id", parent, "group_id", g).getString("status"));

        // Takes the who_read list of the first entry in the member array. read_status is 0 for
        // bobby, who posted a read mark, and -1 for carol, who did not.
        JSONArray whoRead = call("zon_group/member_list", "apiKey", a, "member_id", "alice", "group_id", g)
                .getJSONObject("data").getJSONArray("member").getJSONObject(0).getJSONArray("who_read");
        Map<String, Integer> status = new HashMap<>();
        for (int i = 0; i < whoRead.length(); i++) {
            status.put(whoRead.getJSONObject(i).getString("member_id"), whoRead.getJSONObject(i).getInt("read_status"));
        }
        assertEquals(Integer.valueOf(0), status.get("bobby"));
        assertEquals(Integer.valueOf(-1), status.get("carol"));

        // read_member_list names only the members who read the post, so carol is absent and the
        // list holds just bobby.
        JSONArray readers = call("zon_group/read_member_list", "apiKey", a, "member_id", "alice", "group_id", g, "parent_id", parent)
                .getJSONObject("data").getJSONObject("member").getJSONArray("who_read");
        assertEquals(1, readers.length());
        assertEquals("bobby", readers.getJSONObject(0).getString("member_id"));

        // Seen by carol, the post has one reader (bobby). is_read is 0 because carol herself has
        // not marked it read.
        JSONObject item = call("zon_group/member_timeline", "apiKey", c, "member_id", "carol", "group_id", g, "get_count", "0")
                .getJSONObject("data").getJSONArray("timeline").getJSONObject(0);
        assertEquals(1, item.getInt("read_member_cnt"));
        assertEquals(0, item.getInt("is_read"));
    }

    @Test
    public void versionCheckAndCatalogTar() throws Exception {
        String a = member("alice");
        // With minimum 1.2, version 1.1.9 is refused with 700 and an update_url, while 1.2.0
        // passes. The minimum is cleared before the catalog calls.
        server.setMinAppVersion("1.2");
        JSONObject old = call("zon_group/belong_list", "apiKey", a, "member_id", "alice", "ap_ver", "1.1.9");
        assertEquals(700, old.getInt("error_code"));
        assertTrue(old.has("update_url"));
        assertEquals("success", call("zon_group/belong_list", "apiKey", a, "member_id", "alice", "ap_ver", "1.2.0").getString("status"));
        server.setMinAppVersion(null);

        String version = call("zon_image/check_stamp", "apiKey", a, "member_id", "alice").getJSONObject("data").getString("version");
        Map<String, byte[]> files = new HashMap<>();
        // The archive comes by GET. readAllBytes on the TarInputStream reads only up to the end of
        // the current entry, which gives each file its own bytes.
        try (TarInputStream tar = new TarInputStream(new ByteArrayInputStream(send("GET", "zon_image/get_tar_stamp", "apiKey", a, "member_id", "alice")))) {
            for (TarEntry e = tar.getNextEntry(); e != null; e = tar.getNextEntry()) {
                files.put(e.getName(), tar.readAllBytes());
            }
        }
        // image.json must report the same version that check_stamp gave. Every file it names
        // (stamp image, group tab image, all-read image) must be an entry in the same archive.
        JSONObject json = new JSONObject(new String(files.get("image.json"), StandardCharsets.US_ASCII));
        assertEquals(version, json.getString("version"));
        JSONObject stamp = json.getJSONArray("img").getJSONObject(0);
        assertTrue(files.containsKey(stamp.getString("file")));
        assertTrue(files.containsKey(stamp.getJSONArray("group").getJSONObject(0).getString("tab_file")));
        assertTrue(files.containsKey(json.getJSONArray("all_read_img").getJSONObject(0).getString("file")));
    }

    @Test
    public void multipartPictureComesBackFromGetImage() throws Exception {
        String a = member("alice");
        call("zon_group/register", "apiKey", a, "member_id", "alice", "group_name", "Solo");
        // The picture's bytes are kept so the download below can be compared with them byte for
        // byte.
        byte[] picture = ZonFiles.png(4, 4, 0x123456);
        // the body exactly as the client's ZonRequest builds it (its file part may be typed "null")
        String delim = "------------b6d2b288d04a40ed55a4f17a0829e7f8\r\n";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The message mixes non-ASCII text with an ampersand. This exercises UTF-8 field decoding
        // and, in the history check, escaping.
        for (String[] kv : new String[][] {{"apiKey", a}, {"member_id", "alice"}, {"status_id", "2"}, {"message", "\u5199\u771f & more"}}) {
            body.write((delim + "Content-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The file part is sent with the literal type "null". The server must still store its
        // bytes as an image.
        body.write((delim + "Content-Disposition: form-data; name=\"image_data\"; filename=\"p.tmp\"\r\nContent-Type: null\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(picture);
        // The closing delimiter ends in "--", which marks the last part.
        body.write("\r\n------------b6d2b288d04a40ed55a4f17a0829e7f8--\r\n".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection con = (HttpURLConnection) new URL(server.baseUrl() + "api/api.php/zon_member/post_status.json").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------b6d2b288d04a40ed55a4f17a0829e7f8");
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toByteArray());
        }
        JSONObject data;
        try (InputStream is = con.getInputStream()) {
            data = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
        assertEquals("image", data.getString("image_kind"));
        assertTrue(java.util.Arrays.equals(picture, send("GET", "zon_image/get_image", "apiKey", a, "member_id", "alice", "image_id", data.getString("image_id"))));
        // The history returns the ampersand as &amp;, so stored messages come back HTML-escaped.
        // The non-ASCII text comes back unchanged.
        JSONObject history = call("zon_member/status_history", "apiKey", a, "member_id", "alice", "target_member_id", "alice", "from_num", "1", "get_count", "20")
                .getJSONObject("data").getJSONArray("history").getJSONObject(0);
        assertEquals("\u5199\u771f &amp; more", history.getString("message"));
    }

    // ---- helpers

    private String member(String id) throws Exception {
        call("zon_member/register", "member_id", id, "password", "secret1", "password2", "secret1", "question", "qqqq", "answer", "a");
        String key = login(id, "secret1");
        call("zon_member/post_profile", "apiKey", key, "member_id", id, "nickname", id.toUpperCase(), "greeting", "hello");
        return key;
    }

    private String login(String id, String password) throws Exception {
        // Login goes by GET with an empty gcm_reg_id, as the client sends it. The key is read from
        // data.apiKey.
        byte[] answer = send("GET", "zon_member/login", "member_id", id, "password", password, "gcm_reg_id", ""); // as the client sends it
        return new JSONObject(new String(answer, StandardCharsets.UTF_8)).getJSONObject("data").getString("apiKey");
    }

    /**
     * Error answers also arrive with HTTP 200, as send asserts, so tests read error_code from the
     * parsed body.
     */
    private JSONObject call(String endpoint, String... kv) throws Exception {
        return new JSONObject(new String(send("POST", endpoint, kv), StandardCharsets.UTF_8));
    }

    /** Sends the pairs (plus the common params) in the query (GET) or as an urlencoded form (POST); returns the body of the 200 answer. */
    private byte[] send(String method, String endpoint, String... kv) throws Exception {
        // The common parameters always come first, so every pair is joined with '&'. kv must hold
        // whole pairs, or reading kv[i + 1] goes out of range.
        StringBuilder body = new StringBuilder("os_type=android&os_version=15&dpi_type=xhdpi");
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        String url = server.baseUrl() + "api/api.php/" + endpoint + ".json";
        // For GET the same encoded string becomes the query string. For POST it is written as the
        // form body below.
        HttpURLConnection con = (HttpURLConnection) new URL(method.equals("GET") ? url + "?" + body : url).openConnection();
        con.setRequestMethod(method);
        if (method.equals("POST")) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = con.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Every answer, error answers included, must have status 200. A different code fails the
        // test here, before any body is read.
        assertEquals(200, con.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = con.getInputStream()) {
            is.transferTo(out);
        }
        return out.toByteArray();
    }
}
