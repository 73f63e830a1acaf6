package com.quatero.hedumeeting;

import static com.quatero.hedumeeting.WsPeer.event;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quatero.hedumeeting.phcall.PHCallActivity;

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
import java.net.URL;
import java.nio.file.Files;

import servers.WeMeetServer;
import servers.WmsServer;

/** The web page's REST requests and the portrait upload, through the app to the WeMeet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilityTest {
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', '-', '-', 0, (byte) 0xff};

    private WeMeetServer weMeet;
    private WsPeer page;

    @Before
    public void setUp() throws Exception {
        weMeet = new WeMeetServer();
        ((PolyHsMeetingApp) RuntimeEnvironment.getApplication()).setCurLoginServerUrl(weMeet.url());
        page = WsPeer.webPage();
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

        String url = page.await("eventType", "userInfoCommitRes").getString("userPortraitUrl");
        assertTrue(url, url.startsWith(weMeet.url() + "/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(PICTURE, in.readAllBytes());
        }
        page.send(event("getLoginedUserDetail"));
        assertEquals(url, page.await("eventType", "loginedUserDetailRes").getString("userPortraitUrl"));
    }

    @Test
    public void serverErrorsReachThePageAndAFailedUploadKeepsTheLocalPortrait() throws Exception {
        page.send(event("httpRequest").fluentPut("httpUrl", "/no/such/path").fluentPut("httpMethod", "GET"));
        JSONObject res = page.await("eventType", "httpRespond");
        assertEquals(404, res.getIntValue("httpCode"));
        assertTrue(res.getJSONObject("httpRespondBody").isEmpty());

        String local = portraitFile();
        weMeet.close();
        page.send(event("userInfoCommit").fluentPut("userPortraitUrl", local));
        assertEquals(local, page.await("eventType", "userInfoCommitRes").getString("userPortraitUrl"));
    }

    @Test
    public void hangingUpCancelsTheRequestThatWaitsForItsServer() throws Exception {
        WmsServer wms = WmsServer.open(0, weMeet);
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ((PolyHsMeetingApp) RuntimeEnvironment.getApplication()).setCurWMSServerUrl(wms.url());
            PHCallActivity call = page.dial("884931");
            page.send(event("httpRequest").fluentPut("httpMethod", "GET")
                    .fluentPut("httpUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/api/test"));
            silent.setSoTimeout(20000);
            silent.accept();

            call.findViewById(R.id.ph_hangup_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_hang_up).performClick();
            JSONObject res = page.await("eventType", "httpRespond");
            assertEquals(200, res.getIntValue("httpCode"));
            assertEquals(1000, res.getJSONObject("httpRespondBody").getIntValue("status"));
        } finally {
            wms.stop();
        }
    }

    private static String portraitFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
        Files.write(file.toPath(), PICTURE);
        return "file://" + file.getAbsolutePath();
    }
}
