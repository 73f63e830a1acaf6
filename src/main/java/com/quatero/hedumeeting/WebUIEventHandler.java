/*
 * Bridges a local web page and the app: text arriving on a WebSocket is posted to this Handler,
 * decoded into a WebUIEvent and routed by its event type to a handler that either forwards the
 * event to the application object or builds a reply event and sends it back on the same
 * connection. Server start and failure notices arrive the same way and record the port or retry on
 * another one. Some replies are deferred: dialing and portrait picking store the connection in a
 * field until a callback or webUIPickPortraitRes answers it. Proxied HTTP requests share a timer,
 * a client reference and a cancel flag with cancelHttpRequest, which replaces a cancelled response
 * with a synthetic one.
 */
package com.quatero.hedumeeting;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quatero.hedumeeting.ui.config.CustomSettings;
import com.quatero.hedumeeting.util.FileUtility;
import com.quatero.hedumeeting.util.HttpClientUtility;
import com.quatero.hedumeeting.util.HttpClientUtility.HttpResponse;
import com.quatero.hedumeeting.util.JsonUtility;
import com.quatero.hedumeeting.util.StringUtility;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;

/**
 * Every message is handled on the Looper's thread one at a time, so the blocking HTTP and upload
 * calls below hold up later WebSocket messages until they return.
 */
public class WebUIEventHandler extends Handler {
    
	private final String                        TAG                          = "WebUIEventHandler";
	
	/**
	 * Message codes told apart in handleMessage; for the two server codes, arg1 carries the port
	 * that was tried.
	 */
	private final static int                    NEW_WEB_UI_EVENT             = 2001;
    private final static int                    WSSERVER_STARTED_EVENT       = 2002;
    private final static int                    WSSERVER_FATAL_ERROR_EVENT   = 2003;
    
    /**
     * Connection that asked for a portrait pick, kept until webUIPickPortraitRes answers it and
     * then cleared.
     */
    WebSocket                                   mPickPortraitWebSocket             = null;
    /**
     * Connection and prepared reply for the current dial; only one dial is held at a time, so a
     * newer confDial replaces both before the call-state callback reads them.
     */
    WebSocket                                   mConfDialWebSocket                 = null;
    WebUIEvent                                  mWebUIEvent_confDialRes            = null;
    /**
     * Volatile because the timeout TimerTask and onDropCall read it from other threads through
     * cancelHttpRequest.
     */
    private volatile HttpRequestTimer           mHttpRequestTimer                  = null;
    /**
     * Set by cancelHttpRequest and consumed by checkAndFilterHttpResponse, so a response cut short
     * by cancelling is swapped for a synthetic one.
     */
    private volatile boolean                    mIsCanceledAnRequestByMe           = false;
    
	/**
	 * Binds to the Looper of the thread that creates the handler.
	 */
	public WebUIEventHandler() {
	}
    
    /**
     * Binds to the given Looper, so all handling runs on that Looper's thread.
     */
    public WebUIEventHandler(Looper  looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message m) {
        super.handleMessage(m);
        
        switch(m.what) {
        case NEW_WEB_UI_EVENT:
            {
                // obj is the WSMessage built by sendWSMessage; a message without one is skipped.
                WSMessage  wsMsg = (WSMessage)m.obj;
                if (wsMsg == null) {
                    return;
                }
                
                processingWSMessage(wsMsg.mWebSocket, wsMsg.mMessage);
                
                // Clears the wrapper's references once the event has been dispatched.
                wsMsg.distroy();
                break;
            }
            
        case WSSERVER_STARTED_EVENT:
            {
                doWithWSServerStarted(m.arg1);
                break;
            }
            
        case WSSERVER_FATAL_ERROR_EVENT:
            {
                doWithWSServerFatalError(m.arg1);
                break;
            }
            
        default:
            break;    
        }
    }
    
    /**
     * Safe to call from the WebSocket server's threads: it only queues the message, and the
     * parsing and the reply happen later on this handler's thread.
     */
    public void sendWSMessage(WebSocket conn, String message) {
        sendMessage(obtainMessage(NEW_WEB_UI_EVENT, new WSMessage(conn, message)));
    }
    
