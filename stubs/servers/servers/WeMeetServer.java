/*
 * Stand-in for the login/REST server ("WeMeet", PolyHsMeetingApp.APP_LOGIN_SERVER_DEFAULT), which
 * can not be had. Written from the app's callers in HttpClientUtility and WebUIEventHandler: an
 * HTTP server on 127.0.0.1 that keeps the portraits uploaded to /api/user/addpic/<userUUID>
 * (multipart part "uploadPic") and serves them back at the URL it answers, and answers the
 * requests that the app proxies for its web page (assets/web/index.html) in the
 * {"status":..,"data":..} envelope: POST /api/user/login with {"loginUser","loginPass"} of a user
 * that a run added issues a new token, which ends the user's earlier one, and answers it with the
 * user's profile; GET /api/user/profile answers the profile of the token in the Authorization
 * header. A refused sign-in or an unknown token is answered with HTTP 200 and its own status, as
 * the app passes the body of a 200 answer only. Other paths are 404.
 */
package servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class WeMeetServer implements AutoCloseable {
    private static final int OK = 2000;
    private static final int REFUSED = 4001;
    private static final int TOKEN_INVALID = 4002;
    private static final String ADD_PIC = "/api/user/addpic/";
    private static final String PIC = "/pic/";

    private final HttpServer http;
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final Map<String, String> portraits = new ConcurrentHashMap<>(); // userUUID -> URL of the last upload
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> profiles = new ConcurrentHashMap<>(); // by loginUser
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // loginToken -> loginUser

    public WeMeetServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address to give the app as its login server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds a user who can sign in with the password. */
    public void addUser(String user, String password, String displayName) {
        passwords.put(user, password);
        profiles.put(user, new JSONObject(true).fluentPut("loginUser", user)
                .fluentPut("userUUID", UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("userDisplayName", displayName));
    }

    @Override
    public void close() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith(ADD_PIC) && "POST".equals(ex.getRequestMethod())) {
                addPicture(ex, path.substring(ADD_PIC.length()), body);
            } else if (path.startsWith(PIC) && "GET".equals(ex.getRequestMethod())) {
                byte[] picture = pictures.get(path.substring(PIC.length()));
                if (picture == null) {
                    answer(ex, 404, 404, "no such picture");
                } else {
                    send(ex, 200, "image/png", picture);
                }
            } else if (path.equals("/api/user/login") && "POST".equals(ex.getRequestMethod())) {
                JSONObject got = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                String user = got == null ? null : got.getString("loginUser");
                if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(got.getString("loginPass"))) {
                    answer(ex, 200, REFUSED, "Wrong user name or password");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.values().remove(user);
                tokens.put(token, user);
                answer(ex, 200, OK, profile(user).fluentPut("loginToken", token));
            } else if (path.equals("/api/user/profile") && "GET".equals(ex.getRequestMethod())) {
                JSONObject profile = signedIn(ex.getRequestHeaders().getFirst("Authorization"));
                if (profile == null) {
                    answer(ex, 200, TOKEN_INVALID, "The sign-in is no longer valid");
                } else {
                    answer(ex, 200, OK, profile);
                }
            } else {
                answer(ex, 404, 404, "no such path");
            }
        } catch (RuntimeException e) {
            answer(ex, 400, 400, String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    /** Keeps the multipart part "uploadPic" under <userUUID>/<file name> and answers its URL. */
    private void addPicture(HttpExchange ex, String user, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] delimiter = ("--" + (at < 0 ? "" : type.substring(at + 9).trim())).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = param(head, "name");
                String file = param(head, "filename");
                if ("uploadPic".equals(name) && file != null && !file.isEmpty() && !user.isEmpty()) {
                    String key = user + "/" + file;
                    // The part ends with the CRLF in front of the next delimiter.
                    pictures.put(key, Arrays.copyOfRange(body, headEnd + 4, next - 2));
                    portraits.put(user, url() + PIC + key);
                    JSONObject data = new JSONObject();
                    data.put("localpicpath", url() + PIC + key);
                    answer(ex, 200, OK, data);
                    return;
                }
            }
            start = next;
        }
        answer(ex, 400, 400, "no uploadPic part");
    }

    /** The profile of the user whom this server issued the token, or null for a token that it does not know. */
    public JSONObject signedIn(String token) {
        String user = token == null ? null : tokens.get(token);
        return user == null ? null : profile(user);
    }

    /** The user's profile under the names that the app stores, with this server's address. */
    private JSONObject profile(String user) {
        JSONObject profile = new JSONObject(true);
        profile.putAll(profiles.get(user));
        profile.put("loginServer", url());
        profile.put("userPortraitUrl", portraits.get(profile.getString("userUUID")));
        return profile;
    }

    private static String param(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        int to = head.indexOf('"', from);
        return to < 0 ? null : head.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void answer(HttpExchange ex, int code, int status, Object data) throws IOException {
        JSONObject envelope = new JSONObject(true);
        envelope.put("status", status);
        envelope.put("data", data);
        send(ex, code, "application/json; charset=utf-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }
}
