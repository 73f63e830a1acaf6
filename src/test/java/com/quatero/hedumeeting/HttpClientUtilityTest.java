/*
 * Sends events from a WebSocket page peer through the app to a WeMeetServer and reads the page's
 * replies. It covers the portrait upload, REST requests passed through and their errors,
 * cancelling a request on hang-up, Basic credentials and a download cut short. Before each test
 * setUp starts the server, points the application at it and logs the page in as alice; after it
 * tearDown closes both. answerOnce gives a one-shot raw HTTP server for replies the WeMeet server
 * does not send.
 */
package com.quatero.hedumeeting;

import static com.quatero.hedumeeting.WsPeer.event;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quatero.hedumeeting.phcall.PHCallActivity;
import com.quatero.hedumeeting.util.HttpClientUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import servers.WeMeetServer;
import servers.WmsServer;

/** The web page's REST requests and the portrait upload, through the app to the WeMeet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilityTest {
    /**
     * The portrait's bytes; the upload is checked by reading these same bytes back from the server
     * URL.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', '-', '-', 0, (byte) 0xff};

    private WeMeetServer weMeet;
    private WsPeer page;

    @Before
    public void setUp() throws Exception {
        weMeet = new WeMeetServer();
        ((PolyHsMeetingApp) RuntimeEnvironment.getApplication()).setCurLoginServerUrl(weMeet.url());
        page = WsPeer.webPage();
        // The login event gives the page the user, token and UUID that the later events act for.
        page.send(event("login").fluentPut("loginUser", "alice").fluentPut("loginToken", "tok-a")
                .fluentPut("userUUID", "u-alice"));
    }

    @After
    public void tearDown() throws Exception {
        page.closeBlocking();
        weMeet.close();
    }

    @Test
    public void committedPortraitIsUploadedAndItsServerUrlKept() throws Exception {
        String local = portraitFile();
        page.send(event("userInfoCommit").fluentPut("userPortraitUrl", local));

        // On success the reply holds a URL on the WeMeet server in place of the local file URL,
        // and fetching it must give back the exact bytes written.
        String url = page.await("eventType", "userInfoCommitRes").getString("userPortraitUrl");
        assertTrue(url, url.startsWith(weMeet.url() + "/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(PICTURE, in.readAllBytes());
        }
        // The user detail asked for afterwards must report the same server URL, which shows the
        // upload's URL was kept.
        page.send(event("getLoginedUserDetail"));
        assertEquals(url, page.await("eventType", "loginedUserDetailRes").getString("userPortraitUrl"));
    }

    @Test
    public void serverErrorsReachThePageAndAFailedUploadKeepsTheLocalPortrait() throws Exception {
        // A path the server does not serve gives 404, and the body reaches the page as an empty
        // object.
        page.send(event("httpRequest").fluentPut("httpUrl", "/no/such/path").fluentPut("httpMethod", "GET"));
        JSONObject res = page.await("eventType", "httpRespond");
        assertEquals(404, res.getIntValue("httpCode"));
        assertTrue(res.getJSONObject("httpRespondBody").isEmpty());
        // A body that is not a JSON object reaches the page as none.
        page.send(event("httpRequest").fluentPut("httpUrl", answerOnce("Content-Length: 9\r\n\r\nnot JSON.")).fluentPut("httpMethod", "GET"));
        // The status still comes through as 200 even though the body is dropped.
        res = page.await("eventType", "httpRespond");
        assertEquals(200, res.getIntValue("httpCode"));
        assertEquals(null, res.get("httpRespondBody"));

        String local = portraitFile();
        // With the server closed before the commit, the upload fails and the reply keeps the local
        // file URL.
        weMeet.close();
        page.send(event("userInfoCommit").fluentPut("userPortraitUrl", local));
        assertEquals(local, page.await("eventType", "userInfoCommitRes").getString("userPortraitUrl"));
    }

    @Test
    public void hangingUpCancelsTheRequestThatWaitsForItsServer() throws Exception {
        WmsServer wms = WmsServer.open(0, weMeet);
        // This socket accepts but never answers, so the request keeps waiting; it listens on
        // loopback with a backlog of 1.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ((PolyHsMeetingApp) RuntimeEnvironment.getApplication()).setCurWMSServerUrl(wms.url());
            PHCallActivity call = page.dial("884931");
            page.send(event("httpRequest").fluentPut("httpMethod", "GET")
                    .fluentPut("httpUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/api/test"));
            // accept waits up to 20 s for the app's connection, so the request is known to be
            // pending before the hang-up.
            silent.setSoTimeout(20000);
            silent.accept();

            // Hanging up and confirming in the dialog ends the waiting request; the page then gets
            // httpCode 200 with a body status of 1000 rather than a server answer.
            call.findViewById(R.id.ph_hangup_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_hang_up).performClick();
            JSONObject res = page.await("eventType", "httpRespond");
            assertEquals(200, res.getIntValue("httpCode"));
            assertEquals(1000, res.getJSONObject("httpRespondBody").getIntValue("status"));
        } finally {
            // The WMS server is stopped even when an assertion fails; the silent socket is closed
            // by the try-with-resources.
            wms.stop();
        }
    }

    @Test
    public void basicCredentialsAreSentAndADownloadCutShortFails() throws Exception {
        HttpClientUtility http = new HttpClientUtility();
        // answerOnce(null) echoes the request back, so getURL returns what the app sent, which
        // must carry the Basic header for alice and pw-a.
        String request = http.getURL(answerOnce(null), "alice", "pw-a");
        assertTrue(request, request.contains("Authorization: Basic YWxpY2U6cHctYQ=="));

        // The body ends before its last chunk: the file is not all there, so the download fails.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.bin");
        // The chunked body gives one 5-byte chunk and then the connection closes without the
        // closing zero-length chunk; downloadURL returns 0 for this.
        assertEquals(0, http.downloadURL(answerOnce("Transfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n"), null,
                "GET", null, null, file.getAbsolutePath()));
    }

    /** Answers one request with status 200 and the given headers and body, or with the request itself for null. */
    private static String answerOnce(String answer) throws Exception {
        // Port 0 lets the system pick a free port; the socket listens only on loopback, with a
        // backlog of 1.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Closing both the listener and the connection after one exchange means the URL serves
            // exactly one request.
            try (ServerSocket s = server; Socket socket = s.accept()) {
                byte[] request = new byte[1024];
                // A single read of up to 1024 bytes takes the request head. ISO-8859-1 maps each
                // byte to one char, so head.length() is the byte count used as Content-Length. If
                // read returns -1, the String constructor throws and the thread ends without a
                // reply.
                String head = new String(request, 0, socket.getInputStream().read(request), StandardCharsets.ISO_8859_1);
                String reply = answer != null ? answer : "Content-Length: " + head.length() + "\r\n\r\n" + head;
                // The status line is added here, so answer starts at the headers and must hold the
                // blank line that comes before any body.
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + reply).getBytes(StandardCharsets.ISO_8859_1));
            } catch (Exception ignored) {
            }
        }).start();
        // The server never reads the path, so /file is only a placeholder that any request
        // matches.
        return "http://127.0.0.1:" + server.getLocalPort() + "/file";
    }

    private static String portraitFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
        Files.write(file.toPath(), PICTURE);
        // Returned as a file: URL, the form the page sends as userPortraitUrl.
        return "file://" + file.getAbsolutePath();
    }
}
