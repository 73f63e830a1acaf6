/*
 * Hosts the app's sign-in screens in one container and drives them from the shared PolyIXVOVO SDK
 * instance, which reports back through the callbacks this class implements. On creation it starts
 * WebViewActivity or SplashActivity for a result. It then picks a starting fragment: with a stored
 * token and server it shows the launching screen and asks the SDK for login status, otherwise it
 * shows the main screen. Each sign-in command (verify, login, set password, logout) shows the
 * loading fragment before calling the SDK, and onLoginResult maps each outcome to the next
 * fragment while saving or clearing the stored token. A URL passed in the launch intent is dialed
 * once, after the login state has been settled.
 */
package com.quatero.hedumeeting;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.quatero.hedumeeting.phcall.PHCallActivity;
import com.quatero.hedumeeting.ui.call.CallActivity;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;
import com.quatero.hedumeeting.ui.main.AccountFragment;
import com.quatero.hedumeeting.ui.main.AdminNotifyFragment;
import com.quatero.hedumeeting.ui.main.ChangePwdFragment;
import com.quatero.hedumeeting.ui.main.LaunchingFragment;
import com.quatero.hedumeeting.ui.main.LoadingFragment;
import com.quatero.hedumeeting.ui.main.MainFragment;
import com.quatero.hedumeeting.ui.main.ScanFragment;
import com.quatero.hedumeeting.ui.main.SetPwdFragment;
import com.quatero.hedumeeting.ui.main.SettingsFragment;
import com.quatero.hedumeeting.ui.main.SignInNameFragment;
import com.quatero.hedumeeting.ui.main.SignInPwdFragment;
import com.quatero.hedumeeting.ui.main.SignInServerFragment;
import com.quatero.hedumeeting.ui.main.VideoCallFragment;
import com.quatero.hedumeeting.ui.main.VoiceCallFragment;
import com.poly.polyrtcsdk.IPolyIXVOVOCallbacks;
import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.SDKCallParam;
import com.poly.polyrtcsdk.data.SDKConfigKey;
import com.poly.polyrtcsdk.data.SDKLoginResult;

import org.json.JSONObject;

import java.util.List;

import rpm.sdk.data.RosterParticipantInfo;

