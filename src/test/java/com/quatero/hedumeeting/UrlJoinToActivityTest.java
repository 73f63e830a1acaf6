/*
 * Tests hedujointo links, which carry a conference number to the web UI rather than dialling it.
 * UrlJoinToActivity finishes at once and starts MainActivity. The app holds a joinToConf event
 * until a web page reports "webPageReady" as main, sends it once, and then clears it. During a
 * call the link is dropped: nothing is held and MainActivity is not started. Page is a WebSocket
 * peer of the app's web UI, opened through WebUIEventHandlerTest.
 */
package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.poly.polyrtcsdk.PolyIXVOVO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import servers.WmsServer;

/** hedujointo://vces.conference.cloud/<conference> links, handed to the web page when it is ready. */
@RunWith(RobolectricTestRunner.class)
public class UrlJoinToActivityTest {
    /**
     * The page is kept in a field so that tearDown closes it even when an assertion fails first.
     */
    private WebUIEventHandlerTest.Page page;

    @After
    public void tearDown() {
        if (page != null) {
            page.close();
        }
    }

    @Test
    public void joinLinkReachesTheWebPageOnceItIsReady() throws Exception {
        Activity join = UrlJoinCallActivityTest.openLink("hedujointo://vces.conference.cloud/98765");
        assertTrue(join instanceof UrlJoinToActivity);
        assertTrue(join.isFinishing());
        // started() also drains the queue, which keeps later checks in other tests free of this
        // start.
        assertNotNull(MainActivityTest.started(MainActivity.class));

        page = WebUIEventHandlerTest.Page.open();
        JSONObject event = page.ask("{'eventType':'webPageReady','webPageName':'main'}");
        assertEquals("joinToConf", event.getString("eventType"));
        // The conference number is the link's path without the host: "98765".
        assertEquals("98765", event.getString("confURI"));
        // Delivered once: the next ready page has nothing waiting.
        page.send("{'eventType':'webPageReady','webPageName':'main'}");
        // If a joinToConf were still waiting, it would answer the second ready; the next reply
        // being the version answer shows nothing was sent again.
        assertEquals("getVersionStringRes", page.ask("{'eventType':'getVersionString'}").getString("eventType"));
    }

    @Test
    public void joinLinkDuringACallIsDropped() throws Exception {
        PolyHsMeetingApp app = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
        WmsServer wms = WmsServer.open(0, null);
        app.setCurWMSServerUrl(wms.url());
        WsPeer web = WsPeer.webPage();
        try {
            web.dial("884931");
            // Earlier MainActivity starts are drained here, so the null check below sees only what
            // the link started.
            MainActivityTest.started(MainActivity.class);

            Activity join = UrlJoinCallActivityTest.openLink("hedujointo://vces.conference.cloud/98765");
            assertTrue(join.isFinishing());
            assertNull(app.getWillJoinToConfEvent());
            assertNull(MainActivityTest.started(MainActivity.class));
        } finally {
            // The call is ended and the app is awaited out of it for up to 20 seconds before the
            // peer and server close, even when an assertion fails.
            PolyIXVOVO.getInstance().dropCall();
            AppHost.await(() -> !app.isInTheCall(), Duration.ofSeconds(20));
            web.closeBlocking();
            wms.stop();
        }
    }
}
