/*
 * Tests the app's local WebSocket bridge by having a Java-WebSocket client stand in for the web
 * page. Each test opens a Page, which waits for the app's server-ready flag, reads the stored
 * port, connects and takes the greeting. The test then sends events and reads the replies in the
 * order they arrive. The dial test also launches the main screen and waits for the call screen to
 * connect before the dial reply comes. The page is closed after each test.
 */
package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.phcall.PHCallActivity;
import com.quatero.hedumeeting.ui.config.CustomSettings;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The local WebSocket bridge (WSServer + WebUIEventHandler), with a client playing the web page. */
@RunWith(RobolectricTestRunner.class)
public class WebUIEventHandlerTest {
    /**
     * Set by each test through Page.open and closed in tearDown.
     */
    private Page page;

    @After
    public void tearDown() {
        // The page stays null when a test fails before Page.open returns, so there is nothing to
        // close.
        if (page != null) {
            page.close();
        }
    }

    @Test
    public void pageLogsInReadsTheUserAndLogsOut() throws Exception {
        page = Page.open();
        // Events are written with single quotes, and Page.send turns every apostrophe into a
        // double quote, so a value here cannot contain an apostrophe.
        page.send("{'eventType':'login','loginUser':'dave','loginPass':'pw1','loginAuthKeep':true,"
                + "'loginToken':'tok1','userUUID':'u-1','userDisplayName':'Dave'}");
        // ask takes the next message that arrives, whatever its type, so an unasked event arriving
        // in between would be read as this reply.
        JSONObject detail = page.ask("{'eventType':'getLoginedUserDetail'}");
        assertEquals("loginedUserDetailRes", detail.getString("eventType"));
        assertTrue(detail.getBoolean("eventResult"));
        assertEquals("dave", detail.getString("loginUser"));
        assertEquals("tok1", detail.getString("loginToken"));
        assertEquals("Dave", detail.getString("userDisplayName"));
        JSONObject auth = page.ask("{'eventType':'getLoginAuth'}");
        assertEquals("getLoginAuthRes", auth.getString("eventType"));
        assertEquals("dave", auth.getString("loginUser"));
        // Because loginAuthKeep was true, getLoginAuth gives the password back as it was typed.
        assertEquals("pw1", auth.getString("loginPass"));
        // Kept for Remember password, but not as it was typed.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("dave", Context.MODE_PRIVATE).getAll().toString();
        // The message is the dump of the user's preferences, so a failure shows what was stored.
        assertFalse(stored, stored.contains("pw1"));

        page.send("{'eventType':'logout'}");
        // After logout the detail reply reports failure, and the kept password comes back empty.
        assertFalse(page.ask("{'eventType':'getLoginedUserDetail'}").getBoolean("eventResult"));
        assertEquals("", page.ask("{'eventType':'getLoginAuth'}").getString("loginPass"));
    }

    @Test
    public void pageStoresTheUsersInfoAndSettings() throws Exception {
        page = Page.open();
        page.send("{'eventType':'login','loginUser':'erin','loginAuthKeep':false}");
        // With loginAuthKeep false the login is not kept, so getLoginAuth returns an empty user.
        assertEquals("", page.ask("{'eventType':'getLoginAuth'}").getString("loginUser"));
        page.send("{'eventType':'setUserInfo','userDisplayName':'Erin E','userPhone':'555','userEmail':'e@x'}");
        page.send("{'eventType':'setUserSettings','settingsConfRemindEn':false,'settingsConfQuitAlertEn':true,"
                + "'settingsConfDisplayRealTimeEn':false,'settingsJoinConfMicMuted':false,"
                + "'settingsJoinConfCameraMuted':true,'settingsJoinConfLocalVideoMuted':false}");
        JSONObject settings = page.ask("{'eventType':'getUserSettings'}");
        assertEquals("getUserSettingsRes", settings.getString("eventType"));
        assertFalse(settings.getBoolean("settingsConfRemindEn"));
        assertTrue(settings.getBoolean("settingsConfQuitAlertEn"));
        assertFalse(settings.getBoolean("settingsConfDisplayRealTimeEn"));
        assertFalse(settings.getBoolean("settingsJoinConfMicMuted"));
        assertTrue(settings.getBoolean("settingsJoinConfCameraMuted"));
        assertFalse(settings.getBoolean("settingsJoinConfLocalVideoMuted"));
        JSONObject detail = page.ask("{'eventType':'getLoginedUserDetail'}");
        assertEquals("Erin E", detail.getString("userDisplayName"));
        assertEquals("555", detail.getString("userPhone"));
        assertEquals("e@x", detail.getString("userEmail"));
        // The detail reply also carries the settings just set, such as settingsConfRemindEn false.
        assertFalse(detail.getBoolean("settingsConfRemindEn"));

        JSONObject version = page.ask("{'eventType':'getVersionString'}");
        assertEquals("getVersionStringRes", version.getString("eventType"));
        assertEquals(PolyHsMeetingApp.APP_VERSION, version.getString("versionString"));
    }

