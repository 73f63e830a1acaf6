package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.hedumeeting.phcall.PHCallActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A WebSocket peer of the app that speaks JSON: the app's web page on its local server
 * (ws://localhost:<Key_WSServerPort>), or another participant on the WMS stand-in. It keeps the
 * JSON objects it receives; other text, such as the local server's greeting, is dropped.
 */
final class WsPeer extends WebSocketClient {
    static final Duration WAIT = Duration.ofSeconds(20);

    private final List<JSONObject> received = new CopyOnWriteArrayList<>();

    private WsPeer(URI uri) {
        super(uri);
    }

    static WsPeer connect(String url) throws InterruptedException {
        WsPeer peer = new WsPeer(URI.create(url));
        assertTrue("cannot reach " + url, peer.connectBlocking(10, TimeUnit.SECONDS));
        return peer;
    }

    /** Connects as the web page does, once the app's local server has told its port. */
    static WsPeer webPage() throws InterruptedException {
        PolyHsMeetingApp app = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
        assertTrue(AppHost.await(app::getWSServerIsReady, WAIT));
        return connect("ws://localhost:" + app.getUsedWSPort());
    }

    static JSONObject event(String type) {
        return new JSONObject().fluentPut("eventType", type);
    }

    void send(JSONObject json) {
        send(json.toJSONString());
    }

    /** Waits for, and takes, the first object received whose key holds value. */
    JSONObject await(String key, String value) {
        JSONObject[] found = new JSONObject[1];
        AppHost.await(() -> {
            for (JSONObject json : received) {
                if (value.equals(json.getString(key)) && received.remove(json)) {
                    found[0] = json;
                    return true;
                }
            }
            return false;
        }, WAIT);
        assertNotNull("no " + key + " " + value + " came", found[0]);
        return found[0];
    }

    /** As the web page: signs in, dials the meeting and waits until it is joined; returns the call screen. */
    PHCallActivity dial(String confURI) {
        AppHost.launchFromLauncher();
        send(event("login").fluentPut("loginUser", "alice").fluentPut("loginToken", "tok-a")
                .fluentPut("userUUID", "u-alice"));
        send(event("confDial").fluentPut("confURI", confURI).fluentPut("confDisplayName", "Alice"));
        Intent[] call = new Intent[1];
        assertTrue(AppHost.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && PHCallActivity.class.getName().equals(next.getComponent().getClassName()) && (call[0] = next) != null;
        }, WAIT));
        PHCallActivity screen = AppHost.launch(PHCallActivity.class, call[0]);
        JSONObject res = await("eventType", "confDialRes");
        assertTrue(res.getBooleanValue("eventResult"));
        assertEquals(confURI, res.getString("confURI"));
        return screen;
    }

    @Override
    public void onMessage(String message) {
        if (message.startsWith("{")) {
            received.add(JSON.parseObject(message));
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
