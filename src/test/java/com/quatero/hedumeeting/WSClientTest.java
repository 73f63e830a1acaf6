package com.quatero.hedumeeting;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.phcall.PHCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.WmsServer;

/** The meeting WebSocket (WMS) during a call placed from the web page, against the WMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WSClientTest {
    private static final String CONF = "884931";

    private PolyHsMeetingApp app;
    private WmsServer wms;
    private WsPeer page;
    private WsPeer bob;

    @Before
    public void setUp() throws Exception {
        app = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
        wms = WmsServer.open(0);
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
        if (bob != null) {
            bob.closeBlocking();
        }
        wms.stop();
    }

    @Test
    public void raiseHandAndLikeReachTheOthersAndTheirsShowInTheCall() throws Exception {
        PHCallActivity call = page.dial(CONF);
        bob = WsPeer.connect(wms.url() + "/websocket/tok-b/" + CONF);
        View raiseHand = call.findViewById(R.id.ph_raise_hand_btn);
        assertTrue(AppHost.await(raiseHand::isEnabled, WsPeer.WAIT));

        raiseHand.performClick();
        bob.await("msgType", "RAISE_HAND");
        call.findViewById(R.id.ph_like_btn).performClick();
        bob.await("msgType", "CLICK_LIKE");

        bob.send(new JSONObject().fluentPut("msgType", "CLICK_LIKE").fluentPut("userName", "Bob")
                .fluentPut("useruuid", "u-bob"));
        assertTrue(AppHost.await(() -> shows(call.findViewById(R.id.ph_talkpop_overlay), "Bob"), WsPeer.WAIT));
    }

    @Test
    public void inTheCallTheClientReconnectsWhenTheServerComesBack() throws Exception {
        PHCallActivity call = page.dial(CONF);
        View raiseHand = call.findViewById(R.id.ph_raise_hand_btn);
        assertTrue(AppHost.await(raiseHand::isEnabled, WsPeer.WAIT));

        int port = wms.getPort();
        wms.stop();
        assertTrue(AppHost.await(() -> !raiseHand.isEnabled(), WsPeer.WAIT));
        wms = WmsServer.open(port);
        bob = WsPeer.connect(wms.url() + "/websocket/tok-b/" + CONF);

        assertTrue(AppHost.await(raiseHand::isEnabled, WsPeer.WAIT));
        raiseHand.performClick();
        bob.await("msgType", "RAISE_HAND");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
