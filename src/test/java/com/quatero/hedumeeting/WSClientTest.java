/*
 * Checks the app's meeting WebSocket during a call dialled from the web page: each test dials a
 * conference through the page peer, a second peer joins the same conference path, and clicking a
 * call-screen button must deliver the matching message to that peer. Setup starts a fresh server
 * pair on a free port and points the app at it; teardown drops any live call and waits for it to
 * end before closing peers and servers.
 */
package com.quatero.hedumeeting;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.phcall.PHCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.WeMeetServer;
import servers.WmsServer;

/** The meeting WebSocket (WMS) during a call placed from the web page, against the WMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WSClientTest {
    private static final String CONF = "884931";

    private PolyHsMeetingApp app;
    private WeMeetServer weMeet;
    private WmsServer wms;
    private WsPeer page;
    private WsPeer bob;

    @Before
    public void setUp() throws Exception {
        app = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
        weMeet = new WeMeetServer();
        wms = WmsServer.open(0, weMeet);
        app.setCurWMSServerUrl(wms.url());
        page = WsPeer.webPage();
    }

    @After
    public void tearDown() throws Exception {
        if (app.isInTheCall()) {
            PolyIXVOVO.getInstance().dropCall();
            AppHost.await(() -> !app.isInTheCall(), WsPeer.WAIT);
        }
        page.closeBlocking();
        // Bob is still null when a test fails before connecting him.
        if (bob != null) {
            bob.closeBlocking();
        }
        wms.stop();
        weMeet.close();
    }

    @Test
    public void likeReachesTheOthers() throws Exception {
        PHCallActivity call = page.dial(CONF);
        // The path is /websocket/<token>/<conference>, so Bob joins the same meeting the app
        // dialled.
        bob = WsPeer.connect(wms.url() + "/websocket/tok-b/" + CONF);
        View like = call.findViewById(R.id.ph_like_btn);
        // The button becomes enabled only once the app's WebSocket is usable, so clicking earlier
        // could send nothing.
        assertTrue(AppHost.await(like::isEnabled, WsPeer.WAIT));
        like.performClick();
        bob.await("msgType", "CLICK_LIKE");
    }

    @Test
    public void inTheCallTheClientReconnectsWhenTheServerComesBack() throws Exception {
        PHCallActivity call = page.dial(CONF);
        View raiseHand = call.findViewById(R.id.ph_raise_hand_btn);
        assertTrue(AppHost.await(raiseHand::isEnabled, WsPeer.WAIT));

        // Reopening on the same port keeps the server URL the app already holds valid.
        int port = wms.getPort();
        wms.stop();
        // A disabled button shows the app has noticed the lost connection before the server
        // returns.
        assertTrue(AppHost.await(() -> !raiseHand.isEnabled(), WsPeer.WAIT));
        wms = WmsServer.open(port, weMeet);
        bob = WsPeer.connect(wms.url() + "/websocket/tok-b/" + CONF);

        assertTrue(AppHost.await(raiseHand::isEnabled, WsPeer.WAIT));
        raiseHand.performClick();
        bob.await("msgType", "RAISE_HAND");
    }
}
