/*
 * Wraps a WebSocket connection to the meeting message server and forwards its events to the
 * application object. Incoming text goes to the application's WMSEventHandler. Open and close are
 * reported through onWSClientConnected and onWSClientDisConnected. A keep-alive loop sends a ping
 * on open, and each pong schedules the next ping five seconds later on a fresh Timer, so pings
 * stop once pongs stop or the client disconnects. getWSSClient builds instances and installs TLS
 * for wss URLs.
 */
package com.quatero.hedumeeting;

import android.util.Log;

import com.quatero.hedumeeting.util.StringUtility;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class WSClient extends WebSocketClient {
	
	private final String mTAG = "WSClient";
	
	/**
	 * At most one ping timer is pending at a time, because thisPingPongTimerStart cancels the
	 * previous one first.
	 */
	private Timer mPingPongTimer = null;
	
	public WSClient(URI serverUri ) { super(serverUri); }
	public WSClient(URI serverUri , Map<String,String> httpHeaders ) { super(serverUri, httpHeaders); }
	public WSClient(URI serverUri , Draft protocolDraft ) { super(serverUri, protocolDraft); }
	
	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Log.d(mTAG, "opened connection");
		
		// Starts the ping/pong cycle; without this first ping no pong arrives and the timer is
		// never started.
		sendPing();
		((PolyHsMeetingApp)PolyHsMeetingApp.getContext()).onWSClientConnected();
	}
	
	@Override
	public void onMessage(String message) {
		Log.d(mTAG, "received: " + message);
		WMSEventHandler wmsEventHandler = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext()).getWMSEventHandler();
		// Messages are dropped when the application has no handler.
		if ( wmsEventHandler != null )   wmsEventHandler.sendWSMessage(message);
	}
	
	@Override
	public void onClose(int code, String reason, boolean remote) {
		
		Log.d(mTAG, "Connection closed by " + ( remote ? "remote peer" : "us" )
				+ " Code: " + code + " Reason: " + reason);
		((PolyHsMeetingApp)PolyHsMeetingApp.getContext()).onWSClientDisConnected();
	}
	
	@Override
	public void onError(Exception ex) {
		Log.d(mTAG, "an error occurred:");
		ex.printStackTrace();
	}
	
	@Override
	public void onWebsocketPong (WebSocket conn, Framedata frame) {
		Log.d(mTAG, "onWebsocketPong()");
		// Each pong reschedules the next ping; for example, a pong at time t gives a ping at t+5s,
		// and its pong starts the cycle again.
		thisPingPongTimerStart();
	}
	
	/**
	 * Builds a TLS context whose only trust manager is mX509TrustManager and installs its socket
	 * factory; this has to run before connect. A failure is logged and leaves the socket factory
	 * unset.
	 */
	public void sslSettings() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{ mX509TrustManager }, null);
			setSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			Log.d(mTAG, "sslSettings() catch a Exception");
			e.printStackTrace();
		}
	}
	
	// platform trust manager used to validate the server certificate chain
	private static X509TrustManager getDefaultTrustManager () throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if ( manager instanceof X509TrustManager )   return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("no default X509TrustManager");
	}
	
	/**
	 * Server certificate checks delegate to the platform default trust manager, fetched anew on
	 * each check; client checks only log.
	 */
	private TrustManager mX509TrustManager = new X509TrustManager() {
		
		@Override
		public void checkServerTrusted (X509Certificate[] chain, String authType) throws CertificateException {
			Log.d(mTAG, "X509TrustManager.checkServerTrusted()");
			getDefaultTrustManager().checkServerTrusted(chain, authType);
		}
		
		@Override
		public void checkClientTrusted (X509Certificate[] chain, String authType) throws CertificateException {
			Log.d(mTAG, "X509TrustManager.checkClientTrusted()");
		}
		
		@Override
		public X509Certificate[] getAcceptedIssuers() { return null; }
		
	};
	
	/**
	 * For a wss URL, SSL settings are applied before returning, since the socket factory must be
	 * set before connect; a ws URL stays plain.
	 */
	public static WSClient getWSSClient (URI url) {
		WSClient wsClient = new WSClient(url);
		if ( "wss".equalsIgnoreCase(url.getScheme()) )   wsClient.sslSettings();
		return wsClient;
	}
	
	public void wsClientConnect() {
		// connect is issued only while the socket is not open; the library's connect runs the
		// handshake on its own thread and returns at once.
		if ( ! isConnected() ) {
			super.connect();
		}
	}
	
	public boolean  isConnected() {
		if (super.isOpen()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Text is sent only while the socket is open and the text is not blank; otherwise it is
	 * discarded without notice.
	 */
	public void sendMessage(String str) {
		if (isConnected()) {
			if ( StringUtility.isBlank(str) ) return;
			super.send(str);
		}
	}
	
	public void wsClientDisconnect() {
		// The timer is stopped before closing, so no scheduled ping fires against a closing
		// socket.
		thisPingPongTimerStop();
		super.close();
	}
	
	private void sendPingInternal () {
		// Runs on the timer thread; the open check skips the ping if the socket closed during the
		// five-second gap.
		if ( isConnected() ) {
			super.sendPing();
		}
	}
	
	private void thisPingPongTimerStart() {
		thisPingPongTimerStop();
		mPingPongTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				sendPingInternal();
			}
		};
		// Delay in milliseconds between receiving a pong and sending the next ping.
		int iDelay = 5000;
		mPingPongTimer.schedule(task, iDelay);
	}
	
	private void thisPingPongTimerStop() {
		if ( mPingPongTimer != null ) {
			mPingPongTimer.cancel();
			mPingPongTimer = null;
		}
	}
}
