/*
 * Acts as the meeting app's process-wide hub. At start-up it boots the Poly SDK in the main
 * process, loads server addresses from the default preferences file, and starts two handler
 * threads plus a local WebSocket server that the web UI talks to. Login state lives in
 * SharedPreferences: the default file holds the logged-in profile name, and a file named after
 * that user holds the credentials, token, profile fields and meeting settings, which the getters
 * re-read on each call. During a call, a one-second timer polls the SDK call state. When the call
 * connects or drops, it opens or closes a WebSocket client to the meeting server, which carries
 * raise-hand and like messages and reconnects after a loss.
 */
package com.quatero.hedumeeting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.HandlerThread;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.quatero.hedumeeting.phcall.PHCallActivity;
import com.quatero.hedumeeting.phcall.PHParticipantDlg;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;
import com.quatero.hedumeeting.util.JsonUtility;
import com.quatero.hedumeeting.util.SettingsUtility;
import com.quatero.hedumeeting.util.StringUtility;
import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.data.SDKCallState;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class PolyHsMeetingApp extends Application {

    /**
     * Assigned in onCreate and stays null before then; it lets code that holds no Context reach
     * the Application.
     */
    private static Context context;

    //<editor-fold desc="appDebug">
    public final static int APP_MODEL_ENG_DEV = 0x01;                       // 工程模式：开发调试
    public final static int APP_MODEL_ENG_DEBUG = 0x02;                     // 工程模式：工程调试
    public final static int APP_MODEL_ENG_RELEASE = 0x04;                   // 工程模式：工程发布
    public final static int APP_MODEL_OFFICIAL_RELEASE = 0x08;              // 正式发布

    /**
     * Each model constant above is a distinct single bit (1, 2, 4, 8), so a value like this one
     * can be tested against them with a bit mask.
     */
    public final static int mAPPModel = APP_MODEL_ENG_DEBUG;
    /**
     * The local server port is kept in the range from 25689 to 25789 inclusive, which is 101
     * candidate ports; getStoredWSServerPort forces a stored port back into this range.
     */
    public static final int WSSERVER_PORT_BEGIN = 25689;
    public static final int WSSERVER_PORT_END = WSSERVER_PORT_BEGIN + 100;
    //</editor-fold>

    public static String APP_VERSION = "1.1.1_32";
    public static final String JOINTO_URL_VCES_DOMAIN = "vces.conference.cloud";

    private final String APP_LOGIN_SERVER_DEFAULT = "https://203.0.113.10:8642";
    private final String APP_CONF_SERVER_DEFAULT = "203.0.113.20:8642";
    private final String APP_WMS_WEBSOCKET_SERVER = "wss://203.0.113.10:8642";
    private static final String LOGIN_PASS_KEY_ALIAS = "Key_LoginUserPASS"; // the key store alias of the password's key
    /**
     * decryptLoginPass splits the stored bytes at this offset, so it must equal the IV length that
     * encryptLoginPass writes in front of the cipher text.
     */
    private static final int LOGIN_PASS_IV_LEN = 12; // bytes of the GCM IV before the stored password

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Stays null in any process other than the one named like the package, which is why
     * getDeviceID and onTerminate check it before use.
     */
    public PolyIXVOVO polySDK;

    private WebViewActivity mWebViewActivity = null; // WebPage的Activity
    /**
     * Host and port are read by the server thread when it runs; reStartWSServer overwrites both
     * before starting a new thread.
     */
    private String mWSHostName = "localhost";
    private int mWSPort = WSSERVER_PORT_BEGIN;
    /**
     * Stays 0 until setStotedWSServerPort records the port that is actually in use.
     */
    private int mUsedWSPort = 0;
    private boolean mWSServerIsReady = false;
    private WSServer mWebSocketServer; // App的WebSocketServer;
    private WebUIEventHandler mWebUIEventHandler;
    /**
     * Replaced on each wsClientConnect and set to null on disconnect; raise-hand and like messages
     * are dropped, not queued, while it is null.
     */
    private WSClient mWSClient = null;
    private WMSEventHandler mWMSEventHandler = null;
    private String mWMSWebSocketServerUrl = APP_WMS_WEBSOCKET_SERVER;
    /**
     * Holds a single-shot timer that opens the client connection after a delay; at most one is
     * pending because starting a new one stops the old one first.
     */
    private Timer mWSClientConnectTimer = null;
    private String mCurLoginServer = APP_LOGIN_SERVER_DEFAULT;
    /**
     * A cached copy of the stored profile name. getLoginedSPName, setUserLogined and setUserLogout
     * refresh it, while setUserStringSetting and setUserBoolSetting read it without refreshing.
     */
    private String mLoginedUserSPName = "";
    private boolean mIsEnterPressedFromSplash = false; // 是否在首次应用界面通过Enter键进入界面
    /**
     * Non-null while the call state is being polled; isInTheCall reports exactly this.
     */
    private Timer mCheckCallStateTimer = null; // 会议状态检查定时器
    private WebUIEvent mJoinToConfEvent = null; // 准备加入的会议Event
    private String mCurConfURI = ""; // 当前会议的URI
    private PHParticipantDlg mParticipantDlg = null; // 参会者(邀请)对话框
    /**
     * Starts as CONNECTED and changes to DISCONNECTED when a poll sees the SDK disconnected, then
     * back to CONNECTED on a successful connect. It gates the client reconnect loop, the toolbar
     * buttons and closing of the participant dialog.
     */
    public int mAppCallState = PH_APP_CALL_STATE_CONNECTED; // 应用会议状态
    public static final int PH_APP_CALL_STATE_CONNECTED = 100; // 会议已经连接
    public static final int PH_APP_CALL_STATE_DISCONNECTED = 101; // 会议已经断开


//<editor-fold desc="PolyHsMeetingAppLifeCall">
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");

        context = this;

        // The loop finds this process's name by matching its pid among the running processes; if
        // no entry matches, the name stays "" and the SDK is not started.
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        // Only the process whose name equals the package name starts the SDK; any other process of
        // the app keeps polySDK null.
        if (processName.equals(getPackageName())) {
            polySDK = PolyIXVOVO.getInstance();
            polySDK.startup(this);
        }

        initSettings();
        // The server thread passes mWebUIEventHandler into the WSServer constructor, so the
        // handler must already exist when initWSServer starts that thread; in the reverse order
        // the server could receive null.
        initWebUIEventHandler(); // WebUIEventHandler线程必须优先WSServerThread
        initWSServer(); // 启动App的WebSocketServer
        initWMSEventHandler(); // WMSEventHandler线程
    }

    /**
     * Pins the font scale to 1 on this application's resources, so the system font size setting
     * does not enlarge text.
     */
    private void setDefaultResConfig() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private void initSettings() {
        SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
        String curLoginServer = SettingsUtility.getStringValue(spAppSettings, "Key_LoginServerAddr", "");
        // A stored login server is kept only when it equals the default; a blank or different
        // value is overwritten. After start-up mCurLoginServer is therefore the default, even if
        // setCurLoginServerUrl saved another address earlier.
        if (StringUtility.isBlank(curLoginServer) || !curLoginServer.contentEquals(APP_LOGIN_SERVER_DEFAULT)){
            SettingsUtility.setStringValue(spAppSettings, "Key_LoginServerAddr", APP_LOGIN_SERVER_DEFAULT);
            curLoginServer = APP_LOGIN_SERVER_DEFAULT;
        }
        mCurLoginServer = curLoginServer;
        // The meeting-server WebSocket URL, by contrast, keeps whatever was stored and uses the
        // default given here as its fallback.
        mWMSWebSocketServerUrl = SettingsUtility.getStringValue(spAppSettings, "Key_WMSServerAddr", APP_WMS_WEBSOCKET_SERVER);
        // With an empty argument, this call only fills the SDK config server with the default when
        // none is set yet.
        setConfServerToTGSDKConfig("");
    }

    public boolean getPolicyAgreed(){
        SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
        // Reads false until setPolicyAgreed has stored a value.
        return SettingsUtility.getBoolValue(spAppSettings, "Key_PolicyAgreed", false);
    }

    public void setPolicyAgreed(boolean agreed){
        SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
        SettingsUtility.setBoolValue(spAppSettings, "Key_PolicyAgreed", agreed);
    }


    /**
     * Four cases: if no server is set and the argument is blank, the default is used; if no server
     * is set and the argument is given, the argument is used; if a server is set and the argument
     * is given, the argument replaces it; if a server is set and the argument is blank, nothing
     * changes.
     */
    private void setConfServerToTGSDKConfig(String confServer){
        CustomConfig config = CustomSettings.getInstance(this).getCustomConfig();
        if (StringUtility.isBlank(config.getServer()))
        {
            if (StringUtility.isBlank(confServer))
            { // 未设置会议服务器时使用默认服务器
                config.setServer(APP_CONF_SERVER_DEFAULT);
            } else {
                config.setServer(confServer);
            }
        } else if (!StringUtility.isBlank(confServer)) {
            config.setServer(confServer);
        }
    }

    public String getCurLoginServerUrl(){
        return mCurLoginServer;
    }

    /**
     * A blank URL is ignored. Otherwise the URL is saved to preferences and used in memory at
     * once, though initSettings reverts it to the default on the next start.
     */
    public void setCurLoginServerUrl(String url){
        if (!StringUtility.isBlank(url))
        {
            SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
            SettingsUtility.setStringValue(spAppSettings, "Key_LoginServerAddr", url);
            mCurLoginServer = url;
        }
    }

    /**
     * A blank URL is ignored; a saved value survives restarts and is used by the next
     * wsClientConnect.
     */
    public void setCurWMSServerUrl(String url){
        if (!StringUtility.isBlank(url))
        {
            SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
            SettingsUtility.setStringValue(spAppSettings, "Key_WMSServerAddr", url);
            mWMSWebSocketServerUrl = url;
        }
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, "onTerminate()");
        super.onTerminate();
        // The SDK is shut down only when this process started it.
        if (polySDK != null) {
            polySDK.shutdown();
        }
        stopWSServer();
    }
    //</editor-fold>

    public static Context getContext() {
        return context;
    }

    /**
     * The event is held until it is replaced; reading it through the getter does not clear it.
     */
    public void setWillJoinToConfEvent(WebUIEvent event) {
        Log.d(TAG, "setWillJoinToConfEvent(), event:" + event);
        mJoinToConfEvent = event;
    }

    public WebUIEvent getWillJoinToConfEvent() {
        Log.d(TAG, "getWillJoinToConfEvent(), event:" + mJoinToConfEvent);
        return mJoinToConfEvent;
    }

    public void setCurConfURI(String confURI) {
        mCurConfURI = confURI;
    }

    public String getCurConfURI() {
        return mCurConfURI;
    }

    /**
     * Builds the server URL from the stored URL, then "/websocket/", the login token, "/" and the
     * meeting URI. Nothing happens unless both the token and the URI are non-blank.
     */
    public void wsClientConnect() {
        Log.d(TAG, "wsClientConnect()");
        String loginToken = getUserLoginedDetail().getLoginToken();
        String confURI = mCurConfURI;

        if (!StringUtility.isBlank(loginToken) && !StringUtility.isBlank(confURI)) {
            String wsUrl = mWMSWebSocketServerUrl + "/websocket/" + loginToken + "/" + confURI;
            // The token is masked with *** in the log, while the server and URI are logged as they
            // are.
            Log.d(TAG, "wsClientConnect(), WS Url:" + mWMSWebSocketServerUrl + "/websocket/***/" + confURI);
            mWSClient = WSClient.getWSSClient(URI.create(wsUrl));
            // The client is only created here; the timer opens the connection 5 seconds later.
            wsClientConnectTimerStart(); // 使用定时器启动WSClient连接
        }
    }

    public void wsClientDisconnect() {
        Log.d(TAG, "wsClientDisconnect()");
        // The pending connect timer is stopped first, so no delayed task reconnects the client
        // that is being dropped.
        wsClientConnectTimerStop();
        if (mWSClient != null) {
            mWSClient.wsClientDisconnect();
            mWSClient = null;
        }
    }

    public void onWSClientConnected() {
        Log.d(TAG, "onWSClientConnected()");
        wsClientConnectTimerStop();
        // The raise-hand and like buttons are enabled only if the call is still connected when the
        // socket opens.
        if( PH_APP_CALL_STATE_CONNECTED == mAppCallState)
            PHCallActivity.getInstance().setToolBarRaiseHandAndLikeEnable(true);
    }

    /**
     * Forms a reconnect loop: each loss during a connected call builds a new client and schedules
     * another attempt 5 seconds later. The loop stops once mAppCallState becomes DISCONNECTED or
     * wsClientDisconnect cancels the timer.
     */
    public void onWSClientDisConnected() {
        Log.d(TAG, "onWSClientDisConnected()");
        if (mWSClient != null) { // WS连接关闭
            mWSClient = null;
        }
        if( PH_APP_CALL_STATE_CONNECTED == mAppCallState) //保证会议已经开启的情况下重连机制才生效
        { // 断开连接之后启动重连机制
            wsClientConnect();

            // 设置工具栏不可用（WS连接成功才能点赞、举手）
            PHCallActivity.getInstance().setToolBarRaiseHandAndLikeEnable(false);
        }
    }
    public void wsClientConnectTimerStart() { // WSClient连接定时器
        // Stopping first keeps at most one connect task pending; schedule with a single delay of
        // 5000 ms runs the task once and does not repeat it.
        wsClientConnectTimerStop();
        mWSClientConnectTimer = new Timer();
        TimerTask restartTimeoutTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The field is read when the task fires, so a client nulled by a disconnect in the
                // meantime is simply skipped.
                if (mWSClient != null) {
                    mWSClient.wsClientConnect();
                }
            }
        };
        mWSClientConnectTimer.schedule(restartTimeoutTimerTask, 5000);
    }

    public void wsClientConnectTimerStop() {
        if (mWSClientConnectTimer != null) {
            mWSClientConnectTimer.cancel();
            mWSClientConnectTimer = null;
        }
    }

    /**
     * 会议进行中客户发送WS举手事件
     */
    public void onRaiseHand() {
        Log.d(TAG, "onRaiseHand()");
        // Sends a JSON event whose message type is RAISE_HAND over the meeting-server socket;
        // without a client the event is discarded.
        WMSEvent event = new WMSEvent();
        event.setMsgType("RAISE_HAND");
        String eventMsg = JsonUtility.encode2JsonString(event);
        if (mWSClient != null) {
            mWSClient.sendMessage(eventMsg);
        }
    }

    /**
     * 会议进行中客户发送WS点赞事件
     */
    public void onLike() {
        Log.d(TAG, "onLike()");
        // Same path as onRaiseHand with message type CLICK_LIKE; it is discarded when no client
        // exists.
        WMSEvent event = new WMSEvent();
        event.setMsgType("CLICK_LIKE");
        String eventMsg = JsonUtility.encode2JsonString(event);
        if (mWSClient != null) {
            mWSClient.sendMessage(eventMsg);
        }
    }


    //<editor-fold desc="WebUIEvent">
    public void setWebViewActivity(WebViewActivity webViewActivity) {
        mWebViewActivity = webViewActivity;
    }

    public WebViewActivity getWebViewActivity() {
        return mWebViewActivity;
    }

    public void appInsertWebPageReadyToWebUIEventHandler() {
        // Both objects are needed. mWebSocketServer is assigned on its own thread, so it can still
        // be null early after start-up, and then the ready event is not sent at all.
        if ((mWebUIEventHandler != null) && (mWebSocketServer != null))
        {
            WebUIEvent event = new WebUIEvent();
            event.setEventType("webPageReady");
            event.setWebPageName("main");
            String eventMsg = JsonUtility.encode2JsonString(event);
            // The message goes to whichever socket the server reports as current, and is encoded
            // as JSON with the page name "main".
            mWebUIEventHandler.sendWSMessage(mWebSocketServer.getCurWebSocket(), eventMsg);
        }
    }

    public void webUIPickPortrait() {
        if (mWebViewActivity != null)
        {
            // Only forwarded when a web view activity has registered itself through
            // setWebViewActivity.
            mWebViewActivity.pickPortraitPhoto();
        }
    }

    public void webUIPickPortraitRes(String portraitBase64) {
        if (mWebUIEventHandler != null) {
            // The Base64 portrait result is handed to the UI event handler, which owns sending it
            // back to the page.
            mWebUIEventHandler.webUIPickPortraitRes(portraitBase64);
        }
    }

    public void webUISendEmail(final WebUIEvent event) {
        if (mWebViewActivity != null)
        {
            // Does nothing when no web view activity is registered.
            mWebViewActivity.startSendEmail(event);
        }
    }


    public void setWSServerIsReady(boolean isReady) {
        mWSServerIsReady = isReady;
    }

    public boolean getWSServerIsReady() {
        return mWSServerIsReady;
    }

    public int getStoredWSServerPort() {
        SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
        int wsPort = SettingsUtility.getIntValue(spAppSettings, "Key_WSServerPort", WSSERVER_PORT_BEGIN);
        // Example: a stored 30000 lies above 25789 and becomes 25689; a missing key also yields
        // 25689.
        if ((wsPort < WSSERVER_PORT_BEGIN) || (wsPort > WSSERVER_PORT_END)) {
            wsPort = WSSERVER_PORT_BEGIN;
        }
        return wsPort;
    }

    public void setStotedWSServerPort(int wsPort) {
        SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
        // Saves the port for the next start and records it as the port in use; the value is not
        // range-checked here.
        SettingsUtility.setIntValue(spAppSettings, "Key_WSServerPort", wsPort);
        mUsedWSPort = wsPort; // 记录当前使用的WebSocket端口号
    }

    public int getUsedWSPort() {
        return mUsedWSPort;
    }

    public void setUserLogined(WebUIEvent event) {
        SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
        // The login user name doubles as the profile name, so each user gets a preferences file of
        // that same name.
        SettingsUtility.setStringValue(spAppSettings, "Key_LoginedUserProfileName", event.getLoginUser());
        mLoginedUserSPName = event.getLoginUser();

        SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, event.getLoginUser());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_LoginUserName", event.getLoginUser());
        // The password is stored encrypted, or as "" when encryption is unavailable or fails.
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_LoginUserPASS", encryptLoginPass(event.getLoginPass()));
        SettingsUtility.setBoolValue(spLoginedUserSettings, "Key_LoginAuthKeep", event.getLoginAuthKeep());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_LoginServerAddr", event.getLoginServer());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_LoginToken", event.getLoginToken());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserUUID", event.getUserUUID());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserDisplayName", event.getUserDisplayName());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserPortraitUrl", event.getUserPortraitUrl());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserPhone", event.getUserPhone());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserEmail", event.getUserEmail());
        SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserDepartment", event.getUserDepartment());
        // A blank role leaves any previously stored role in place rather than clearing it.
        if (!StringUtility.isBlank(event.getUserRole())) {
            SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserRole", event.getUserRole());
        }
    }

    /**
     * The password is kept encrypted with an AES key of the Android key store, which never leaves
     * the store: the stored text is the Base64 of the GCM IV followed by the cipher text. Gives ""
     * for no password, or when the store has no such key to offer (before Android 6).
     */
    private String encryptLoginPass(String loginPass) {
        if (StringUtility.isBlank(loginPass) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The key is created only when its alias is missing, and later calls reuse it, so
            // texts stored earlier stay decryptable.
            if (!keyStore.containsAlias(LOGIN_PASS_KEY_ALIAS)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyGenerator.init(new KeyGenParameterSpec.Builder(LOGIN_PASS_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                keyGenerator.generateKey();
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The key store cipher chooses a random IV on init; getIV reads it back so it can be
            // stored in front of the cipher text.
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(LOGIN_PASS_KEY_ALIAS, null));
            byte[] iv = cipher.getIV();
            // With the default 128-bit GCM tag, the output is the encrypted bytes followed by a
            // 16-byte tag.
            byte[] encrypted = cipher.doFinal(loginPass.getBytes(StandardCharsets.UTF_8));
            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            // Example: a 3-byte password gives 3 + 16 = 19 bytes, plus the 12-byte IV makes 31
            // bytes, which Base64 turns into 44 characters.
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            // Any key store or cipher failure yields "", so an empty password is saved instead.
            Log.w(TAG, "encryptLoginPass(), the password is not kept: " + e);
            return "";
        }
    }

    /**
     * Gives "" for no stored password, or one that this key store's key does not open (such as a
     * password that an earlier version kept in plain text).
     */
    private String decryptLoginPass(String storedPass) {
        if (StringUtility.isBlank(storedPass) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        try {
            // Text that is not valid Base64 throws IllegalArgumentException here, which the catch
            // below turns into "".
            byte[] stored = Base64.decode(storedPass, Base64.NO_WRAP);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is the first 12 stored bytes, and the 128-bit tag length matches what
            // encryption produced by default.
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(LOGIN_PASS_KEY_ALIAS, null),
                    new GCMParameterSpec(128, stored, 0, LOGIN_PASS_IV_LEN));
            // The rest is cipher text plus tag; a wrong key or altered bytes fail the tag check
            // with a GeneralSecurityException, which gives "".
            return new String(cipher.doFinal(stored, LOGIN_PASS_IV_LEN, stored.length - LOGIN_PASS_IV_LEN), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            Log.w(TAG, "decryptLoginPass(), the stored password is not read: " + e);
            return "";
        }
    }

    public String getLoginedSPName() {
        SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
        // Re-read from preferences on every call, which also refreshes the cached field used by
        // the setters.
        mLoginedUserSPName = SettingsUtility.getStringValue(spAppSettings, "Key_LoginedUserProfileName", "");
        return mLoginedUserSPName;
    }

    public boolean hasUserLogined() {
        String loginedSPName = getLoginedSPName();
        // Logged in means only that a non-blank profile name is stored; the token is not checked.
        return (!StringUtility.isBlank(loginedSPName));
    }

    public void setUserLogout() {
        SharedPreferences spAppSettings = SettingsUtility.getSettings(this, "spName_AppDefault");
        // Only the profile name is cleared; the user's own preferences file keeps its token,
        // encrypted password and settings.
        SettingsUtility.setStringValue(spAppSettings, "Key_LoginedUserProfileName", "");
        mLoginedUserSPName = "";
    }

    public WebUIEvent getLoginAuthKeep() {
        WebUIEvent event = new WebUIEvent();
        String loginedSPName = getLoginedSPName();
        boolean isAuthKeep = false;
        String userName = "";
        String password = "";

        if (!StringUtility.isBlank(loginedSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, loginedSPName);
            isAuthKeep = SettingsUtility.getBoolValue(spLoginedUserSettings, "Key_LoginAuthKeep", false);
            userName = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_LoginUserName", "");
            password = decryptLoginPass(SettingsUtility.getStringValue(spLoginedUserSettings, "Key_LoginUserPASS", ""));
        }

        // Unless the user chose to keep the login, the name and password are both returned blank,
        // whatever is stored.
        if (!isAuthKeep) {
            userName = "";
            password = "";
        }

        event.setEventType("getLoginAuthRes");
        event.setLoginUser(userName);
        event.setLoginPass(password);
        return event;
    }

    public void setEnterPressedFromSplash(boolean isFromSplash) {
        mIsEnterPressedFromSplash = isFromSplash;
    }

    public boolean getEnterPressedFromSplash() {
        return mIsEnterPressedFromSplash;
    }

    public WebUIEvent getUserLoginedDetail() {
        WebUIEvent event = new WebUIEvent();
        String loginedSPName = getLoginedSPName();

        // The event type is set in every case; with no logged-in user, the result is false and no
        // other fields are filled.
        event.setEventType("loginedUserDetailRes");
        if (!StringUtility.isBlank(loginedSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, loginedSPName);
            String loginUser = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_LoginUserName", "");
            String loginPass = decryptLoginPass(SettingsUtility.getStringValue(spLoginedUserSettings, "Key_LoginUserPASS", ""));
            String loginServer = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_LoginServerAddr", "");
            String loginToken = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_LoginToken", "");
            String userUUID = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_UserUUID", "");
            String displayName = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_UserDisplayName", "");
            String portraitUrl = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_UserPortraitUrl", "");
            String userDepartment = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_UserDepartment", "");
            String phone = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_UserPhone", "");
            String email = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_UserEmail", "");
            String role = SettingsUtility.getStringValue(spLoginedUserSettings, "Key_UserRole", "");

            event.setVersionString(APP_VERSION);
            event.setEventResult(true);
            event.setLoginUser(loginUser);
            event.setLoginPass(loginPass);
            event.setLoginToken(loginToken);
            event.setUserUUID(userUUID);
            event.setLoginServer(loginServer);
            event.setUserDisplayName(displayName);
            event.setUserPortraitUrl(portraitUrl);
            event.setUserDepartment(userDepartment);
            event.setUserPhone(phone);
            event.setUserEmail(email);
            event.setUserRole(role);
            // The meeting URI comes from memory, not from preferences, so it is "" after a restart
            // until setCurConfURI is called.
            event.setConfURI(mCurConfURI);

            // getUserSettings looks up the profile name again and applies its own defaults of true
            // for missing keys.
            WebUIEvent settingsEv = getUserSettings();
            event.setSettingsConfRemindEn(settingsEv.getSettingsConfRemindEn());
            event.setSettingsConfDisplayRealTimeEn(settingsEv.getSettingsConfDisplayRealTimeEn());
            event.setSettingsConfQuitAlertEn(settingsEv.getSettingsConfQuitAlertEn());
            event.setSettingsJoinConfMicMuted(settingsEv.getSettingsJoinConfMicMuted());
            event.setSettingsJoinConfCameraMuted(settingsEv.getSettingsJoinConfCameraMuted());
            event.setSettingsJoinConfLocalVideoMuted(settingsEv.getSettingsJoinConfLocalVideoMuted());

        } else {
            event.setEventResult(false);
        }
        return event;
    }

    private static boolean mIsUsingDefConfServer = false;
    public void setConfServerSettins(WebUIEvent event){
        // When this flag is true, every conference-server update from the page is ignored.
        if (mIsUsingDefConfServer)
        {
            Log.d(TAG, "setConfServerSettins(), mIsUsingDefConfServer is ture! retun!");
            return;
        }

        if (event == null){
            return;
        }

        String confServer = event.getConfProxyServer();
        // A blank proxy server leaves the config unchanged; a non-blank one replaces any
        // configured server.
        if (!StringUtility.isBlank(confServer)) {
            setConfServerToTGSDKConfig(confServer);
        }
    }

    public void setUserInfo(WebUIEvent event) {
        if (event == null) {
            return;
        }

        // Only display name, phone and email are written; with no logged-in user, nothing is
        // saved.
        String loginedSPName = getLoginedSPName();
        if (!StringUtility.isBlank(loginedSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, loginedSPName);
            SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserDisplayName", event.getUserDisplayName());
            SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserPhone", event.getUserPhone());
            SettingsUtility.setStringValue(spLoginedUserSettings, "Key_UserEmail", event.getUserEmail());
        }
    }

    public void setUserSettings(WebUIEvent event) {
        if (event == null) {
            return;
        }

        // Nothing is saved when no user is logged in; each flag is written under its own key in
        // that user's file.
        String loginedSPName = getLoginedSPName();
        if (!StringUtility.isBlank(loginedSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, loginedSPName);
            SettingsUtility.setBoolValue(spLoginedUserSettings, "Key_UserSettings_ConfRemindEnable", event.getSettingsConfRemindEn());
            SettingsUtility.setBoolValue(spLoginedUserSettings, "Key_UserSettings_QuitConfAlertEnable", event.getSettingsConfQuitAlertEn());
            SettingsUtility.setBoolValue(spLoginedUserSettings, "Key_UserSettings_DisplayConfRealTimeEnable", event.getSettingsConfDisplayRealTimeEn());
            SettingsUtility.setBoolValue(spLoginedUserSettings, "Key_UserSettings_JoinConfMicMuted", event.getSettingsJoinConfMicMuted());
            SettingsUtility.setBoolValue(spLoginedUserSettings, "Key_UserSettings_JoinConfCameraMuted", event.getSettingsJoinConfCameraMuted());
            SettingsUtility.setBoolValue(spLoginedUserSettings, "Key_UserSettings_JoinConfLocalVideoMuted", event.getSettingsJoinConfLocalVideoMuted());

        }
    }

    public WebUIEvent getUserSettings() {
        WebUIEvent event = new WebUIEvent();
        String loginedSPName = getLoginedSPName();
        if (!StringUtility.isBlank(loginedSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, loginedSPName);
            // Each setting defaults to true when its key was never written.
            boolean confRemindEnable = SettingsUtility.getBoolValue(spLoginedUserSettings, "Key_UserSettings_ConfRemindEnable", true);
            boolean displayConfRealTimeEnable = SettingsUtility.getBoolValue(spLoginedUserSettings, "Key_UserSettings_DisplayConfRealTimeEnable", true);
            boolean quitConfAlertEnable = SettingsUtility.getBoolValue(spLoginedUserSettings, "Key_UserSettings_QuitConfAlertEnable", true);
            boolean jointConfMicMuted = SettingsUtility.getBoolValue(spLoginedUserSettings, "Key_UserSettings_JoinConfMicMuted", true);
            boolean jointConfCameraMuted = SettingsUtility.getBoolValue(spLoginedUserSettings, "Key_UserSettings_JoinConfCameraMuted", true);
            boolean jointConfLocalVideoMuted = SettingsUtility.getBoolValue(spLoginedUserSettings, "Key_UserSettings_JoinConfLocalVideoMuted", true);
            event.setSettingsConfRemindEn(confRemindEnable);
            event.setSettingsConfDisplayRealTimeEn(displayConfRealTimeEnable);
            event.setSettingsConfQuitAlertEn(quitConfAlertEnable);
            event.setSettingsJoinConfMicMuted(jointConfMicMuted);
            event.setSettingsJoinConfCameraMuted(jointConfCameraMuted);
            event.setSettingsJoinConfLocalVideoMuted(jointConfLocalVideoMuted);
        }
        return event;
    }

    public String getDeviceID() {
        if (polySDK != null) {
            // The value is "" when the SDK was not started in this process.
            return polySDK.getDeviceUUID();
        }
        return "";
    }

    public void setUserStringSetting(String configName, String configValue) {
        // Uses the cached name without re-reading it, so nothing is written until a login or a
        // getLoginedSPName call has filled the cache.
        if (!StringUtility.isBlank(mLoginedUserSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, mLoginedUserSPName);
            SettingsUtility.setStringValue(spLoginedUserSettings, configName, configValue);
        }
    }

    public void setUserBoolSetting(String configName, boolean configValue) {
        if (!StringUtility.isBlank(mLoginedUserSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, mLoginedUserSPName);
            SettingsUtility.setBoolValue(spLoginedUserSettings, configName, configValue);
        }
    }

    public void copyConfLink(WebUIEvent event) {
        String confLink = event.getConfLinkURI();
        // Wraps the link in an HTML anchor whose href and visible text are both the link itself;
        // the plain link serves as the clip's label and text.
        String confLinkHref = String.format("<a href=\"%s\">%s</a>", confLink, confLink);
        copyHtmlTextToClipboard(confLink, confLinkHref);
        Log.d(TAG, "copyConfLink(), confLink:" + confLink);
        Log.d(TAG, "copyConfLink(), Has copy ConfLink to Clipboard!");
    }

    public void copyConfInfo(WebUIEvent event) {
        // Nothing is copied when the event does not decode into meeting info.
        WebUIEventConfInfo confInfo = event.decode2ConfInfo();
        if (confInfo != null) {
            String formativeConfInfoContent = StringUtility.getFormativeConfInfoContent(confInfo);
            copyPlainTextToClipboard(formativeConfInfoContent);
            Log.d(TAG, "copyConfInfo(), confInfo:" + formativeConfInfoContent);
            Log.d(TAG, "copyConfInfo(), Has copy confInfo to Clipboard!");
        }
    }

    private void copyPlainTextToClipboard(String content) {
        // Blank content leaves the clipboard untouched.
        if (!StringUtility.isBlank(content)) {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(clip);
        }
    }

    private void copyHtmlTextToClipboard(String shortContent, String htmlContent){
        if (!StringUtility.isBlank(htmlContent)) {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            // The short content is used both as the clip label and as its plain-text form, for
            // apps that do not read HTML.
            ClipData clip = ClipData.newHtmlText(shortContent, shortContent, htmlContent);
            clipboard.setPrimaryClip(clip);
        }
    }
    //</editor-fold>

//<editor-fold desc="Participant">
    public void setParticipantDlg(PHParticipantDlg participantDlg) {
        // Stores the dialog; lunchParticipant does not read this field.
        mParticipantDlg = participantDlg;
    }

    public void lunchParticipant(Activity curAct) {
        Log.i(TAG, "PolyHsMeetingApp.lunchParticipantActivity()");
        // Each call creates and shows a new dialog on the given activity.
        new PHParticipantDlg(curAct).show();
    }

    public void closeParticipant() {
        // Closing goes through the call activity, and only while the call is marked connected.
        if( PH_APP_CALL_STATE_CONNECTED == mAppCallState) // 仅在会议已经开启时关闭参会者对话框
            PHCallActivity.getInstance().closePHParticipantDlg();
    }
//</editor-fold>

/////////////////////////////////////////////////////////////////////////////////

    public void handleLoginStatusError() { // 处理用户登录状态错误事件
        // The flag is saved before the page refresh, so anything reading getNeedReLoginAuth after
        // the reload sees true.
        setNeedReLoginAuth(true);
        if (mWebViewActivity != null) {
            mWebViewActivity.refresh();
        }
    }

    public void setNeedReLoginAuth(boolean isNeedReAuth) {
        // Does nothing when no user is logged in; the flag lives in that user's own file.
        String loginedSPName = getLoginedSPName();
        if (!StringUtility.isBlank(loginedSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, loginedSPName);
            SettingsUtility.setBoolValue(spLoginedUserSettings, "Key_NeedReLoginAuth", isNeedReAuth);
        }
    }

    public boolean getNeedReLoginAuth() {
        String loginedSPName = getLoginedSPName();
        boolean isNeedReAuth = false;
        if (!StringUtility.isBlank(loginedSPName)) {
            SharedPreferences spLoginedUserSettings = SettingsUtility.getSettings(this, loginedSPName);
            isNeedReAuth = SettingsUtility.getBoolValue(spLoginedUserSettings, "Key_NeedReLoginAuth", false);
        }
        // False when no user is logged in or the flag was never set.
        return isNeedReAuth;
    }



//<editor-fold desc="WebUIEventHandler_And_WebSocketServer">
    private void initWebUIEventHandler() {
        // The handler processes web UI events on this dedicated looper thread rather than on the
        // main thread.
        HandlerThread ht = new HandlerThread("WebUIEventHandler");
        ht.start();
        mWebUIEventHandler = new WebUIEventHandler(ht.getLooper());
    }

    private void initWSServer() {
        // The port is read and range-checked before the thread starts, so the thread uses a value
        // between 25689 and 25789.
        mWSPort = getStoredWSServerPort();
        Thread wsSeverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                startWSServer(mWSHostName, mWSPort);
            }
        });
        wsSeverThread.start();
    }

    private void startWSServer(final String hostStrIP, final int bindPort) {
        Log.i(TAG, "startWSServer(), " + hostStrIP + ":" + bindPort);
        // Runs on the server thread; the field becomes non-null only here, which is why readers
        // check it for null.
        mWebSocketServer = new WSServer(hostStrIP, bindPort, mWebUIEventHandler);
        mWebSocketServer.setConnectionLostTimeout(0);
        mWebSocketServer.start();
    }

    private void stopWSServer() {
        if (mWebSocketServer != null) {
            try {
                // The field is nulled only when stop returns normally; if stop throws, the old
                // reference stays.
                mWebSocketServer.stop();
                mWebSocketServer = null;
                Log.i(TAG, "stopWSServer(), mWebSocketServer.stop() ");
            } catch (InterruptedException | IOException e) {
            }
        }
    }

    public void reStartWSServer(final String hostStrIP, int bindPort) {
        Log.i(TAG, "reStartWSServer(), " + hostStrIP + ":" + bindPort);
        stopWSServer(); // 停止WSServer
        {
            // Host and port are written before the new thread starts, and its run method reads
            // them from these fields.
            mWSHostName = hostStrIP;
            mWSPort = bindPort;
        }
        Thread wsSeverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                startWSServer(mWSHostName, mWSPort);
            }
        });
        wsSeverThread.start();
    }
