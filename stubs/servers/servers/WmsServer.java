/*
 * Stand-in for the meeting WebSocket server (WMS, PolyHsMeetingApp.APP_WMS_WEBSOCKET_SERVER),
 * which can not be had. Written from the app's callers in WSClient, WMSEventHandler and WMSEvent:
 * a plain WebSocket server on 127.0.0.1 that takes clients at /websocket/<loginToken>/<confURI>
 * and hands each RAISE_HAND or CLICK_LIKE message that one client sends to the other clients of
 * the same conference, with the sender's "useruuid" and "userName" (display name) added when the
 * login server stand-in of the run issued the client's token. Pings are answered with pongs, as
 * the library's server does by default.
 */
package servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class WmsServer extends WebSocketServer {
    private static final String PATH = "/websocket/";

    private final CountDownLatch started = new CountDownLatch(1);
    private final WeMeetServer logins;
    private volatile boolean listening;

    private WmsServer(int port, WeMeetServer logins) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.logins = logins;
        setReuseAddr(true);
    }

    /**
     * Starts a server on the given port (0: any free one), which knows the users by the tokens that the login
     * server issued, and waits until it listens.
     */
    public static WmsServer open(int port, WeMeetServer logins) throws InterruptedException {
        WmsServer server = new WmsServer(port, logins);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS) || !server.listening) {
            throw new IllegalStateException("WMS stand-in did not start");
        }
        return server;
    }

    /** The address to give the app as its WMS server. */
    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        listening = true;
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String[] parts = handshake.getResourceDescriptor().startsWith(PATH)
                ? handshake.getResourceDescriptor().substring(PATH.length()).split("/") : new String[0];
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            conn.close(CloseFrame.POLICY_VALIDATION, "expected " + PATH + "<loginToken>/<confURI>");
            return;
        }
        conn.setAttachment(parts); // the token and the conference
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String[] client = conn.getAttachment();
        JSONObject event;
        try {
            event = JSON.parseObject(message);
        } catch (RuntimeException notJson) {
            return;
        }
        String type = event == null ? null : event.getString("msgType");
        if (client == null || !("RAISE_HAND".equals(type) || "CLICK_LIKE".equals(type))) {
            return;
        }
        JSONObject sender = logins.signedIn(client[0]);
        if (sender != null) {
            event.put("useruuid", sender.getString("userUUID"));
            event.put("userName", sender.getString("userDisplayName"));
        }
        String passed = event.toJSONString();
        for (WebSocket other : getConnections()) {
            String[] to = other.getAttachment();
            if (other != conn && other.isOpen() && to != null && client[1].equals(to[1])) {
                other.send(passed);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }
}