    @Test
    public void confDialOpensTheCallScreenAndAnswersOnceTheCallConnects() throws Exception {
        AppHost.launchFromLauncher();
        page = Page.open();
        // confReg points the meeting server at MainActivityTest.HERE, which is read back from
        // CustomSettings after the call connects.
        page.send("{'eventType':'confReg','confProxyServer':'" + MainActivityTest.HERE + "'}");
        page.send("{'eventType':'confDial','confURI':'4321','confDisplayName':'Web User'}");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peekNextStartedActivity leaves the intent queued, so it is peeked twice: once for null
        // and once for its class name.
        assertTrue(AppHost.await(() -> app.peekNextStartedActivity() != null && PHCallActivity.class.getName()
                .equals(app.peekNextStartedActivity().getComponent().getClassName()), Duration.ofSeconds(10)));
        MainActivityTest.awaitConnected(PHCallActivity.class);

        // confDialRes arrives only after the call has connected, so next waits up to 10 s.
        JSONObject answer = page.next(Duration.ofSeconds(10));
        assertEquals("confDialRes", answer.getString("eventType"));
        assertTrue(answer.getBoolean("eventResult"));
        assertEquals("4321", answer.getString("confURI"));
        assertEquals("Web User", answer.getString("confDisplayName"));
        PolyHsMeetingApp hs = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
        assertEquals("4321", hs.getCurConfURI());
        assertEquals(MainActivityTest.HERE, CustomSettings.getInstance(hs).getCustomConfig().getServer());

        // The call is dropped and the test waits until the app is out of it, so no call is left up
        // after the test.
        PolyIXVOVO.getInstance().dropCall();
        assertTrue(AppHost.await(() -> !hs.isInTheCall(), Duration.ofSeconds(10)));
    }

    @Test
    public void textThatIsNotAnEventLeavesTheBridgeWorking() throws Exception {
        page = Page.open();
        // Neither plain text nor a JSON array is an event object; the version reply below shows
        // the connection still answers.
        page.send("hello");
        page.send("[1,2]");
        assertEquals("getVersionStringRes", page.ask("{'eventType':'getVersionString'}").getString("eventType"));
    }

    /** A Java-WebSocket client that plays the web page on the app's local port. */
    static final class Page extends WebSocketClient {
        /**
         * onMessage fills this on the socket's thread and the test thread reads it; replies are
         * kept first in, first out.
         */
        private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        private Page(int port) {
            super(URI.create("ws://localhost:" + port));
        }

        /** Waits for the app's server, then connects to the port the app stored for the page. */
        static Page open() throws Exception {
            PolyHsMeetingApp app = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
            assertTrue(AppHost.await(app::getWSServerIsReady, Duration.ofSeconds(10)));
            // getInt gives 0 when no port is stored, and the connect below then fails its
            // assertion.
            int port = app.getSharedPreferences("spName_AppDefault", Context.MODE_PRIVATE)
                    .getInt("Key_WSServerPort", 0);
            Page page = new Page(port);
            assertTrue(page.connectBlocking(5, TimeUnit.SECONDS));
            // The server's greeting is the first message, and taking it here keeps it out of the
            // replies.
            assertEquals("Welcome to the WebSocket Server!", page.received.poll(5, TimeUnit.SECONDS));
            return page;
        }

        /** Sends an event, written with ' for ". */
        @Override
        public void send(String event) {
            // Every apostrophe in the event becomes a double quote before it is sent.
            super.send(event.replace('\'', '"'));
        }

        JSONObject ask(String event) throws InterruptedException, JSONException {
            send(event);
            return next(Duration.ofSeconds(10));
        }

        /** The next event from the app; the main looper runs meanwhile, for replies that wait on it. */
        JSONObject next(Duration limit) throws JSONException {
            // The wait goes through AppHost.await and not a timed poll, so the main looper can run
            // while the test waits.
            assertTrue("no reply", AppHost.await(() -> !received.isEmpty(), limit));
            // Only the test thread takes from the queue, so after the wait the head is there and
            // poll does not return null.
            return new JSONObject(received.poll());
        }

        /**
         * Opening, closing and errors are ignored; a broken link shows up as the "no reply"
         * assertion in next.
         */
        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