//</editor-fold>

//<editor-fold desc="WebMeetingServer">
    private void initWMSEventHandler() {
        // A second dedicated looper thread for meeting-server events, reached through
        // getWMSEventHandler.
        HandlerThread ht = new HandlerThread("WMSEventHandler");
        ht.start();
        mWMSEventHandler = new WMSEventHandler(ht.getLooper());
    }

    public WMSEventHandler getWMSEventHandler() {
        return mWMSEventHandler;
    }
//</editor-fold>

    /////////////////////////////////////////////////////////////////////////////////
    public class CheckCallStateTask extends TimerTask {
        public ICallStateCallBack mCallStateCallBack = null;
        /**
         * Starts as Disconnected, so a first poll that already reads Connected still counts as
         * success through the third branch.
         */
        private SDKCallState mCurCallState = SDKCallState.Disconnected;

        @Override
        public void run() {
            SDKCallState callState = polySDK.getCallState();
            Log.d(TAG, "checkCallState, " + callState.name());
            // A Disconnected reading stops the timer and marks the app call state disconnected
            // before the transition checks run, so the failure or drop callback still fires on
            // this final tick.
            if (callState == SDKCallState.Disconnected) {
                checkCallStateTimerStop();
                mAppCallState = PH_APP_CALL_STATE_DISCONNECTED; // 会议关闭
            }

            // Only the step from Disconnected to Connecting is recorded; readings that stay in the
            // same state change nothing.
            if ((mCurCallState == SDKCallState.Disconnected) && (callState == SDKCallState.Connecting)) {
                Log.d(TAG, "mCurCallState change to, " + callState.name());
                mCurCallState = callState;
            } else if (
                (mCurCallState != SDKCallState.Connected) &&
                (mCurCallState != SDKCallState.Disconnected) && (callState == SDKCallState.Disconnected)
            ) {
                // The call never reached Connected, so the caller gets a failed result and the
                // meeting-server client is closed.
                Log.d(TAG, "makeCall failed! mCurCallState change to, " + callState.name());
                mCurCallState = callState;
                mCallStateCallBack.onMakeCallResult(false);

                wsClientDisconnect();
            } else if ((mCurCallState != SDKCallState.Connected) && (callState == SDKCallState.Connected)) {
                // Success marks the app call state connected and opens the meeting-server client,
                // which needs a login token and a meeting URI.
                Log.d(TAG, "makeCall Success! mCurCallState change to, " + callState.name());
                mCurCallState = callState;
                mAppCallState = PH_APP_CALL_STATE_CONNECTED; // 会议打开
                mCallStateCallBack.onMakeCallResult(true);
                wsClientConnect();
            } else if ((mCurCallState == SDKCallState.Connected) && (callState == SDKCallState.Disconnected)) {
                // A connected call that drops triggers the drop callback and closes the client,
                // which also cancels any pending reconnect.
                Log.d(TAG, "Call End ! mCurCallState change to, " + callState.name());
                mCurCallState = callState;
                mCallStateCallBack.onDropCall();

                wsClientDisconnect();
            }
        }
    }

    public void checkCallStateTimerStart(ICallStateCallBack callBack) {
        // Each start creates a new timer and a new task with fresh Disconnected tracking.
        mCheckCallStateTimer = new Timer();
        CheckCallStateTask timerTask = new CheckCallStateTask();
        timerTask.mCallStateCallBack = callBack;
        // The first poll runs at once, then one runs every 1000 ms until the timer is cancelled.
        mCheckCallStateTimer.schedule(timerTask, 0, 1000);
    }

    public void checkCallStateTimerStop() {
        if (mCheckCallStateTimer != null) {
            // Cancelling from inside the task's own run, as the Disconnected branch does, lets
            // that run finish and stops later runs.
            mCheckCallStateTimer.cancel();
            mCheckCallStateTimer = null;
        }
    }

    public boolean isInTheCall(){
        // True from checkCallStateTimerStart until either an explicit stop or a poll that reads
        // Disconnected.
        return (mCheckCallStateTimer != null) ? true : false;
    }
    /////////////////////////////////////////////////////////////////////////////////

}