    /**
     * Queues the started notice with the port in arg1.
     */
    public void sendWSStartedMessage(int tryStartWSServerPort) {
        sendMessage(obtainMessage(WSSERVER_STARTED_EVENT, tryStartWSServerPort, 0));
    }
    
    /**
     * Queues the failure notice with the port that failed in arg1, so the retry can pick the next
     * one.
     */
    public void sendWSFatalErrorMessage(int tryStartWSServerPort) {
        sendMessage(obtainMessage(WSSERVER_FATAL_ERROR_EVENT, tryStartWSServerPort, 0));
    }
    
    private void doWithWSServerStarted(int tryStartWSServerPort) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        
        // The port is stored before the ready flag is set, so anything that sees the server as
        // ready also finds its port.
        threemeetingApp.setStotedWSServerPort(tryStartWSServerPort);
        
        threemeetingApp.setWSServerIsReady(true);
    }
    
    private void doWithWSServerFatalError(int tryStartWSServerPort) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        // Moves to the next port and wraps around at the end of the range: a failure below
        // WSSERVER_PORT_END retries at port + 1, while a failure at or past WSSERVER_PORT_END
        // restarts at WSSERVER_PORT_BEGIN.
        int newTryPort = (tryStartWSServerPort < PolyHsMeetingApp.WSSERVER_PORT_END ? (tryStartWSServerPort + 1) : PolyHsMeetingApp.WSSERVER_PORT_BEGIN);
        threemeetingApp.reStartWSServer("localhost", newTryPort);
    }
	
	private void processingWSMessage(WebSocket conn, String message) {
	    // A missing connection or blank text gives nothing to answer or parse.
	    if (conn == null || StringUtility.isBlank(message)) {
            return;
        }
        
        // Replies are sent on this connection, so a closed one is skipped before decoding.
        if (!conn.isOpen()) {
            Log.d(TAG, "processingWSMessage(), conn is not connection, return!");
            return;
        }
        
        // Text that JsonUtility cannot turn into an event is dropped with no reply.
        WebUIEvent  wuiEvent = JsonUtility.decode2WebUIEvent(message);
        if (wuiEvent == null) {
            return;
        }
	    
	    // Event types are matched exactly; a type that matches no branch is dropped silently, and
	    // the web page gets no reply.
	    if (wuiEvent.getEventType().contentEquals("gotoSettings")) {
	        // gotoSettings is ignored here
	    } else if (wuiEvent.getEventType().contentEquals("login")) {
	        processingEventLogin(conn, wuiEvent);
	    } else if (wuiEvent.getEventType().contentEquals("logout")) {
	        processingEventLogout(conn, wuiEvent);
	    } else if (wuiEvent.getEventType().contentEquals("getLoginAuth")) {
	        processingEventGetLoginAuthKeep(conn, wuiEvent);
	    } else if (wuiEvent.getEventType().contentEquals("getLoginedUserDetail")) {
            processingEventGetLoginedUserDetail(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("confReg")) {
            processingEventConfReg(conn, wuiEvent);  
        } else if (wuiEvent.getEventType().contentEquals("confDial")) {
            processingEventConfDial(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("pickPortrait")) {
            processingEventPickPortrait(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("userInfoCommit")) {
            processingEventUserInfoCommit(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("setUserInfo")) {
            processingEventSetUserInfo(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("setUserSettings")) {
            processingEventSetUserSettings(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("getUserSettings")) {
            processingEventGetUserSettings(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("httpRequest")) {
            processingEventHttpRequest(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("copyConfLink")) {
            processingEventCopyConfLink(conn, wuiEvent);  
        } else if (wuiEvent.getEventType().contentEquals("copyConfInfo")) {
            processingEventCopyConfInfo(conn, wuiEvent);  
        } else if (wuiEvent.getEventType().contentEquals("confEmailInvite")) {
            processingEventConfEmailInvite(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("participantClose")) {
            processingEventParticipantClose(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("statusError")) {
            processingEventStatusError(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("getVersionString")) {
            processingEventGetVersionString(conn, wuiEvent);
        } else if (wuiEvent.getEventType().contentEquals("webPageReady")) {
            processingEventWebPageReady(conn, wuiEvent);
        }
	}
    
    /**
     * Hands the whole login event to the application, which takes the fields it needs.
     */
    private void processingEventLogin(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        threemeetingApp.setUserLogined(wuiEvent);
    }
    
    private void processingEventLogout(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        threemeetingApp.setUserLogout();
    }
    
    private void processingEventGetLoginAuthKeep(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        // The application builds the reply; only its event type is set here before it is sent back
        // on the asking connection.
        WebUIEvent resultEvent = threemeetingApp.getLoginAuthKeep();
        resultEvent.setEventType("getLoginAuthRes");
        
        String jsonString = JsonUtility.encode2JsonString(resultEvent);
        
        // the payload carries login credentials, so it is not logged
        Log.d(TAG, "processingEventGetLoginAuthKeep(), send MSG");
        
        conn.send(jsonString);
    }
    
    private void processingEventGetLoginedUserDetail(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        // Same pattern as getLoginAuth: the application's event is retyped and sent back on the
        // asking connection.
        WebUIEvent resultEvent = threemeetingApp.getUserLoginedDetail();
        resultEvent.setEventType("loginedUserDetailRes");
        
        String jsonString = JsonUtility.encode2JsonString(resultEvent);
        
        Log.d(TAG, "processingEventGetLoginedUserDetail(), send MSG:" + jsonString);
        
        conn.send(jsonString);
    }
    
    /**
     * Passes the conference server settings from the web page on to the application.
     */
    private void processingEventConfReg(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        threemeetingApp.setConfServerSettins(wuiEvent); 
    }
    
    /**
     * Chooses the dial values in three layers: fixed defaults, then stored settings, then
     * non-empty fields of the event. The reply is prepared at once but sent only from the
     * call-state callback. Example: with a blank stored meeting ID and confURI "123" in the event,
     * the call goes to "123".
     */
    private void processingEventConfDial(WebSocket conn, WebUIEvent  wuiEvent) {
        final PolyHsMeetingApp thisApp = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
        
        final String  oldMeetingID     = CustomSettings.getInstance(thisApp).getCustomConfig().getMeetingID();
        boolean  oldIsRememberName     = CustomSettings.getInstance(thisApp).getCustomConfig().isRememberName();
        boolean  oldIsAudioOn          = CustomSettings.getInstance(thisApp).getCustomConfig().isAudioOn();
        boolean  oldIsCameraOn         = CustomSettings.getInstance(thisApp).getCustomConfig().isCameraOn();
        final String  oldDisplayName   = CustomSettings.getInstance(thisApp).getCustomConfig().getDeviceName();
        
        String  meetingID     = ( !StringUtility.isBlank(oldMeetingID) ? oldMeetingID : "884931");
        // The stored name is used only when it is non-blank and the remember-name setting is on;
        // otherwise the fixed default name is used unless the event supplies one.
        String  displayName   = (!StringUtility.isBlank(oldDisplayName) && oldIsRememberName ? oldDisplayName : "Demo User Android");
        final String  callRate        = "0";
        final String  userUUID        = thisApp.getUserLoginedDetail().getUserUUID();
        final String  deviceID        = thisApp.getDeviceID();
        
        // A non-empty value from the event overrides the stored or default value.
        meetingID = (!wuiEvent.getConfURI().isEmpty()  ? wuiEvent.getConfURI()                : meetingID);
        displayName = (!wuiEvent.getConfDisplayName().isEmpty() ? wuiEvent.getConfDisplayName() : displayName);
        final boolean isConfMicMuted           = wuiEvent.getConfMicMuted();
        final boolean isConfCameraMuted        = wuiEvent.getConfCameraMuted();
        
        WebUIEvent confDialRes = new WebUIEvent();
        confDialRes.setEventType("confDialRes");
        // Starts as success; onMakeCallResult overwrites it with the real outcome before sending.
        confDialRes.setEventResult(true);
        confDialRes.setUserUUID(userUUID);
        confDialRes.setConfURI(meetingID);
        confDialRes.setConfDisplayName(displayName);
        confDialRes.setDeviceID(deviceID);
        // Kept in fields rather than in the closure, so the callback reads whatever dial is
        // current when it fires.
        mConfDialWebSocket = conn;
        mWebUIEvent_confDialRes = confDialRes;
        
        //make call
        Log.i(TAG, "processingEventConfDial() meetingID=" + meetingID + ",\ndisplayName=" + displayName + ",\nmuteAudio=" +
                isConfMicMuted + ",\nmuteVideo=" + isConfCameraMuted + ",\ncallRate=" + callRate);
        
        // The call is started before the callback is registered; the callback, not this method,
        // answers the web page.
        MainActivity.getInstance().makeCall2(meetingID, false, displayName, callRate, 
                isConfMicMuted, isConfCameraMuted);
        
        //注册CallState变化回调
        thisApp.checkCallStateTimerStart(new ICallStateCallBack() {
            @Override
            public void onMakeCallResult(boolean result) {
                // Only a successful call records its URI as the current conference.
                if (result) {
                    //设置当前CurConfURI
                    thisApp.setCurConfURI(mWebUIEvent_confDialRes.getConfURI());
                }
                
                mWebUIEvent_confDialRes.setEventResult(result);
                
                String jsonString = JsonUtility.encode2JsonString(mWebUIEvent_confDialRes);
                
                Log.d(TAG, "CallStateCallBack.onMakeCallResult(), processingEventConfDial(), " 
                        + "send MSG:" + jsonString);
                
                // The reply goes to the connection that sent confDial; both fields are then
                // cleared so one dial produces one reply.
                mConfDialWebSocket.send(jsonString);
                
                mConfDialWebSocket = null;
                mWebUIEvent_confDialRes = null;
            }

            @Override
            public void onDropCall() {
                Log.d(TAG, "CallStateCallBack.onDropCall()");               
                cancelHttpRequest();
            }     
        });        
    }
    
    private void processingEventPickPortrait(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        
        // Remembers the connection, because the picker's result comes back later through
        // webUIPickPortraitRes.
        mPickPortraitWebSocket = conn;
        threemeetingApp.webUIPickPortrait();
    }
    
    private void processingEventUserInfoCommit(WebSocket conn, WebUIEvent  wuiEvent) {
        //upload image to WeMeet   
        String userPortraitUrl = wuiEvent.getUserPortraitUrl();
        // A local file is uploaded first; when the upload returns blank, the URL given by the page
        // is kept as is.
        String uploadedUrl     = uploadPortraitImage(userPortraitUrl);
        userPortraitUrl   = (!StringUtility.isBlank(uploadedUrl) ? uploadedUrl : userPortraitUrl);
        Log.d(TAG, "processingEventUserInfoCommit(), userPortraitUrl:" + userPortraitUrl);
        
        //store the userPortraitUrl
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        // Persists the final URL under Key_UserPortraitUrl before confirming it to the page.
        threemeetingApp.setUserStringSetting("Key_UserPortraitUrl", userPortraitUrl);
        
        WebUIEvent resultEvent = new WebUIEvent();
        resultEvent.setEventType("userInfoCommitRes");
        resultEvent.setEventResult(true);
        resultEvent.setUserPortraitUrl(userPortraitUrl);
        String jsonString = JsonUtility.encode2JsonString(resultEvent);
        
        Log.d(TAG, "processingEventUserInfoCommit(), send MSG:" + jsonString);
        
        conn.send(jsonString);
    }
    
    private void processingEventSetUserInfo(WebSocket conn, WebUIEvent  wuiEvent) {        
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        // Forwards the event for the application to store.
        threemeetingApp.setUserInfo(wuiEvent);
    }
    
    private void processingEventSetUserSettings(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        threemeetingApp.setUserSettings(wuiEvent);
    }
    
    private void processingEventGetUserSettings(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        // The application supplies the stored settings; this method only sets the reply type and
        // marks it successful.
        WebUIEvent resultEvent = threemeetingApp.getUserSettings();
        resultEvent.setEventType("getUserSettingsRes");
        resultEvent.setEventResult(true);
        
        String jsonString = JsonUtility.encode2JsonString(resultEvent);
        
        Log.d(TAG, "processingEventGetUserSettings(), send MSG:" + jsonString);
        
        conn.send(jsonString);
    }
    
    private void processingEventHttpRequest(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        String curLoginServerUrl = threemeetingApp.getCurLoginServerUrl();
        
        String httpUrl           = wuiEvent.getHttpUrl();
        httpUrl                  = (!httpUrl.startsWith("http") && httpUrl.startsWith("/") ?
                                        (curLoginServerUrl + httpUrl) : httpUrl);
        
        String httpMethod        = wuiEvent.getHttpMethod();
        
        JSONObject jsonObj       = wuiEvent.getHttpPostBody();
        // An empty body object is sent as no body at all (null content).
        String     postContent   = (!jsonObj.isEmpty() ? JsonUtility.jsonObjectToJsonString(jsonObj) : null);
        
        Map<String, String> httpHeaders   = wuiEvent.getHttpHeaders();
        
        //httpRequestParams
        Map<String, String> httpRequestParams = wuiEvent.getHttpRequestParams();
        // Builds a query string from the parameter map, with each key and value passed through
        // Uri.encode and pairs joined by "&" in map order; for example {a:"1 2", b:"x"} gives
        // "a=1%202&b=x".
        StringBuffer        buffer = new StringBuffer();
        if (httpRequestParams != null && !httpRequestParams.isEmpty()) {
            Iterator iter = httpRequestParams.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry elem = (Map.Entry) iter.next();
                if (buffer.length() > 0) {
                    buffer.append("&");
                }
                
                buffer.append(Uri.encode(String.valueOf(elem.getKey())));
                buffer.append("=");
                buffer.append(Uri.encode(String.valueOf(elem.getValue())));
            } 
        }
        
        String httpParamsUrl = buffer.toString();
        if (!StringUtility.isBlank(httpParamsUrl)) {
            // Adds to an existing query with "&", otherwise starts one with "?".
            if (httpUrl.contains("?")) {
                httpUrl = httpUrl + "&" + httpParamsUrl;
            } else {
                httpUrl = httpUrl + "?" + httpParamsUrl;
            }
        }
                                        
        //send request
        this.mIsCanceledAnRequestByMe = false;
        HttpClientUtility httpClient = new HttpClientUtility();
        // The timer is armed before the blocking call, because this thread cannot act until
        // httpRequest returns; the TimerTask cancels from the timer's own thread.
        httpRequestTimerStart(httpClient);
        HttpResponse httpRes = httpClient.httpRequest(httpUrl, postContent, null, httpMethod, 
                httpHeaders, null, null);
        // Disarms the timeout once the call has returned.
        httpRequestTimerStop();
        // A null response sends nothing, so the page gets no httpRespond for this request.
        if (httpRes != null) {
            // A request cancelled by the timeout or a dropped call has its code and body replaced
            // in place.
            checkAndFilterHttpResponse(httpRes);
            
            WebUIEvent resultEvent = new WebUIEvent();
            resultEvent.setEventType("httpRespond");
            // The original, unexpanded URL, the parameters and the body are echoed so the page can
            // match the response to its request.
            resultEvent.setHttpUrl(wuiEvent.getHttpUrl());
            resultEvent.setHttpRequestParams(httpRequestParams);
            resultEvent.setHttpPostBody(wuiEvent.getHttpPostBody());
            
            resultEvent.setHttpCode(httpRes.mHttpCode);
            // The response text is parsed into a JSON object for the reply body.
            resultEvent.setHttpRespondBody(JsonUtility.jsonStringToJsonObject(httpRes.mMessage));
            
            String jsonString = JsonUtility.encode2JsonString(resultEvent);
            
            Log.d(TAG, "processingEventHttpRequest(), send MSG:" + jsonString);
            
            conn.send(jsonString);
        }
    }
    
    private void processingEventCopyConfLink(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp  thisApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        // Each of these conference actions is forwarded to the application, and none replies on
        // the connection.
        thisApp.copyConfLink(wuiEvent);
    }
    
    private void processingEventCopyConfInfo(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp  thisApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        thisApp.copyConfInfo(wuiEvent);
    }
    
    private void processingEventConfEmailInvite(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp  thisApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());        
        thisApp.webUISendEmail(wuiEvent);
    }
    
    private void processingEventParticipantClose(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp  thisApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());        
        thisApp.closeParticipant();
    }
    
    private void processingEventStatusError(WebSocket conn, WebUIEvent  wuiEvent) {
        String  errorCode = wuiEvent.getErrorCode();
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        
        // Only loginStatusError is acted on; other error codes are ignored.
        if (errorCode.contentEquals("loginStatusError")) {
            threemeetingApp.handleLoginStatusError();
            Log.d(TAG, "processingEventStatusError(), has invited thisApp.handleLoginStatusError()");
        }
    }
    
    private void processingEventGetVersionString(WebSocket conn, WebUIEvent  wuiEvent) {
        WebUIEvent resultEvent = new WebUIEvent();
        resultEvent.setEventType("getVersionStringRes");
        resultEvent.setEventResult(true);
        // Reports the app's version constant to the page.
        resultEvent.setVersionString(PolyHsMeetingApp.APP_VERSION);
        String jsonString = JsonUtility.encode2JsonString(resultEvent);
        
        Log.d(TAG, "processingEventGetVersionString(), send MSG:" + jsonString);
        
        conn.send(jsonString);
    }
    
    private void processingEventWebPageReady(WebSocket conn, WebUIEvent  wuiEvent) {
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        String           webPageName     = wuiEvent.getWebPageName();
        
        // Only the main page's readiness is handled; other page names do nothing.
        if (webPageName.contentEquals("main")) {
            Log.d(TAG, "processingEventWebPageReady(), pageName:main");
            
            WebUIEvent  willJoinToConfEvent = threemeetingApp.getWillJoinToConfEvent();
            if (willJoinToConfEvent != null) {
                String jsonString = JsonUtility.encode2JsonString(willJoinToConfEvent);              
                Log.d(TAG, "processingEventWebPageReady(), send MSG:" + jsonString);
                
                // The pending join event is sent once and then cleared, so a later main-page ready
                // does not send it again.
                conn.send(jsonString);
                //clear
                threemeetingApp.setWillJoinToConfEvent(null);
            }
        }
    }
    
    /**
     * Called once a portrait has been picked; it uploads local files in the same way as
     * userInfoCommit. The result goes to the connection stored by pickPortrait, and only while
     * that connection is still open.
     */
    public void webUIPickPortraitRes(String userPortraitUrl) {
        String uploadedUrl     = uploadPortraitImage(userPortraitUrl);
        userPortraitUrl   = (!StringUtility.isBlank(uploadedUrl) ? uploadedUrl : userPortraitUrl);
        Log.d(TAG, "webUIPickPortraitRes(), userPortraitUrl:" + userPortraitUrl);
        
        if (mPickPortraitWebSocket != null && mPickPortraitWebSocket.isOpen()) {
            WebUIEvent resultEvent = new WebUIEvent();
            resultEvent.setEventType("setPortrait");
            resultEvent.setUserPortraitUrl(userPortraitUrl);
            String jsonString = JsonUtility.encode2JsonString(resultEvent);
            
            Log.d(TAG, "webUIPickPortraitRes(), send MSG:" + jsonString);
            
            mPickPortraitWebSocket.send(jsonString);
            
            // Cleared after sending, so each pickPortrait request gets one answer.
            mPickPortraitWebSocket = null;
        }
    }
    
    private String uploadPortraitImage(String userPortraitUrl) {
        String  uploadedUrl = "";
        
        PolyHsMeetingApp threemeetingApp = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext());
        
        String  filePath = "";
        String  fileName = "";
        
        if (!StringUtility.isBlank(userPortraitUrl) && userPortraitUrl.startsWith("file:///")) {
            String localPath = StringUtility.split(userPortraitUrl, "file://", 1);
            String[] pathAndName = FileUtility.getFilePathAndFileName(localPath);
            if (pathAndName != null) {
                // Blank parts become empty strings, which stops the upload check below.
                filePath = (!StringUtility.isBlank(pathAndName[0]) ?  pathAndName[0] : "");
                fileName = (!StringUtility.isBlank(pathAndName[1]) ?  pathAndName[1] : "");
            } else {
                filePath = "";
                fileName = "";
            }
            
            Log.d(TAG, "uploadPortraitImage(), " + userPortraitUrl + ", " 
                    + localPath + ", " + filePath + ", " + fileName);
        }
        
        if (!StringUtility.isBlank(filePath) && !StringUtility.isBlank(fileName)) {
            //upload URL
            String curLoginServerUrl = threemeetingApp.getCurLoginServerUrl();
            
            //UserUUID
            String userUUID = threemeetingApp.getUserLoginedDetail().getUserUUID();
            
            // Endpoint is the login server URL plus "/api/user/addpic/" plus the user's UUID; a
            // fixed segment is used instead when no UUID is available.
            String addPicUrl = curLoginServerUrl + "/api/user/addpic/" 
                    + (!StringUtility.isBlank(userUUID) ? 
                            (userUUID) : 
                            ("cbe67b27b022a7e425ad01657321fcb6") 
                    );
            
            //do upload
            HttpClientUtility  httpClient = new HttpClientUtility();
            uploadedUrl = httpClient.uploadImageToWeMeet(addPicUrl, filePath, fileName);
        }
        
        return uploadedUrl;
    }
    
    /**
     * Creates a new timer for each request, holding the client that a cancel needs to reach.
     */
    private void httpRequestTimerStart(HttpClientUtility  httpClient) {
        Log.d(TAG, "httpRequestTimerStart()");
        
        mHttpRequestTimer = new HttpRequestTimer(httpClient);
        
        TimerTask task = new TimerTask() {
            @Override
            public void run(){
                cancelHttpRequest();
            }
        };
        
        // Fires after 32000 ms (32 seconds) unless httpRequestTimerStop cancels the timer first.
        mHttpRequestTimer.schedule(task, 32000);        
    }
    
    private void httpRequestTimerStop() {
        Log.d(TAG, "httpRequestTimerStop()");
        
        if (mHttpRequestTimer != null) {
            // Timer.cancel drops the pending task; nulling the field makes a later
            // cancelHttpRequest find nothing to cancel.
            mHttpRequestTimer.cancel();
            mHttpRequestTimer = null;
        }
    }
    
    /**
     * Public, because both the timeout task and the call-drop callback use it from outside the
     * handler thread. The field is read once into a local, so a concurrent stop that nulls it
     * cannot affect the check and the use.
     */
    public void cancelHttpRequest() {
        Log.d(TAG, "cancelHttpRequest()");
        
        HttpRequestTimer timer = mHttpRequestTimer;
        HttpClientUtility httpClient = (timer != null) ? timer.mHttpClient : null;
        if (httpClient != null) {
            // The flag is set before the client is cancelled, so the response that comes back is
            // already marked for replacement.
            mIsCanceledAnRequestByMe = true;
            httpClient.cancelHttpRequest();
            // Clearing the client makes a second cancel for the same request do nothing.
            timer.mHttpClient = null;
        }
    }
    
    private void checkAndFilterHttpResponse(HttpResponse httpRes) {
        if (httpRes == null) {
            return;
        }
        
        //filter a http respond
        if (mIsCanceledAnRequestByMe) {
            createFakeHttpResponse(httpRes);
            mIsCanceledAnRequestByMe     = false;
        }
    }
    
    /**
     * Rewrites the given response in place and returns the same object: code 200 and a JSON body
     * with status 1000 and a cancel message, so the page gets a normally shaped reply.
     */
    private HttpResponse createFakeHttpResponse(HttpResponse httpRes) {
        httpRes.mHttpCode = 200;
        
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("status", new Integer(1000));
        jsonObj.put("data", "The Http Request is canceled");        
        httpRes.mMessage = JsonUtility.jsonObjectToJsonString(jsonObj);
        
        return httpRes;
    }
	
	/**
	 * Carries the connection and text through Message.obj from sendWSMessage to handleMessage.
	 */
	public class WSMessage {
	    public WebSocket     mWebSocket  = null;
	    public String        mMessage    = null;
	    
	    public WSMessage(WebSocket conn, String message) {
	        mWebSocket      = conn;
	        mMessage  = message;
	    }
	    
	    public void distroy() {
	        mWebSocket     = null;
	        mMessage = null;
	    }
	}
	
	/**
	 * Timer that also holds the HTTP client, so cancelHttpRequest can reach the request that the
	 * timer guards.
	 */
	@SuppressWarnings("serial")
	public class HttpRequestTimer extends Timer {
	    public HttpClientUtility   mHttpClient = null;
	    
	    public HttpRequestTimer(HttpClientUtility httpClient) {
	        mHttpClient = httpClient;
	    }
	}
	

}
