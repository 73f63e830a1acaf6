package com.quatero.hedumeeting;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Chat server, for communication between js & native code in WebView.<br>
 * Based on https://github.com/TooTallNate/Java-WebSocket <br>
 */
public class WSServer extends WebSocketServer {
    /**
     * Tag for log info
     */
    private final String mTAG = "WSServer";

    /**
     * The Inet Socket Address
     */
    private InetSocketAddress   mInetSocketAddress = null;

    /**
     * The message handler to handle messages from native & WebSocket channel
     */
    private WebUIEventHandler mWebUIEventHandler = null;

    /**
     * The array of all WebSocket clients connected to the WebSocket server
     */
    private ArrayList<WebSocket> mWebSocketArray = new ArrayList<>();

    /**
     * The WebSocket client connection count
     */
    private int mConnectionCount = 0;

    /**
     * The WSServer start flag
     */
    private boolean mIsStarted = false;

    /**
     * Constructor
     * @param inetSocketAddress The InetSocketAddress instance
     * @param webUIEventHandler The message handler
     */
    public WSServer(InetSocketAddress inetSocketAddress, WebUIEventHandler webUIEventHandler) {
        // The parent binds to this address when started; the port a client actually reaches is
        // read later through getPort().
        super(inetSocketAddress);
        this.mInetSocketAddress = inetSocketAddress;
        this.mWebUIEventHandler = webUIEventHandler;
    }

    /**
     * Constructor
     * @param address The host address
     * @param port The host port
     * @param webUIEventHandler The message handler
     */
    public WSServer(String address, int port, WebUIEventHandler webUIEventHandler) {
        this(new InetSocketAddress(address, port), webUIEventHandler);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // This greeting goes out before the connection is recorded, so it is the first frame every
        // client receives.
        conn.send("Welcome to the WebSocket Server!");

        Log.d(mTAG, "WSServer.onOpen(), from " + conn.getRemoteSocketAddress());

        //new connection comes
        webSocketArrayAdd(conn);
        // The add skips duplicates, so this is the connection's one position; the count logged is
        // the list size after adding.
        int index = webSocketArrayIndexOf(conn);
        Log.d(mTAG, "new connection:[" + mConnectionCount + "][" + index+ "]");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // The index is read before removal, so the log shows where the connection sat while open,
        // or -1 if it was never recorded.
        int index = webSocketArrayIndexOf(conn);
        Log.d(mTAG, "WSServer.onClose(), connection:["+ mConnectionCount +"][" + index + "], " + conn.getRemoteSocketAddress() + " with exit code " + code + " additional info: " + reason);

        //one connection closed
        webSocketArrayRemove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        int index = webSocketArrayIndexOf(conn);
        // The connection is passed on with the text so the handler can answer on the same socket.
        Log.d(mTAG, "WSServer.onMessage(), connection:["+ mConnectionCount +"]["+ index + "], from " + conn.getRemoteSocketAddress() + ": " + message);

        //got a message from Web
        mWebUIEventHandler.sendWSMessage(conn, message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // Binary frames are only logged; they never reach the handler.
        Log.d(mTAG, "Web Socket Server received ByteBuffer from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.d(mTAG, "WSServer.onError(), Web Socket Server an error occurred on connection :" + ex);

        // The library passes a null connection for errors not tied to one client, such as a failed
        // bind.
        if (conn != null) {
            int index = webSocketArrayIndexOf(conn);
            Log.d(mTAG, "WSServer.onError(), connection:["+ mConnectionCount +"][" + index + "]");

            //handle error
            webSocketArrayRemove(conn);
        }

        //send fatal error message & current port if the server never started
        if (!mIsStarted) {
            // onStart never ran, so the server is not listening; the configured port is reported
            // as fatal. Errors after a successful start skip this, but after stop() they report
            // fatal again.
            int port = this.getPort();
            Log.d(mTAG, "WSServer.onError(), mWebUIEventHandler.sendWSFatalErrorMessage("+ port +")");
            mWebUIEventHandler.sendWSFatalErrorMessage(port);
        }
    }

    @Override
    public void onStart() {
        Log.d(mTAG, "Web Socket Server started successfully ," + mInetSocketAddress.toString() + ", isLoopbackAddress():" + mInetSocketAddress.getAddress().isLoopbackAddress());

        // Set before the port goes to the WebUI, so an error raised while handling that message is
        // not reported as fatal.
        mIsStarted = true;

        //send port number to WebUI
        int port = this.getPort();
        mWebUIEventHandler.sendWSStartedMessage(port);
    }

    /**
     * Get the first connected web socket if the WebSocket connection array is non empty.
     * @return The first web socket instance in the array, return null if the array is empty
     */
    public WebSocket getCurWebSocket() {
        // Additions append, so index 0 is the oldest open client; when it closes, the next oldest
        // becomes current. Returns null with no clients.
        if (!webSocketArrayIsEmpty()){
            return webSocketArrayGet(0);
        }

        return null;
    }

    @Override
    public void stop() throws IOException, InterruptedException {
        super.stop();

        // Empties the list even if the parent's shutdown did not call onClose for every client.
        webSocketArrayClean();

        // Reset so a later start failure is reported as fatal again.
        mIsStarted = false;
    }

    /**
     * Add one WebSocket instance to the WebSocket array
     * @param conn The WebSocket instance
     */
    private void webSocketArrayAdd(WebSocket conn) {
        synchronized (mWebSocketArray) {
            // Each connection is kept once, so the count always equals the list size.
            if (!mWebSocketArray.contains(conn)) {
                mWebSocketArray.add(conn);
                mConnectionCount = mWebSocketArray.size();
            }
        }
    }

    /**
     * Remove specific WebSocket instance
     * @param conn The WebSocket instance
     */
    private void webSocketArrayRemove(WebSocket conn) {
        synchronized (mWebSocketArray) {
            // Removing a connection not in the list changes nothing; the count is recomputed
            // either way.
            mWebSocketArray.remove(conn);
            mConnectionCount = mWebSocketArray.size();
        }
    }

    /**
     * Get the WebSocket instance index in the WebSocket array
     * @param conn The WebSocket instance
     * @return The index
     */
    private int webSocketArrayIndexOf(WebSocket conn) {
        // -1 means not in the list, the same value indexOf returns.
        int index = -1;

        synchronized (mWebSocketArray) {
            index = mWebSocketArray.indexOf(conn);
        }

        return index;
    }

    /**
     * Get one WebSocket instance by index
     * @param index The index
     * @return The WebSocket instance or null if index is less than 0 or not less than array size
     */
    private WebSocket webSocketArrayGet(int index) {
        synchronized (mWebSocketArray) {
            // Out-of-range indexes, including -1 and any index on an empty list, give null instead
            // of throwing.
            if (index >=0 && index < mWebSocketArray.size()) {
                return mWebSocketArray.get(index);
            } else {
                return null;
            }
        }
    }

    /**
     * Get the WebSocket array size
     * @return The size
     */
    private int webSocketArraySize() {
        return mWebSocketArray.size();
    }

    /**
     * Check if WebSocket array is empty
     * @return The result
     */
    private boolean webSocketArrayIsEmpty() { return mWebSocketArray.isEmpty(); }

    /**
     * Remove all instance in the WebSocket array & reset the connection count
     */
    private void webSocketArrayClean() {
        synchronized (mWebSocketArray) {
            // Cleared under the same lock as the count so the two never disagree.
            mWebSocketArray.clear();
            mConnectionCount = 0;
        }
    }
}