public class MainActivity extends AppCompatActivity
        implements IPolyIXVOVOCallbacks,
                   VoiceCallFragment.OnFragmentInteractionListener,
                   ScanFragment.OnFragmentInteractionListener {

    /**
     * getClass() is the runtime class, so a subclass would log under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Assigned in onCreate only after the task-root check, so an extra copy that finishes early
     * never replaces the instance returned by getInstance.
     */
    private static MainActivity mainActivity = null;

    /**
     * Shared SDK singleton, registered with this activity as its callback in onCreate and
     * unregistered in onDestroy.
     */
    public PolyIXVOVO polySDK;
    /**
     * Loaded from CustomSettings in onCreate; holds the server, token, user details and call
     * flags, and saveLocalUserData and cleanLocalUserToken write it back through
     * CustomSettings.setCustomConfig.
     */
    private CustomConfig customConfig;
    private ConnectivityManager connectivityManager;

    /**
     * Each screen is a single instance created with the activity and reused by
     * switchToFragmentWithTag, so switching back to a screen shows the same fragment object.
     */
    private MainFragment mainFragment = new MainFragment();
    private SettingsFragment settingsFragment = new SettingsFragment();
    private VideoCallFragment videoFragment = new VideoCallFragment();
    private VoiceCallFragment voiceFragment = new VoiceCallFragment();
    private ScanFragment scanFragment = new ScanFragment();
    private SignInNameFragment signInNameFragment = new SignInNameFragment();
    private SignInServerFragment signInServerFragment = new SignInServerFragment();
    private SignInPwdFragment signInPwdFragment = new SignInPwdFragment();
    private AccountFragment accountFragment = new AccountFragment();
    private SetPwdFragment setPwdFragment = new SetPwdFragment();
    private ChangePwdFragment changePwdFragment = new ChangePwdFragment();
    private LaunchingFragment launchingFragment = new LaunchingFragment();
    private LoadingFragment loadingFragment = new LoadingFragment();
    private AdminNotifyFragment adminNotifyFragment = new AdminNotifyFragment();

    /**
     * userToken and ipAddress are copied from customConfig in launchFragment, and userToken is
     * read again in onLoginStatus before a token login.
     */
    private String userToken;
    private String ipAddress;
    private String version;
    /**
     * Kept by sendSetPwdCmd so onLoginResult can log in with the new password after
     * AuthSetPasswordSuccess, and can tell a first-time set (empty currentPassword) from a change
     * when the set fails.
     */
    private String currentPassword;
    private String newPassword;

    private PermissionHelper mPermissionHelper;
    /**
     * onRequestPermissionsResult acts only on results carrying this code; others go to the
     * superclass alone.
     */
    private final int permissionReqCode = 2311527;

    /**
     * Request codes that tell onActivityResult which child activity returned;
     * startActivityForResult needs them to be non-negative.
     */
    private static final int START_WEBVIEW_REQUEST_CODE = 1100;
    private static final int START_SPLASH_REQUEST_CODE = 1101;

    /**
     * Screen shown when the SDK reports AuthConnectionError outside a logout; onLoginResult sets
     * it in several failure cases, and it is public so other classes can set it too.
     */
    public EnumTagFragment nPreFragmentTag = EnumTagFragment.MAIN_FRAGMENT;

    /**
     * Cleared after AuthLoginSuccess or a confirmed login status, and set back to true at the
     * start of every onLoginResult and when no stored credentials exist.
     */
    public boolean signInVisibility = true;
    /**
     * True only between sendLogoutCmd and AuthLogoutSuccess or AuthConnectionError, so a
     * connection error during logout leads to the main screen instead of nPreFragmentTag.
     */
    private boolean isLogoutCmd = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // A launcher start of an activity that is not the task root finishes this extra copy; the
        // return comes before mainActivity and polySDK are set, so getInstance keeps the earlier
        // instance and onDestroy finds polySDK null.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();

            // are we being launched via HOME button? If so, exit app
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // init main activity
        mainActivity = this;

        // Window features must be requested before setContentView; Android rejects them once
        // content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        customConfig = CustomSettings.getInstance(this.getApplicationContext()).getCustomConfig();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        polySDK = PolyIXVOVO.getInstance();
        // Registering before launchFragment lets the reply to getLoginStatus reach onLoginStatus
        // on this activity.
        polySDK.registerCallBack(this);

        // A non-null "url" extra marks this start as a URL call; checkAndMakeUrlCall dials it once
        // the login state is known.
        url = getIntent().getStringExtra("url");

        if (url != null) {
            isUrlCall = true;
        }

        // checkLaunchMode starts the splash or web view activity for a result, while
        // launchFragment sets up this activity's own screen beneath it.
        checkLaunchMode();
        // Started last, so that a call screen from a launch URL comes on top of them.
        launchFragment();
    }

    /**
     * Returns the last instance that passed onCreate's task-root check, or null if none has been
     * created yet.
     */
    public static MainActivity getInstance() {
        return mainActivity;
    }

    @Override
    public Resources getResources() {
        Resources rs = super.getResources();

        // For example, a system fontScale of 1.3 is reset to 1.0 and applied; later calls see 1.0
        // and skip the update.
        if (rs != null) {
            Configuration config = rs.getConfiguration();
            // Keep the font scale fixed regardless of the system setting.
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                rs.updateConfiguration(config, rs.getDisplayMetrics());
            }
        }
        return rs;
    }

    public boolean isNetworkAvailable() {
        // With no active network getActiveNetworkInfo gives null and this returns false; a network
        // that exists but is not connected also gives false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            return true;
        }
        Log.w(TAG, "network is not available");
        return false;
    }

    private void launchFragment() {
        // Empty strings count as missing, so after cleanLocalUserToken stores "" the next start
        // goes to the main screen instead of a token login; the server address is pushed to the
        // SDK before getLoginStatus so the status check targets it.
        userToken = customConfig.getUserToken();
        ipAddress = customConfig.getServer();

        if (customConfig != null) {
            polySDK.setConfig(SDKConfigKey.CFG_SERVER_ADDR, customConfig.getServer());
        }

        if (userToken != null && !userToken.isEmpty() &&
                ipAddress != null && !ipAddress.isEmpty()) {
            // The launching screen waits here until onLoginStatus or onLoginResult switches away
            // from it.
            switchToFragmentWithTag(EnumTagFragment.LAUNCHING_FRAGMENT);
            Log.i(TAG, "getLoginStatus()");
            polySDK.getLoginStatus();
        } else {
            signInVisibility = true;
            switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
            checkAndMakeUrlCall();
        }
    }

    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume call setAccountStatus");
        // Refreshes the main screen's account status on every resume, but only when the main
        // fragment is attached under the tag "MAIN_FRAGMENT".
        MainFragment fgMain = (MainFragment)getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        if (fgMain != null) {
            fgMain.setAccountStatus();
        }
    }

    // For other activity on result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returning from the web view leaves this activity with its home screen.
        if (requestCode == START_WEBVIEW_REQUEST_CODE) {
            Log.d(TAG, "onActivityResult(), START_WEBVIEW_REQUEST_CODE");
        }
        // The splash result reads the app's enter-pressed flag and resets it before opening the
        // web view, so a later splash return starts from false; leaving the splash without
        // pressing enter finishes this activity.
        if (requestCode == START_SPLASH_REQUEST_CODE) {
            Log.d(TAG, "onActivityResult(), START_SPLASH_REQUEST_CODE");
            PolyHsMeetingApp app = (PolyHsMeetingApp) PolyHsMeetingApp.getContext();
            if (app.getEnterPressedFromSplash()) {
                app.setEnterPressedFromSplash(false);
                startWebViewActivity();
            } else {
                finish();
            }
        }
    }

    /**
     * Requests any denied permissions and lets onRequestPermissionsResult continue; with none
     * denied it routes at once to the web view or splash, the same way checkLaunchMode does.
     */
    private void checkPermission() {
        PolyHsMeetingApp app = (PolyHsMeetingApp) PolyHsMeetingApp.getContext();
        String[] permissions = mPermissionHelper.getDeniedPermissions();
        if (permissions != null && permissions.length > 0) {
            requestPermissions(permissions, mPermissionHelper.mRequestCode);
        } else {
            if (app.hasUserLogined()) {
                startWebViewActivity();
            } else {
                startSplashActivity();
            }
        }
    }

    /**
     * Routes on the app's logged-in flag: web view when true, splash otherwise; both report back
     * to onActivityResult.
     */
    private void checkLaunchMode() {
        PolyHsMeetingApp app = (PolyHsMeetingApp) PolyHsMeetingApp.getContext();
        if (app.hasUserLogined()) {
            startWebViewActivity();
        } else {
            startSplashActivity();
        }
    }

    private String url;
    private boolean isUrlCall = false;

    /**
     * Runs once the login state settles: from launchFragment without a token, from onLoginStatus
     * when logged in, and at the end of every onLoginResult. The flag is cleared at the end
     * whatever happens, so the URL is dialed at most once and an offline attempt ends with a toast
     * and no retry.
     */
    private void checkAndMakeUrlCall() {
        if (isUrlCall) {
            Log.i(TAG, "checkAndMakeUrlCall, this is Url Call");

            if (!isNetworkAvailable()) {
                Toast.makeText(this, getText(R.string.network_not_available), Toast.LENGTH_SHORT).show();
            }
            else {
                // The device name is the display name shown in the meeting; the audio, camera and
                // call-type flags are stored before CallActivity starts so it can read them.
                String displayName = customConfig.getDeviceName();
                polySDK.makeUrlCall(url, displayName);
                // The URL call starts muted: the call screen's flags say so, as in lunchCall.
                customConfig.setAudioOn(false);
                customConfig.setCameraOn(false);
                customConfig.setAudioCall(false);
                Intent intent = new Intent();
                intent.setClass(this, CallActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets CallActivity start in its own task rather than on
                // top of this activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        isUrlCall = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PolyHsMeetingApp app = (PolyHsMeetingApp) PolyHsMeetingApp.getContext();
        if (permissionReqCode == requestCode) {
            Log.i(TAG, "onRequestPermissionsResult");
            // Once permissions are answered, granted or not, the same logged-in check picks the
            // web view or the splash.
            if (app.hasUserLogined()) {
                startWebViewActivity();
            } else {
                startSplashActivity();
            }
        }
    }

    /**
     * Searches the running processes for this package; any importance other than
     * IMPORTANCE_FOREGROUND counts as background, e.g. IMPORTANCE_VISIBLE returns true, and a
     * package missing from the list returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "App info =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "on background" + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "on frontground" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns without any change while the app is in the background, so an SDK callback that
     * arrives then leaves the current screen as it is. Otherwise the main fragment, if attached,
     * refreshes its account status before the container's content is replaced.
     */
    public void switchToFragmentWithTag(EnumTagFragment tag) {
        boolean isBg = isBackground(getApplicationContext());
        Log.i(TAG, "switchToFragmentWithTag: isBackground = " + isBg);

        //return immediately while application is running at background
        if (isBg)
            return;

        MainFragment fgMain = (MainFragment)getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        if (fgMain != null) {
            Log.i(TAG, "fgMain: setAccountStatus");
            fgMain.setAccountStatus();
        }

        switch (tag) {
            case MAIN_FRAGMENT:
                // commitNowAllowingStateLoss runs the transaction at once, so findFragmentByTag
                // sees the new fragment right after the call, and it does not throw when state has
                // already been saved.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                mainFragment,
                                "MAIN_FRAGMENT")
                        .commitNowAllowingStateLoss();

                break;
            case SETTINGS_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                settingsFragment,
                                "SETTINGS_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case VIDEO_CALL_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                videoFragment,
                                "VIDEO_CALL_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case VOICE_CALL_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                voiceFragment,
                                "VOICE_CALL_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            // Added without a tag, so no findFragmentByTag lookup finds the scan fragment and Back
            // on this screen reaches the default handling.
            case SCAN_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                scanFragment)
                        .commitNowAllowingStateLoss();
                break;
            case SIGN_IN_NAME_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                signInNameFragment,
                                "SIGN_IN_NAME_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case SIGN_IN_SERVER_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                signInServerFragment,
                                "SIGN_IN_SERVER_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case SIGN_IN_PWD_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                signInPwdFragment,
                                "SIGN_IN_PWD_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case ACCOUNT_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                accountFragment,
                                "ACCOUNT_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case PASSWORD_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                setPwdFragment,
                                "PASSWORD_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case CHANGE_PWD_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                changePwdFragment,
                                "CHANGE_PWD_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            // Tagged "WAITING_FRAGMENT" rather than the enum name, so any lookup must use that
            // string; neither this screen nor the loading screen is checked in onKeyDown.
            case LAUNCHING_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                launchingFragment,
                                "WAITING_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case LOADING_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                loadingFragment,
                                "LOADING_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
            case ADMIN_NOTIFY_FRAGMENT:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.container,
                                adminNotifyFragment,
                                "ADMIN_NOTIFY_FRAGMENT")
                        .commitNowAllowingStateLoss();
                break;
        }
    }

    // for SDK version
    public String getVersion() {
        // Asks the SDK each time and caches the answer in version.
        version  = polySDK.getSdkVersion();
        return version;
    }

    /**
     * switchToFragmentWithTag dispatches on these names; a new constant needs its own case there,
     * or switching to it changes nothing.
     */
    public enum EnumTagFragment {
        MAIN_FRAGMENT,
        SETTINGS_FRAGMENT,
        VIDEO_CALL_FRAGMENT,
        VOICE_CALL_FRAGMENT,
        SCAN_FRAGMENT,
        SIGN_IN_NAME_FRAGMENT,
        SIGN_IN_PWD_FRAGMENT,
        ACCOUNT_FRAGMENT,
        PASSWORD_FRAGMENT,
        LAUNCHING_FRAGMENT,
        SIGN_IN_SERVER_FRAGMENT,
        LOADING_FRAGMENT,
        CHANGE_PWD_FRAGMENT,
        ADMIN_NOTIFY_FRAGMENT,
    }

    private void startWebViewActivity() {
        // The result comes back with START_WEBVIEW_REQUEST_CODE, which onActivityResult only logs.
        Intent intent = new Intent(this, WebViewActivity.class);

        // The request code can be 0 or greater
        startActivityForResult(intent, START_WEBVIEW_REQUEST_CODE);
    }

    private void startSplashActivity() {
        // The result comes back with START_SPLASH_REQUEST_CODE, where the enter-pressed flag
        // decides between the web view and finishing.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivityForResult(intent, START_SPLASH_REQUEST_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered to screens in a fixed order, and the first one found by tag handles it
        // while the event is consumed; main, scan, launching and loading screens are not checked
        // and fall to the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VideoCallFragment fgVideo = (VideoCallFragment) getSupportFragmentManager().findFragmentByTag("VIDEO_CALL_FRAGMENT");
            if (fgVideo != null) {
                fgVideo.onKeyDown(keyCode);
                return true;
            }

            VoiceCallFragment fgVoice = (VoiceCallFragment) getSupportFragmentManager().findFragmentByTag("VOICE_CALL_FRAGMENT");
            if (fgVoice != null) {
                fgVoice.onKeyDown(keyCode);
                return true;
            }

            SettingsFragment fgSetting = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            if (fgSetting != null) {
                fgSetting.onKeyDown(keyCode);
                return true;
            }

            SignInNameFragment fgSiginName = (SignInNameFragment) getSupportFragmentManager().findFragmentByTag("SIGN_IN_NAME_FRAGMENT");
            if (fgSiginName != null) {
                fgSiginName.onKeyDown(keyCode);
                return true;
            }

            SignInServerFragment fgSiginServer = (SignInServerFragment) getSupportFragmentManager().findFragmentByTag("SIGN_IN_SERVER_FRAGMENT");
            if (fgSiginServer != null) {
                fgSiginServer.onKeyDown(keyCode);
                return true;
            }

            SignInPwdFragment fgSiginPwd = (SignInPwdFragment) getSupportFragmentManager().findFragmentByTag("SIGN_IN_PWD_FRAGMENT");
            if (fgSiginPwd != null) {
                fgSiginPwd.onKeyDown(keyCode);
                return true;
            }

            AccountFragment fgAccount = (AccountFragment) getSupportFragmentManager().findFragmentByTag("ACCOUNT_FRAGMENT");
            if (fgAccount != null) {
                fgAccount.onKeyDown(keyCode);
                return true;
            }

            SetPwdFragment fgSetPwd = (SetPwdFragment) getSupportFragmentManager().findFragmentByTag("PASSWORD_FRAGMENT");
            if (fgSetPwd != null) {
                fgSetPwd.onKeyDown(keyCode);
                return true;
            }

            ChangePwdFragment fgChangePwd = (ChangePwdFragment) getSupportFragmentManager().findFragmentByTag("CHANGE_PWD_FRAGMENT");
            if (fgChangePwd != null) {
                fgChangePwd.onKeyDown(keyCode);
                return true;
            }

            AdminNotifyFragment fgAdminNotify = (AdminNotifyFragment) getSupportFragmentManager().findFragmentByTag("ADMIN_NOTIFY_FRAGMENT");
            if (fgAdminNotify != null) {
                fgAdminNotify.onKeyDown(keyCode);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // The null check covers the early finish in onCreate, where polySDK is never assigned.
        if (polySDK != null) {
            polySDK.unregisterCallBack(this);
        }
        super.onDestroy();
    }

    //for MakeCall
    public void makeCall(String uri, boolean isAudioCall, String displayname, String rate, boolean isAudioMute, boolean isVideoMute) {

        Log.d(TAG, "Meeting number: " + uri);
        Log.d(TAG, "isAudioCall: " + isAudioCall);
        Log.d(TAG, "displayName: " + displayname);
        Log.d(TAG, "callRate: " + rate);
        Log.d(TAG, "muteAudio: " + isAudioMute);
        Log.d(TAG, "muteVideo: " + isVideoMute);

        // Make sure the call settings have been saved before calling.
        if (customConfig != null) {
            customConfig.setAudioCall(isAudioCall);
            customConfig.setAudioOn(!isAudioMute);
            customConfig.setCameraOn(!isVideoMute);

            // Make sure the server name has been set correctly.
            polySDK.setConfig(SDKConfigKey.CFG_SERVER_ADDR, customConfig.getServer());
        }

        SDKCallParam sdkCallParam = new SDKCallParam(uri, displayname, rate, isAudioCall, isAudioMute, isVideoMute);
        polySDK.makeCall(sdkCallParam);
    }

    private void lunchCall() {
        // Starts PHCallActivity in a new task; only makeCall2 reaches this.
        Log.i(TAG, "lunchCall");
        Intent intent = new Intent();
        intent.setClass(this, PHCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //for MakeCall 2
    public void makeCall2(String uri, boolean isAudioCall, String displayname, String rate, boolean isAudioMute, boolean isVideoMute) {
        makeCall(uri, isAudioCall, displayname, rate, isAudioMute, isVideoMute);
        lunchCall();
    }

    public void sendVerifyUserCmd(String user) {
        // The loading screen is shown before the SDK call, and the outcome (AuthUserNotExist,
        // AuthUserValid, AuthNeedSetPassword and others) is handled in onLoginResult.
        Log.i(TAG, "sendVerifyUserCmd()");
        switchToFragmentWithTag(EnumTagFragment.LOADING_FRAGMENT);
        polySDK.verifyUser(user);
    }

    public void sendLoginCmd(String pwd) {
        // Logs in with the stored user name; nothing happens when customConfig is null, so the
        // loading screen is not shown either.
        if (customConfig != null) {
            switchToFragmentWithTag(EnumTagFragment.LOADING_FRAGMENT);
            polySDK.login(customConfig.getUserName(), pwd);
        }
    }

    public void sendLogoutCmd() {
        if (customConfig != null) {
            switchToFragmentWithTag(EnumTagFragment.LOADING_FRAGMENT);
            // Set before logout so that AuthConnectionError during the logout is told apart from a
            // sign-in failure.
            isLogoutCmd = true;
            polySDK.logout();
        }
    }

    public void sendSetPwdCmd(String oldPwd, String newPwd) {
        if (customConfig != null) {
            switchToFragmentWithTag(EnumTagFragment.LOADING_FRAGMENT);
            // Both passwords are kept before the SDK call because onLoginResult reads them when
            // the set-password result arrives.
            currentPassword = oldPwd;
            newPassword = newPwd;
            polySDK.setPassword(customConfig.getUserName(), oldPwd, newPwd);
        }
    }

    public void setServerToSdk(String serverAddr) {
        if (customConfig != null) {
            // Passes the given address to the SDK without storing it in customConfig, so
            // launchFragment and makeCall later push the stored server again.
            polySDK.setConfig(SDKConfigKey.CFG_SERVER_ADDR, serverAddr);
        }
    }

    /**
     * Expects JSON with "userToken" and "userInfo", the latter parsed again as JSON with
     * firstName, lastName, email and mobile. All reads happen before any setter, so a missing key
     * throws JSONException, which is caught, and nothing is saved.
     */
    private void saveLocalUserData(String loginData) {
        Log.d(TAG, "saveLocalUserData");
        try {
            JSONObject jsonInfo = new JSONObject(loginData);
            String token = jsonInfo.getString("userToken");
            String userInfo = jsonInfo.getString("userInfo");
            JSONObject jsonUserInfo = new JSONObject(userInfo);
            String firstName = jsonUserInfo.getString("firstName");
            String lastName = jsonUserInfo.getString("lastName");
            String email = jsonUserInfo.getString("email");
            jsonUserInfo.getString("mobile");
            if (customConfig == null) {
                customConfig = CustomSettings.getInstance(this.getApplicationContext()).getCustomConfig();
            }
            customConfig.setUserToken(token);
            customConfig.setFirstName(firstName);
            customConfig.setLastName(lastName);
            customConfig.setEmail(email);
            CustomSettings.getInstance(this.getApplicationContext()).setCustomConfig(customConfig);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Stores an empty string rather than null; launchFragment treats both as no token, so the next
     * start skips the token login.
     */
    private void cleanLocalUserToken() {
        Log.i(TAG, "cleanLocalUserToken: userToken");
        customConfig.setUserToken("");
        CustomSettings.getInstance(this.getApplicationContext()).setCustomConfig(customConfig);
    }

    @Override
    public void onLoginResult(SDKLoginResult result, String resultInfo) {
        Log.i(TAG, "onLoginResult SDKLoginResult = " + result);
        signInVisibility = true;

        switch (result) {
            case AuthUserNotExist:
                nPreFragmentTag = EnumTagFragment.MAIN_FRAGMENT;
                switchToFragmentWithTag(EnumTagFragment.SIGN_IN_NAME_FRAGMENT);
                Toast.makeText(this, getText(R.string.sign_in_user_not_exist), Toast.LENGTH_SHORT).show();
                break;

            case AuthUserValid:
                switchToFragmentWithTag(EnumTagFragment.SIGN_IN_PWD_FRAGMENT);
                break;

            case AuthNeedSetPassword:
                switchToFragmentWithTag(EnumTagFragment.PASSWORD_FRAGMENT);
                break;

            case AuthNeedChangePassword:
                Log.i(TAG, "onLoginResult AuthNeedChangePassword = " + result);
                switchToFragmentWithTag(EnumTagFragment.CHANGE_PWD_FRAGMENT);
                break;

            case AuthUserIsAdmin:
                Log.i(TAG, "onLoginResult AuthUserIsAdmin = " + result);
                switchToFragmentWithTag(EnumTagFragment.ADMIN_NOTIFY_FRAGMENT);
                break;

            case AuthSetPasswordSuccess:
                // Logs in straight away with the new password, which shows the loading screen
                // again and produces a further onLoginResult.
                sendLoginCmd(newPassword);
                break;

            case AuthSetPasswordFailed:
                nPreFragmentTag = EnumTagFragment.SIGN_IN_NAME_FRAGMENT;

                // An empty currentPassword means the first-time set-password screen failed;
                // otherwise the change-password screen is shown again.
                if (TextUtils.isEmpty(currentPassword)) {
                    switchToFragmentWithTag(EnumTagFragment.PASSWORD_FRAGMENT);
                    Toast.makeText(this, getText(R.string.sign_in_new_pwd_wrong), Toast.LENGTH_SHORT).show();
                } else {
                    switchToFragmentWithTag(EnumTagFragment.CHANGE_PWD_FRAGMENT);
                    Toast.makeText(this, getText(R.string.sign_in_pwd_wrong), Toast.LENGTH_SHORT).show();
                }
                break;

            case AuthLoginSuccess:
                // The login data is saved before switching, so the main screen reads the new token
                // and names when it is shown.
                saveLocalUserData(resultInfo);
                signInVisibility = false;
                switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
                break;

            case AuthInvalidPassword:
                nPreFragmentTag = EnumTagFragment.SIGN_IN_NAME_FRAGMENT;

                switchToFragmentWithTag(EnumTagFragment.SIGN_IN_PWD_FRAGMENT);
                Toast.makeText(this, getText(R.string.sign_in_pwd_wrong), Toast.LENGTH_SHORT).show();
                // Clearing the token after a wrong password means the next start shows the main
                // screen instead of retrying the token login.
                cleanLocalUserToken();
                break;

            case AuthInvalidToken:
                switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
                Toast.makeText(this, getText(R.string.sigin_in_failed), Toast.LENGTH_SHORT).show();
                break;

            case AuthConnectionError:
                // During a logout the main screen is shown and the flag is reset; otherwise the
                // screen recorded in nPreFragmentTag returns.
                if (isLogoutCmd) {
                    Log.i(TAG, "isLogoutCmd = " + isLogoutCmd);
                    isLogoutCmd = false;
                    switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
                } else {
                    switchToFragmentWithTag(nPreFragmentTag);
                }
                break;

            case AuthLogoutSuccess:
                isLogoutCmd = false;
                switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);

                // cleanUserData
                cleanLocalUserToken();
                break;

            case AuthUnknownError:
                switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
                Toast.makeText(this, getText(R.string.sigin_in_failed), Toast.LENGTH_SHORT).show();

                cleanLocalUserToken();
                break;

            default:
                break;
        }
        checkAndMakeUrlCall();
    }

    @Override
    public void onLoginStatus(boolean isLogin) {
        // When not logged in, a token login is attempted with the stored token and its outcome
        // arrives in onLoginResult; when logged in, the main screen appears and any pending URL
        // call is dialed.
        Log.i(TAG, "onLoginStatus isLogin = " + isLogin);

        if (!isLogin) {
            userToken = customConfig.getUserToken();
            polySDK.loginWithToken(userToken);
        } else {
            signInVisibility = false;
            switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
            checkAndMakeUrlCall();
        }
    }

    /**
     * This and the remaining SDK and fragment callbacks have empty bodies, so these events cause
     * no action in this activity.
     */
    @Override
    public void onMeetingInfoChanged(String meetingId, String info) {
    }

    @Override
    public void onRosterStateChanged(RosterParticipantInfo[] rosterInfos, boolean changed) {
    }

    @Override
    public void onCallStateChanged(int state, String message) {
    }

    @Override
    public void showAudioOnlyIcon(boolean enable) {

    }

    @Override
    public void handleHeadsetEnableSpeaker(boolean enable) {
    }

    @Override
    public void onServerMuteVideo() {
    }

    @Override
    public void onServerUnmuteAudio() {
    }

    @Override
    public void onMessageOverlay(boolean show, String message, int threadId, String title, String passcodeRequired) {
    }

    @Override
    public void onUpdateStatistics(ChannelStatList stats, boolean callState) {
    }
    @Override
    public void onToolBarPIP(boolean pip) {
    }
    @Override
    public void onPasscodeRequest() {
    }
    @Override
    public void onOverheatAlertNotify(boolean isOverheat) {
    }
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
    @Override
    public void onToolbarAudioMute(boolean isLocalMute, boolean isFromCmd) {
    }
    // Video
    @Override
    public void onToolbarVideoMute(boolean isFromCmd) {
    }
}
