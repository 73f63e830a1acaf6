/*
 * Android service that runs a native call SDK through ISdkJniWrap and turns the SDK's named
 * callbacks into Android Messages for registered Messenger listeners. It also forwards clock, time
 * zone, network, language and shutdown requests to NtpService's handler. onCreate copies bundled
 * media and time zone assets into the files directory and picks a CPU level from the build strings
 * and sysfs. It then starts the SDK with that level on a HandlerThread-backed RpmAppHandler and
 * pushes the caps file. The SDK calls dispatch(func, args), which decodes the JSON arguments,
 * updates shared state such as appStatus, the call flags and the pending call, and hands each
 * Message to dispatchMessage, which sends a copy to every listener. While a call is connected, two
 * Timers run: one watches the audio receive counter and drops the call after a minute with no
 * progress, the other averages temperature samples and moves from the warning to the critical
 * threshold.
 */
package rpm.service;

import common.json.JsonUtil;
import base.util.MediaPlayerUtil;

import android.app.Instrumentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.ThreadedHandler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.poly.polyrtcsdk.R;
import com.poly.polyrtcsdk.data.SDKLoginResult;
import com.poly.polyrtcsdk.data.SDKMsg;

import app.battery.BatteryReceiver;
import app.battery.CpuDirectoryFilter;
import app.battery.DiagnosticsLogTask;
import app.battery.DiagnosticsUploadThread;
import app.battery.DirectoryListTypeToken;
import app.battery.DirectoryListTypeToken2;
import app.battery.DirectoryListTypeToken3;
import app.battery.RpmAppHandler;
import app.battery.StoragePermissionCheckTask;
import app.ntp.HostPortPair;
import app.ntp.NtpService;
import app.sdk.jni.SdkJniWrapImpl;
import app.sdk.jni.SdkMessageObserver;
import app.settings.SvcSettings;
import app.settings.UiPrefs;
import app.util.LogUtils;
import app.util.PrioritizedItem;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import rpm.sdk.ISdkJniWrap;
import rpm.sdk.data.AppStatus;
import rpm.sdk.data.CallState;
import rpm.sdk.data.CallStatus;
import rpm.sdk.data.CallType;
import rpm.sdk.data.ContentStatus;
import rpm.sdk.data.DevMuteParam;
import rpm.sdk.data.LayoutChangeEvent;
import rpm.sdk.data.MakeCallParam;
import rpm.sdk.data.NetworkInfoParcelable;
import rpm.sdk.data.ProvisionInfo;
import rpm.sdk.data.ProvisionState;
import rpm.sdk.data.RecentCallList;
import rpm.sdk.data.RosterParticipantChangeEvent;
import rpm.sdk.data.SvcLayoutChangeEvent;
import rpm.thunder.app.Consts;
import rpm.thunder.app.data.Peer;
import rpm.thunder.app.util.FileUtils;
import rpm.thunder.app.util.LogZipper;
import rpm.thunder.config.SdkSettings;

/**
 * Service that runs the native SDK and forwards its events to the bound listeners.
 */
public class RpmService extends Service implements SdkMessageObserver {

    private static final String TAG = "RpmService";

    /**
     * Own display name, taken from each onMakeCall and from launchCallWithoutSdk; handleRosterList
     * adds it to every roster event and copies it into SvcSettings.
     */
    public String myDisplayName = "";
    /**
     * UiPrefs singleton obtained in onCreate; handleSetTimeFormat writes time_format and
     * date_format through its prefs.
     */
    public UiPrefs preferences;
    /**
     * Diagnostics upload thread kept by startLogThread; its isAlive check stops a second one from
     * being built while this one is still running.
     */
    public Thread logThread;

     /**
      * An average above 43.0 triggers the first overheat level and above 47.0 the second. Both are
      * static and not final, so writing either one changes every later comparison, including the
      * level that handleBatteryOverHeat picks.
      */
     public static float TEMP_THRESHOLD_WARN = 43.0F;
     public static float TEMP_THRESHOLD_CRITICAL = 47.0F;

    /**
     * Set when the EEPROM can not be read; SDK messages are then ignored
     * and no pending call is placed.
     */
    public boolean sdkStopped = false;

    /**
     * SDK wrapper built in onCreate and set to null in onDestroy; sendSdkMessage returns an empty
     * string once it is null instead of calling through.
     */
    public ISdkJniWrap sdk;
    public String displayName = "";
    public String userName = "";
    /**
     * Handler on the service's own HandlerThread; its Messenger's binder is what onBind returns,
     * and dispatch posts SET_CONFIG to it.
     */
    public ThreadedHandler<RpmService> handler;
    /**
     * Latest temperature sample; this file only reads it, once per TemperatureMonitorTask run, and
     * never resets it.
     */
    public int temperatureReading;
    /**
     * Non-null only while a temperature monitor is scheduled; startTemperatureMonitor refuses to
     * start a second one until cancelTemperatureMonitor clears it.
     */
    public Timer temperatureTimer = null;
    /**
     * Threshold the running monitor compares against; handleBatteryOverHeat receives it and
     * derives the level from it.
     */
    public float temperatureThreshold = TEMP_THRESHOLD_WARN;
    /**
     * Rolling window of at most six samples, cleared each time a monitor starts, so an old call's
     * readings never count toward a new average.
     */
    public ArrayList<Integer> temperatureHistory = new ArrayList<Integer>();
    /**
     * Ensures the temperature monitor starts only on the first CONNECTED state of a call; cleared
     * again on DISCONNECTED.
     */
    public boolean longCallStarted = false;
    /**
     * Non-null while NetworkCheckTask is scheduled; dispatch starts it on CONNECTED only when null
     * and clears it on DISCONNECTED and in onDestroy.
     */
    public Timer networkCheckTimer = null;
    /**
     * Consecutive checks in which the audio receive counter did not grow; reset to 0 whenever the
     * counter grows and whenever the timer is started.
     */
    public int noPacketCount = 0;
    /**
     * Counter value seen at the previous check, reset to 0 when the timer starts so the first
     * reading is compared against zero.
     */
    public long lastArxCount = 0;

    /**
     * Thread from the last startPrepareLogThread; a live one makes later prepareSystemLog requests
     * return without starting another.
     */
    public Thread prepareLogThread = null;

    /**
     * Core count from sysfs; set in onCreate before getMaxCpuFreq runs, because getMaxCpuFreq uses
     * it to choose the last core's frequency file.
     */
    public int cpuCount;

    /**
     * Drops the call when no new audio packets were counted for noPacketLimit checks.
     */
    class NetworkCheckTask extends TimerTask {

        /**
         * Runs every 10 s from the CONNECTED state. The first run comes at once, while
         * lastArxCount is still 0, so a counter of 0 at that point already counts as one stale
         * check.
         */
        @Override
        public void run() {
            // The reply is expected to be JSON with an ArxCnt field. Once sdk is null, the empty
            // string fails to parse, and the JSONException below ends the run without touching the
            // counters.
            String result  = sendSdkMessage("getArxCnt", null);
            try {
                JSONObject  obj = new JSONObject(result);
                int cnt =obj.getInt("ArxCnt");
                // A counter that stayed the same or went down is treated as no new packets; any
                // growth clears the streak below.
                if(cnt <= lastArxCount)
                {
                    Log.d(TAG, "no packet received, current received "+ lastArxCount + ",this time cnt "
                            + cnt);
                    noPacketCount++;
                }else
                {
                    noPacketCount = 0;
                }
                // Stored after the comparison so the next run measures against this reading.
                lastArxCount = cnt;

                // With noPacketLimit 6 and a 10 s period, six stale checks in a row (60 s) send
                // dropCall. The streak is not reset here, so each further stale check sends
                // dropCall again until the counter grows or the timer is restarted.
                if(noPacketCount>=noPacketLimit)
                {
                    Log.d(TAG, "more than one minute no audio packets received");
                    sendSdkMessage("dropCall", null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Samples temperatureReading every 30 s into a six-entry window and, once the window is full,
     * compares the average against temperatureThreshold. On the warning threshold it reports and
     * re-arms at the critical one; on the critical one it reports and stops.
     */
    class TemperatureMonitorTask extends TimerTask {

        @Override
        public void run() {
            // Sum of the window as an int, divided as a float below so fractional averages such as
            // 43.5 survive.
            int avgTemp = 0;
            // Dropping the oldest sample before adding keeps the window at six, the last three
            // minutes of 30 s samples.
            if(temperatureHistory.size() >= 6)
            {
                temperatureHistory.remove(0);
            }
            temperatureHistory.add(temperatureReading);
            for(int i = 0; i < temperatureHistory.size(); i++)
                avgTemp += temperatureHistory.get(i);
            float avg = ((float) avgTemp) / temperatureHistory.size();
            Log.i(TAG, "TemperatureMonitorTask avg temp " + avg + " record size " + temperatureHistory.size());
            // Both conditions are needed: a full window and an average strictly above the
            // threshold. For example, with samples 44, 44, 44, 43, 43 and 44, the sum is 262 and
            // the average 43.67, which is above 43.0, so the level-1 report fires.
            if(avg > temperatureThreshold && temperatureHistory.size()>=6){
                 handleBatteryOverHeat(temperatureThreshold);
                if(temperatureThreshold == TEMP_THRESHOLD_WARN)
                {
                    Log.i(TAG, "start temp threshold 2 momitor");
                    // Cancelling first is required, because startTemperatureMonitor returns at
                    // once while temperatureTimer is non-null. Cancelling a Timer from inside its
                    // own task lets this run finish; the new timer waits five minutes before
                    // sampling again against 47.0.
                    cancelTemperatureMonitor();
                    startTemperatureMonitor(1000*60*5, TEMP_THRESHOLD_CRITICAL);
                }else{
                    Log.i(TAG, "stop temp momitor");
                    // After the critical report nothing re-arms the monitor; only the next
                    // CONNECTED state of a new call (longCallStarted false again) starts it.
                    cancelTemperatureMonitor();
                }
            }
        }
    }

    /**
     * CopyOnWriteArrayList created in onCreate, so dispatchMessage can iterate a snapshot while a
     * RemoteException handler or another thread removes entries.
     */
    public List<Messenger> listeners;

    /**
     * Shared status parcel: call, registration and provisioning states are set on it field by
     * field, while onAppStatusNetworkChanged replaces the whole object.
     */
    public AppStatus appStatus;

    /**
     * Sent as its ordinal in every CONTENT_STATE_CHANGE, and reset to no_content when a call
     * disconnects.
     */
    public Consts.LocalContentType localContentType = Consts.LocalContentType.no_content;
    /**
     * Number of consecutive stale NetworkCheckTask runs before dropCall is sent; at the 10 s
     * period, 6 means 60 s.
     */
    public int noPacketLimit = 6;
    /**
     * Blocks launchCallWithoutSdk while true; cleared on both CONNECTED and DISCONNECTED.
     */
    public boolean callPlaced;
    /**
     * Call request stored by launchCallWithoutSdk and sent by placePendingCall; it is not cleared
     * after sending.
     */
    public MakeCallParam pendingCallParam;

    /**
     * Returns the binder of the handler's Messenger.
     *
     * @return IBinder
     */
    @Override
    public IBinder onBind(final Intent intent) {
        // Bound clients talk to RpmAppHandler through this Messenger; Android calls onCreate,
        // which builds the handler, before any onBind.
        return handler.getMessenger().getBinder();
    }

    /**
     * Copies the assets, starts the sdk and registers the battery receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG,"onCreate enter");
        // Each asset is copied again on every onCreate, overwriting the earlier copy of the same
        // name in the app's files directory; a failed copy is only printed and startup goes on.
        final File filesDir = this.getFilesDir();
        copyAssetToFile("videomute_720_Oculus_nv12.yuv", filesDir);
        copyAssetToFile("videomute_640_480_Oculus_nv12.yuv", filesDir);
        copyAssetToFile("videomute_352_288_Oculus_nv12.yuv", filesDir);
        copyAssetToFile("SMPTE_Colorbars_1920X1080.jpg", filesDir);
        copyAssetToFile("videomute_1080p_Oculus_420.264", filesDir);
        copyAssetToFile("videomute_720p_Oculus_420.264", filesDir);
        copyAssetToFile("videomute_640_480_Oculus_420.264", filesDir);
        copyAssetToFile("videomute_352_288_Oculus_420.264", filesDir);

        copyAssetToFile("video_mute_1920x1080.h264", filesDir);
        copyAssetToFile("video_mute_1280x720.h264", filesDir);
        copyAssetToFile("video_mute_960x540.h264", filesDir);
        copyAssetToFile("video_mute_640x360.h264", filesDir);
        copyAssetToFile("video_mute_320x180.h264", filesDir);

        copyAssetToFile("timezone_chinese", filesDir);
        copyAssetToFile("timezone_english", filesDir);

        // Built before the SDK starts so onCallStateChanged and the other state callbacks have an
        // object to update.
        appStatus = new AppStatus();
        listeners = new CopyOnWriteArrayList<Messenger>();

        // The wrapper receives this service as its SdkMessageObserver, which is how the SDK's
        // callbacks reach dispatch.
        sdk = new SdkJniWrapImpl(this);
        HashMap<String, Object> sdkstartJsonParams = new HashMap<String, Object>(1);
        // Level 2 is the default and survives only in three cases: the brand branch with a number
        // of at least 980, the two-letter hardware branch with a number of at least 6885, or at
        // least 8 cores with a top frequency of at least 2500000.
        int cpulevel = 2;
        int nCpuCore;
        int nMacCpuFreq;

        // Set before getMaxCpuFreq because that method reads cpuCount to decide whether to read a
        // second core's frequency.
        this.cpuCount = getCpuCoreCount();
        nMacCpuFreq = getMaxCpuFreq();
        nCpuCore = getCpuCoreCount();
        Log.d(TAG, "CPU: getCpuLevel(): nCpuCore = " + nCpuCore + ", nMacCpuFreq = " + nMacCpuFreq);

        String szBrand = Build.BRAND;
        Log.d("build", "BRAND: " + Build.BRAND);
        String szHardware = Build.HARDWARE;
        Log.d("build", "HARDWARE: " + Build.HARDWARE);

        // Brand branch: the first five characters of Build.HARDWARE are the prefix and the rest
        // the number. For example, the five-letter prefix followed by 990 parses 990, and 990 >=
        // 980 gives level 2; any other prefix gives level 3.
        if (!szBrand.isEmpty() && szBrand.equals("HUAWEI") && szHardware.length() >= 8) {
            String szHardwareBrand = szHardware.substring(0,5);
            Log.d("build", "hardwareBrand: " + szHardwareBrand);
            String szHardwareNum = szHardware.substring(5,szHardware.length());
            Log.d("build", "hardwareNum: " + szHardwareNum);

            if (szHardwareBrand.equals("kirin")) {
                // The suffix must be all digits; otherwise Integer.parseInt throws
                // NumberFormatException out of onCreate.
                int nHardwareNum = Integer.parseInt(szHardwareNum);
                Log.d("build", "nHardwareNum: " + nHardwareNum);

                if(nHardwareNum>=980) {
                    cpulevel = 2;
                } else {
                    cpulevel = 3;
                }
            }else {
                cpulevel = 3;
            }

            Log.d(TAG, "HARDWARE Kirin CPU: getCpuLevel(): iCpuLevel: " + cpulevel);
        } else if (!szHardware.isEmpty() && szHardware.length() >= 6 && szHardware.substring(0,2).equals("mt")) {
            // Two-letter hardware branch: the characters after the prefix are parsed as a number.
            // For example, a suffix of 6765 is below 6885 and gives level 3, while 6885 or higher
            // keeps level 2; a non-numeric suffix throws from parseInt.
            String szHardwareBrand = szHardware.substring(0,2);
            Log.d("build", "hardwareBrand: " + szHardwareBrand);
            String szHardwareNum = szHardware.substring(2, szHardware.length());
            Log.d("build", "hardwareNum: " + szHardwareNum);

            if (szHardwareBrand.equals("mt")) {
                int nHardwareNum = Integer.parseInt(szHardwareNum);
                Log.d("build", "nHardwareNum: " + nHardwareNum);

                if(nHardwareNum >= 6885) {
                    cpulevel = 2;
                } else {
                    cpulevel = 3;
                }
            }else {
                cpulevel = 3;
            }

            Log.d(TAG, "Media Tek. Inc CPU: getCpuLevel(): iCpuLevel: " + cpulevel);
        } else if (nCpuCore >= 8) {
            // cpuinfo_max_freq is in kHz, so 2500000 is 2.5 GHz. Eight or more cores below that
            // give level 3; at or above it the default level 2 stays.
            if(nMacCpuFreq < 2500000) {
                cpulevel = 3;
            }

            Log.d(TAG, "Other CPU: [" + "freq >= 2.5G, then cpulevel 2, use 720p; else level 3, 540p] getCpuLevel(): iCpuLevel: " + cpulevel + ", nCpuCore = " + nCpuCore + ", nMacCpuFreq = " + nMacCpuFreq);
        } else {
            // Fewer than 8 cores outside the two hardware branches always gives level 3, whatever
            // the frequency.
            cpulevel = 3;

            Log.d(TAG, "Other CPU: getCpuLevel(): iCpuLevel: 3, nCpuCore = " + nCpuCore + ", nMacCpuFreq = " + nMacCpuFreq);
        }

        // The chosen level is the only start parameter, serialized as a one-entry JSON object such
        // as {"cpuLevel":3}.
        sdkstartJsonParams.put("cpuLevel", cpulevel);
        String jsonString = JsonUtil.toJson(sdkstartJsonParams);
        // The thread lives for the service's lifetime; onDestroy ends it with quitSafely on its
        // looper.
        final HandlerThread thread = new HandlerThread("RpmService");
        thread.start();

        // The handler must exist before startSdk, because the existing comment below notes that
        // events may arrive at once and dispatch posts to this handler.
        this.handler = new RpmAppHandler(thread, this);
        preferences = UiPrefs.getInstance(this);
        // NtpService hands the engine's settings to the device's settings service bound here; on a
        // device without one they go nowhere.
        Intent settingsIntent = new Intent("rpm.thunder.INtpAidlInterface");
        ResolveInfo settingsService = getPackageManager().resolveService(settingsIntent, 0);
        // resolveService returns null when no service answers the action, and then nothing is
        // bound.
        if (settingsService != null) {
            settingsIntent.setPackage(settingsService.serviceInfo.packageName);
            getApplicationContext().bindService(settingsIntent, NtpService.getInstance().connection,
                    Context.BIND_AUTO_CREATE);
        }
        // Started once the handler and preferences exist: the engine's events may come at once.
        sdk.startSdk(jsonString);
        Log.i(TAG, "sdk started!");
        // Runs after startSdk because isHardwareEnabled asks the SDK for its settings to pick
        // between the two caps files.
        updateCapsConfig();
        // Every start begins logged out in SvcSettings; only a later token result or authorization
        // status with code 200 sets it back to true.
        setLoginUser(false);

        Log.d(TAG,"registerBatteryStateReceiver enter");
        // Listens only for battery-change broadcasts; onDestroy unregisters the same receiver
        // object.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        this.registerReceiver(batteryReceiver, intentFilter);
        Log.d(TAG,"registerBatteryStateReceiver exit");
        Log.d(TAG,"onCreate exit");
    }

    /**
     * Stops the call's timers, the sdk and the handler's thread, and unregisters the battery
     * receiver.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy enter");
        // The timers are stopped before the SDK so neither Timer thread sends to an SDK being torn
        // down; any task already running gets an empty reply from sendSdkMessage once sdk is null.
        cancelTemperatureMonitor();
        if (networkCheckTimer != null) {
            networkCheckTimer.cancel();
            networkCheckTimer = null;
        }
        // After stopSdk, sdk is cleared so every later sendSdkMessage returns an empty string
        // instead of calling the native layer.
        sdk.stopSdk("");
        sdk = null;
        unregisterReceiver(this.batteryReceiver);
        // quitSafely lets messages already due on the handler's queue run before the thread ends.
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * Loads resources and settings from files (Caps config and such).
     */
    public void updateCapsConfig() {
        // isHardwareEnabled asks the SDK each time it is called, so this method queries it twice.
        Log.d(TAG, "SdkSettings.ENABLE_HARDWARE is "  + (isHardwareEnabled() ? "true" : "false"));
        // The hardware flag chooses between the caps_hw_config and caps_sw_config assets.
        String capsFileName = isHardwareEnabled() ? "caps_hw_config" : "caps_sw_config";
        String str = readAssetText(capsFileName);
        sdk.send("setCapsConfig", str);
    }


    public String readAssetText(String file)
    {
        String str = null;
        // Lines are joined without separators, so a multi-line asset arrives as one string. If the
        // asset cannot be opened or read, the result is null and that null is what
        // updateCapsConfig sends to the SDK.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(file)))) {
            StringBuilder sb= new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line =  reader.readLine();
            }
            str = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * Sends a message to the SDK.
     *
     * @param message the function name
     * @param param the data to send in JSON format
     * @return String
     */
    public String sendSdkMessage(String message, String param) {
        // Returns the SDK's reply or, after onDestroy, an empty string; callers that parse the
        // reply must handle that empty value.
        if (sdk != null) {
            return sdk.send(message, param);
        }

        return "";
    }

    /**
     * SDK callback entry: maps each callback name to a state update or a Message for the
     * listeners. It returns an empty string while sdkStopped is set and "success" otherwise,
     * including for unknown names.
     */
    @Override
    public String dispatch(String func, String args) {
        Map<String, String> map = null;
        Log.d(TAG,"onSdkMessage enter");
        // Once an EEPROM read error has been reported, every later callback is dropped here,
        // including call state changes.
        if(sdkStopped) {
            return "";
        }

        switch (func) {
            case "onCallStateChanged":
                Log.i(TAG, "onCallStateChange json = " + args);

                // getData creates the Message's Bundle when it has none, so the Parcelable put
                // into it below travels without a setData call.
                Message callStateChangeMessage = Message.obtain();
                callStateChangeMessage.what = SDKMsg.CALL_STATE_CHANGE;
                Bundle bundle = callStateChangeMessage.getData();
                // appStatus is updated before the listeners are told, so an APP_STATUS_CHANGE sent
                // later carries this call status.
                CallStatus callStatus = JsonUtil.fromJson(args, CallStatus.class);
                appStatus.setCallStatus(callStatus);
                bundle.putParcelable(SDKMsg.Keys.EXTRA_DATA, callStatus);

                dispatchMessage(callStateChangeMessage);

                // On disconnect the out-of-call broadcast goes out, the call flags and content
                // type are reset and the temperature monitor stops; the network timer is stopped
                // further down.
                if (callStatus.getCallState() == CallState.CALL_STATE_DISCONNECTED) {
                    Intent outOfCallIntent = new Intent("rpm.thunder.app.OUT_OF_CALL");
                    sendBroadcast(outOfCallIntent);
                    callPlaced = false;
                    localContentType = Consts.LocalContentType.no_content;

                    cancelTemperatureMonitor();
                    longCallStarted = false;
                }
                else if(callStatus.getCallState() == CallState.CALL_STATE_CONNECTED){
                    // The temperature monitor starts once per call, at the warning threshold and
                    // with a five-minute delay before its first sample.
                    if(!longCallStarted) {
                        startTemperatureMonitor(1000 * 60 * 5, TEMP_THRESHOLD_WARN);
                        longCallStarted = true;
                    }
                    callPlaced = false;
                }

                // The network check starts on the first CONNECTED state of a call and stays
                // running through later CONNECTED reports, since networkCheckTimer is then
                // non-null.
                if(callStatus.getCallState() == CallState.CALL_STATE_CONNECTED && networkCheckTimer == null) {
                    if (networkCheckTimer != null) {
                        Log.i(TAG, "network check already started, just return");
                        break;
                    }
                    Log.d(TAG, "startNetWorkStatusTimer");
                    noPacketCount = 0;
                    lastArxCount = 0;
                    //per 10 secs
                    Log.i(TAG, "network check timer started ");
                    networkCheckTimer = new Timer("NetWorkCheckTimer");
                    // Period 10 s and no initial delay; with noPacketLimit 6 this is one minute of
                    // silence before dropCall.
                    networkCheckTimer.schedule(new NetworkCheckTask(), 0, 1000 * 10);
                }

                // cancel stops future runs, purge drops cancelled tasks from the queue, and the
                // null lets the next CONNECTED start a fresh timer with reset counters.
                if(callStatus.getCallState() == CallState.CALL_STATE_DISCONNECTED && networkCheckTimer!=null)
                {
                    Log.d(TAG, "stopNetWorkStatusTimer");
                    if(networkCheckTimer != null) {
                        networkCheckTimer.cancel();
                        networkCheckTimer.purge();
                        networkCheckTimer = null;
                    }
                }


                break;

            // These callback names are accepted and ignored on purpose, so they return "success"
            // without the default branch's warning.
            case "onIncommingCall":
                break;
            case "onContentStateChanged":
                handleContentStatus(args);
                break;
            case "onRecentCallQueryRet":
                handleRecentCallQuery(args);
                break;
            case "onQueryDirDone":
                handleQueryDirDone(args);
                break;
            case "onLayoutChanged":
                handleLayoutChanged(args);
                break;
            case "onSvcLayoutChanged":
                handleSvcLayoutChanged(args);
                break;
            case "onMakeCall":
                handleMakeCall(args);
                // Blocks the SDK's calling thread for 200 ms after the make-call info has been
                // dispatched.
                SystemClock.sleep(200);
                break;
            case "onAppStatusNetworkChanged":
                handleAppStatusChanged(args);
                break;
            case "onDisplayNameChanged":
                handleDisplayNameChanged(args);
                break;
            case "onCalendarSettingsChanged":
                break;
            case "onAppSettingsChanged":
                break;
            case "onLocalContentConnected":
                SystemClock.sleep(200);
                break;
            case "onLocalContentDisconnected":
                break;
            case "onFeccRequestReceived":
                break;
            case "onFECCStateChanged":
                break;
            case "onDevMuteChanged":
                handleDevMuteChanged(args);
                break;
            case "onAudioOnlyFlag":
                handleAudioOnlyFlag(args);
                break;
            case "onEepromReadErrorNotify":
                handleEepromReadError();
                break;
           case "onUrMutedDetected":
                handleUrMutedDetected();
                break;


            case "onSoftwareUpdateNotify":
                Log.i(TAG,"upgrade debug. FUNCTION_NOTIFY_SOFTWARE_UPDATE. json: "+args);
                break;
            case "setSleepTimeout":
                handleSetSleepTimeout(args);
                break;

            case "onRegStateChanged":
                // The registration state string must name a RegState constant exactly; valueOf
                // throws IllegalArgumentException on any other value and NullPointerException when
                // the key is missing.
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    // The new state is stored on appStatus first, then the whole appStatus parcel
                    // goes out as REG_STATE_CHANGE.
                    RegState state = RegState.valueOf(map.get("regState"));
                    appStatus.setRegStatus(state);
                    sendStatusMessage(SDKMsg.REG_STATE_CHANGE);
                } else {
                    Log.w(TAG, "Can NOT call onAudioStreamRemoved, reason: args is null!");
                }

                break;
            case "onProvisionStateChanged":

                Message msg = Message.obtain();
                msg.what = SDKMsg.RROVISION_STATE_CHANGED;
                bundle = new Bundle();
                ProvisionInfo provInfo = JsonUtil.fromJson(args, ProvisionInfo.class);
                bundle.putParcelable(SDKMsg.Keys.EXTRA_DATA, provInfo);
                ProvisionState provState = provInfo.getProvState();
                appStatus.setProvState(provState);
                msg.setData(bundle);
                dispatchMessage(msg);

                // Any provisioning state other than idle also asks this service's handler to run
                // SET_CONFIG, after the listeners have received the new provisioning info.
                if(provState != ProvisionState.PROVISION_STATE_IDLE) {
                    handler.sendEmptyMessage(SDKMsg.SET_CONFIG);
                }
                break;
            case "onLoginStatus":
                Log.d(TAG, "onSdkMessage ISdkJniWrap.FUNCTION_ON_LOGIN_STATUS");
                Log.w(TAG, "enter onLoginStatus in rpm service");
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
                if (map != null) {
                    // Boolean.parseBoolean gives true only for "true" in any case; a missing or
                    // other value reports false.
                    Boolean bLogin = Boolean.parseBoolean(map.get("status"));
                    Log.i(TAG, String.format("onLoginStatus, bLogin: "+bLogin));
                    msg = Message.obtain();
                    msg.what = SDKMsg.ON_LOGIN_STATUS;
                    bundle = new Bundle();
                    bundle.putBoolean("status",bLogin);
                    msg.setData(bundle);
                    dispatchMessage(msg);
                } else {
                    Log.w(TAG, "Can NOT call onLoginStatus, reason: args is null!");
                }
                break;



             case "onMsgOverlayNotify":
                 handleMsgOverlay(args);
                 break;


            case "onEncryptStateReport":
                handleEncryptStateReport(args);
                break;

            case "onVideoStreamRequested":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    String sourceID = map.get("sourceId");
                    // All five numeric fields must be present and well-formed; Integer.parseInt
                    // and Float.parseFloat throw on a missing or bad value and abort the whole
                    // dispatch call.
                    int width = Integer.parseInt(map.get("width"));
                    int height = Integer.parseInt(map.get("height"));
                    float frameRate = Float.parseFloat(map.get("framerate"));
                    int videoBitRate = Integer.parseInt(map.get("bitrate"));
                    Boolean highProfile = Boolean.parseBoolean(map.get("profile"));

                    Log.i(TAG, String.format("onVideoStreamRequested, sourceId: %s, width: %d, height: %d, framerate: %f, bitrate: %d, isHighProfile: %s",
                            sourceID, width, height, frameRate, videoBitRate, highProfile));
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    bundle.putInt("width", width);
                    bundle.putInt("height", height);
                    bundle.putFloat("framerate", frameRate);
                    bundle.putInt("bitrate", videoBitRate);
                    bundle.putBoolean("profile", highProfile);

                    msg = Message.obtain();
                    msg.what = SDKMsg.VIDEO_STREAM_REQUESTED;
                    msg.setData(bundle);
                    dispatchMessage(msg);
                } else {
                    Log.w(TAG, "Can NOT call onVideoStreamRequested, reason: args is null!");
                }
                break;
            case "onVideoStreamReleased":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    String sourceID = map.get("sourceId");

                    Log.i(TAG, String.format("onVideoStreamReleased, sourceId: %s", sourceID));
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    msg = Message.obtain();
                    msg.what = SDKMsg.VIDEO_STREAM_RELEASED;
                    msg.setData(bundle);
                    dispatchMessage(msg);
                } else {
                    Log.w(TAG, "Can NOT call onVideoStreamReleased, reason: args is null!");
                }
                break;

            case "onVideoStreamRemoved":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    String sourceID = map.get("sourceId");

                    Log.i(TAG, String.format("onVideoStreamRemoved, sourceId: %s", sourceID));
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    msg = Message.obtain();
                    msg.what = SDKMsg.VIDEO_STREAM_REMOVED;
                    msg.setData(bundle);
                    dispatchMessage(msg);
                } else {
                    Log.w(TAG, "Can NOT call onVideoStreamRemoved, reason: args is null!");
                }
                break;
            case "onRequestKeyFrame":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    // The three identifiers are forwarded as ints, so each must fit an int; an
                    // ssrc above 2147483647 makes parseInt throw.
                    int callId = Integer.parseInt(map.get("callId"));
                    int portId = Integer.parseInt(map.get("portId"));
                    int ssrc = Integer.parseInt(map.get("ssrc"));

                    Log.i(TAG,String.format("onRequestKeyFrame, callId: %d, portId: %d, ssrc: %d", callId, portId, ssrc));
                    bundle = new Bundle();
                    bundle.putInt("callId",callId);
                    bundle.putInt("portId",portId);
                    bundle.putInt("ssrc",ssrc);
                    msg = Message.obtain();
                    msg.what = SDKMsg.VIDEO_REQUEST_KEY_FRAME;
                    msg.setData(bundle);
                    dispatchMessage(msg);

                } else {
                    Log.w(TAG, "Can NOT call onRequestKeyFrame, reason: args is null!");
                }

                break;
            case "onUpdateBitRate":

                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    int videoBitRate = Integer.parseInt(map.get("bitrate"));
                    int layerid = Integer.parseInt(map.get("layerId"));

                    Log.i(TAG,String.format("onUpdateBitRate, bitRate: %d, layerId: %d", videoBitRate, layerid));
                    bundle = new Bundle();
                    bundle.putInt("bitrate",videoBitRate);
                    bundle.putInt("layerId",layerid);
                    msg = Message.obtain();
                    msg.what = SDKMsg.VIDEO_UPDATE_BIT_RATE;
                    msg.setData(bundle);
                    dispatchMessage(msg);
                } else {
                    Log.w(TAG, "Can NOT call onUpdateBitRate, reason: args is null!");
                }
                break;
            case "onVideoStreamReceived":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    String sourceID = map.get("sourceId");
                    int width = Integer.parseInt(map.get("width"));
                    int height = Integer.parseInt(map.get("height"));

                    Log.i(TAG,String.format("onVideoStreamReceived, sourceId: %s, width: %d, height: %d", sourceID, width, height));
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    bundle.putInt("width", width);
                    bundle.putInt("height", height);
                    msg = Message.obtain();
                    msg.what = SDKMsg.VIDEO_STREAM_RECEIVED;
                    msg.setData(bundle);
                    dispatchMessage(msg);

                }else {
                    Log.w(TAG, "Can NOT call onVideoStreamReceived, reason: args is null!");
                }
                break;

            // Held and resume events carry no data, only the what code.
            case "onVideoStreamHeld":
                msg = Message.obtain();
                msg.what = SDKMsg.VIDEO_STREAM_HELD;
                dispatchMessage(msg);
                break;
            case "onVideoStreamResume":
                msg = Message.obtain();
                msg.what = SDKMsg.VIDEO_STREAM_RESUME;
                dispatchMessage(msg);
                break;

            case "onVideoMuteFinished":
                Log.w(TAG, "enter onVideoMuteFinished in rpm service");
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    // A missing bMute reads as false, which listeners receive as an unmute.
                    Boolean bMute = Boolean.parseBoolean(map.get("bMute"));

                    Log.i(TAG, String.format("onVideoMuteFinished, bMute: %b", bMute));
                    msg = Message.obtain();
                    msg.what = SDKMsg.VIDEO_MUTE_FINISHED;
                    bundle = new Bundle();
                    bundle.putBoolean("bMute",bMute);
                    msg.setData(bundle);
                    dispatchMessage(msg);

                } else {
                    Log.w(TAG, "Can NOT call onVideoMuteFinished, reason: args is null!");
                }
                break;

            case "onMuteLocked":
                Log.w(TAG, "enter onMuteLocked in rpm service");
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    // Each of the three flags defaults to false when missing, for the same
                    // parseBoolean reason.
                    Boolean bAudioMuted = Boolean.parseBoolean(map.get("audioMuted"));
                    Log.i(TAG, String.format("onMuteLocked, bAudioMuted: %b", bAudioMuted));

                    Boolean bAllowSelfUnmute = Boolean.parseBoolean(map.get("allowSelfUnmute"));
                    Log.i(TAG, String.format("onMuteLocked, bAllowSelfUnmute: %b", bAllowSelfUnmute));

                    Boolean bVideoMuted = Boolean.parseBoolean(map.get("videoMuted"));
                    Log.i(TAG, String.format("onMuteLocked, bVideoMuted: %b", bVideoMuted));

                    msg = Message.obtain();
                    msg.what = SDKMsg.ON_MUTE_LOCKED;
                    bundle = new Bundle();
                    bundle.putBoolean("audioMuted", bAudioMuted);
                    bundle.putBoolean("videoMuted", bVideoMuted);
                    bundle.putBoolean("allowSelfUnmute", bAllowSelfUnmute);
                    msg.setData(bundle);
                    dispatchMessage(msg);

                } else {
                    Log.w(TAG, "Can NOT call onMuteLocked, reason: args is null!");
                }
                break;

            case "onAudioStreamHeld":
                msg = Message.obtain();
                msg.what = SDKMsg.AUDIO_STREAM_HELD;
                dispatchMessage(msg);
                break;
            case "onAudioStreamResume":
                msg = Message.obtain();
                msg.what = SDKMsg.AUDIO_STREAM_RESUME;
                dispatchMessage(msg);
                break;
            case "onAudioStreamRequested":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
                if (map != null) {
                    String sourceID = map.get("sourceId");

                    Log.i(TAG,String.format("onAudioStreamRequested, sourceId: %s", sourceID));
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    msg = Message.obtain();
                    msg.what = SDKMsg.AUDIO_STREAM_REQUESTED;
                    msg.setData(bundle);
                    dispatchMessage(msg);

                } else {
                    Log.w(TAG, "Can NOT call onAudioStreamRequested, reason: args is null!");
                }
                break;

            case "onAudioStreamReleased":

                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
                if (map != null) {
                    String sourceID = map.get("sourceId");

                    Log.i(TAG,String.format("onAudioStreamReleased, sourceId: %s", sourceID));
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    msg = Message.obtain();
                    msg.what = SDKMsg.AUDIO_STREAM_RELEASED;
                    msg.setData(bundle);
                    dispatchMessage(msg);
                } else {
                    Log.w(TAG, "Can NOT call onAudioStreamReleased, reason: args is null!");
                }
                break;

            case "onAudioStreamReceived":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    String sourceID = map.get("sourceId");

                    Log.i(TAG,String.format("onAudioStreamReceived, sourceId: %s", sourceID));
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    msg = Message.obtain();
                    msg.what = SDKMsg.AUDIO_STREAM_RECEIVED;
                    msg.setData(bundle);
                    dispatchMessage(msg);
                } else {
                    Log.w(TAG, "Can NOT call onAudioStreamReceived, reason: args is null!");
                }
                break;

            case "onAudioStreamRemoved":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
                if (map != null) {
                    String sourceID = map.get("sourceId");

                    Log.i(TAG,String.format("onAudioStreamRemoved, sourceId: %s", sourceID));
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    msg = Message.obtain();
                    msg.what = SDKMsg.AUDIO_STREAM_REMOVED;
                    msg.setData(bundle);
                    dispatchMessage(msg);
                } else {
                    Log.w(TAG, "Can NOT call onAudioStreamRemoved, reason: args is null!");
                }

                break;

             // Unlike the other stream callbacks, the four loopback cases send nothing and log
             // nothing when the args do not parse.
             case "onLoopbackAudioReceived":
                map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                if (map != null) {
                    String sourceID = map.get("sourceId");
                    bundle = new Bundle();
                    bundle.putString("sourceId", sourceID);
                    msg = Message.obtain();
                    msg.what = SDKMsg.LOOPBACK_AUDIO_RECEIVED;
                    msg.setData(bundle);
                    dispatchMessage(msg);
                }
                break;
             case "onLoopbackAudioRemoved":
                 map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                 if (map != null) {
                     String sourceID = map.get("sourceId");
                     bundle = new Bundle();
                     bundle.putString("sourceId", sourceID);
                     msg = Message.obtain();
                     msg.what = SDKMsg.LOOPBACK_AUDIO_REMOVED;
                     msg.setData(bundle);
                     dispatchMessage(msg);
                 }
                 break;
             case "onLoopbackAudioRequested":
                 map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                 if (map != null) {
                     String sourceID = map.get("sourceId");
                     bundle = new Bundle();
                     bundle.putString("sourceId", sourceID);
                     msg = Message.obtain();
                     msg.what = SDKMsg.LOOPBACK_AUDIO_REQUESTED;
                     msg.setData(bundle);
                     dispatchMessage(msg);
                 }
                 break;
             case "onLoopbackAudioReleased":
                 map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

                 if (map != null) {
                     String sourceID = map.get("sourceId");
                     bundle = new Bundle();
                     bundle.putString("sourceId", sourceID);
                     msg = Message.obtain();
                     msg.what = SDKMsg.LOOPBACK_AUDIO_RELEASED;
                     msg.setData(bundle);
                     dispatchMessage(msg);
                 }
				 break;
            case "onHDMICapabilityChanged":
                break;
            case "onPasscodeRequest":
                handlePasscodeRequest();
                break;
            case "onPasscodeRejected":
                handlePasscodeRejected(args);
                break;
            case "onVerifyUserStatus":
                handleVerifyUserStatus(args);
                break;
            case "onUserTokenReceived":
                handleUserTokenReceived(args);
                break;
            case "onUserTokenAuthorizationStatus":
                handleUserTokenAuthorizationStatus(args);
                break;
            case "onModifyPasswordResult":
                handleModifyPasswordResult(args);
                break;
            case "onSvcAudioOnlyReceived":
                handleSvcAudioOnlyReceived(args);
                break;
            case "onSvcAudioOnlyRemoved":
                handleSvcAudioOnlyRemoved(args);
                break;
            case "onDialInCallStatus":
                handleDialInCallStatus(args);
                break;
            case "onVideoStreamFrozen":
                handleVideoStreamFrozen(args);
                break;
            case "onNetworkSettingsNotify":
                handleNetworkSettings(args);
                break;
            case "prepareSystemLog":
                startPrepareLogThread();
                break;
            case "onVolumeChanged":
                handleVolumeChanged(args);
                break;
            case "onDevSpeakChanged":
                handleDevSpeakChanged(args);
                break;
            case "setTimeZone":
                handleSetTimeZone(args);
                break;
            case "onUpdateTimeZone":
                handleUpdateTimeZone();
                break;
            case "setTimeSync":
                handleSetTimeSync(args);
                break;
            case "setTime":
                handleSetDateTime(args);
                break;
            case "setNtpServer":
                handleSetNtpServer(args);
                break;
            case "setLanguage":
                handleSetLanguage(args);
                break;
            case "onMakeCallFromRest":
                handleMakeCallFromRest(args);
                break;
            case "onSystemRebootNotify":
                sendShutdownStatus();
                break;
            case "onSystemErrorNotify":
                handleSystemError(args);
                break;
            case "onTempertureCheckNotify":
                handleTemperatureCheck(args);
                break;
            case "onHideLocalView":
                handleHideLocalView(args);
                break;
            case "onQueryRemoteDirDone":
                handleQueryRemoteDirDone(args);
                break;
            case "onQueryRemoteLdapDirDone":
                handleQueryRemoteLdapDirDone(args);
                break;
            case "onSetCustomBackground":
                handleSetCustomBackground(args);
                break;
            case "onSetTime":
                handleSetTimeFormat(args);
                break;
            case "onParticipantsNumReport":
                handleParticipantsNumReport(args);
                break;
            case "onReceiveWaterMarkNotify":
                handleWaterMark(args);
                break;
            case "onReceiveParticipantMuteStateNotify":
                handleRosterList(args);
                break;

            // Unknown callback names are only logged and still return "success" below.
            default:
                Log.w(TAG, "Ignored sdk message: " + func);
        }

        // The same return value goes back for every handled or unknown name; only the sdkStopped
        // path returns something else.
        return "success";
    }

    /**
     * Only logs; no message reaches the listeners for this callback or the matching removal.
     */
    public final void handleSvcAudioOnlyReceived(String args) {
        Log.w(TAG, "enter onSvcAudioOnlyReceived in rpm service");
    }

    public final void handleSvcAudioOnlyRemoved(String args) {
        Log.w(TAG, "enter onSvcAudioOnlyRemoved in rpm service");
    }

    /**
     * Iterates the CopyOnWriteArrayList's snapshot, so removing a dead listener inside the loop
     * neither skips entries nor throws.
     */
    public void dispatchMessage(Message msg) {
        for (Iterator<Messenger> iterator = listeners.iterator(); iterator.hasNext();) {
            Messenger messenger = iterator.next();
            // Message.obtain(msg) copies what, arg1, arg2, obj and the data Bundle, so each
            // listener gets its own Message and the template can be reused for the next one.
            Message copy = Message.obtain(msg);

            try {
                messenger.send(copy);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
                // A RemoteException means the receiving side is gone, so that Messenger gets no
                // further messages; the remaining listeners are still served.
                listeners.remove(messenger); // remove listener -> dead process
            }

        }
    }

    /**
     * A null parse result only logs a warning; nothing is sent.
     */
    public final void handleLayoutChanged(String args) {
        LayoutChangeEvent changeEvent = (LayoutChangeEvent) JsonUtil.fromJson(args, LayoutChangeEvent.class);

        if (changeEvent != null) {
            Message msg = Message.obtain();
            msg.what = SDKMsg.LAYOUT_CHANGED;
            Bundle b = new Bundle();
            b.putParcelable(SDKMsg.Keys.EXTRA_DATA, changeEvent);
            msg.setData(b);
            dispatchMessage(msg);

        } else {
            Log.w(TAG, "Can NOT call onLayoutChanged, reason: args is null!");
        }
    }


    /**
     * Same pattern as handleLayoutChanged, carrying the SVC layout parcel under EXTRA_DATA.
     */
    public final void handleSvcLayoutChanged(String args) {
        Log.d(TAG, "onSvcLayoutChanged, json = " + args);
        SvcLayoutChangeEvent changeEvent = (SvcLayoutChangeEvent) JsonUtil.fromJson(args, SvcLayoutChangeEvent.class);

        if(changeEvent != null) {
            Message msg = Message.obtain();

            msg.what = SDKMsg.SVC_LAYOUT_CHANGED;
            Bundle b = new Bundle();

            b.putParcelable(SDKMsg.Keys.EXTRA_DATA, changeEvent);
            msg.setData(b);
            dispatchMessage(msg);
        } else {
            Log.w(TAG, "Can NOT call onSvcLayoutChanged, reason: args is null!");
        }
    }

    /**
     * The parsed ContentStatus goes in the Bundle and this service's own localContentType goes in
     * arg1, so receivers get both the SDK's and the service's view.
     */
    public final void handleContentStatus(String args) {
        Message msg = Message.obtain();
        msg.what = SDKMsg.CONTENT_STATE_CHANGE;
        // The local content type goes out as its ordinal in arg1, so reordering
        // Consts.LocalContentType changes what receivers decode.
        msg.arg1 = localContentType.ordinal();
        Bundle b = new Bundle();
        ContentStatus status = (ContentStatus) JsonUtil.fromJson(args, ContentStatus.class);

        b.putParcelable(SDKMsg.Keys.EXTRA_DATA, status);
        msg.setData(b);
        dispatchMessage(msg);
    }

    /**
     * Adds a Messenger to the listeners that receive every dispatched message.
     */
    public void addListener(final Messenger messenger) {
        // There is no duplicate check: the same Messenger added twice receives every message
        // twice, and removeListener removes only one occurrence.
        listeners.add(messenger);
        Log.i(TAG, String.format("new Lisetner added, listener size = %d", listeners.size()));
    }

    public void removeListener(final Messenger messenger) {
        listeners.remove(messenger);
    }

    /**
     * The parsed list goes out as is; a parse result of null is still sent under EXTRA_DATA.
     */
    public final void handleRecentCallQuery(String args) {
        Message msg = Message.obtain();
        msg.what = SDKMsg.QUERY_RECENT_CALL;

        Bundle b = new Bundle();
        RecentCallList recentCallList = (RecentCallList) JsonUtil.fromJson(args, RecentCallList.class);
        b.putParcelable(SDKMsg.Keys.EXTRA_DATA, recentCallList);
        msg.setData(b);
        dispatchMessage(msg);
    }

    /**
     * The flag travels as a boolean under EXTRA_DATA; a missing key reads as false, and args that
     * do not parse send nothing.
     */
    public final void handleAudioOnlyFlag(String args)
    {
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

        if (map != null) {
            Bundle data = new Bundle();
            data.putBoolean(SDKMsg.Keys.EXTRA_DATA, Boolean.parseBoolean(map.get("AudioOnlyFlag")));
            Message msg = Message.obtain();
            msg.what = SDKMsg.AUDIO_ONLY_CHANGED;
            msg.setData(data);
            dispatchMessage(msg);
        }
        return;
    }


    /**
     * The args carry a msg entry that is itself a JSON string, so it is parsed a second time with
     * JSONObject.
     */
    public final void handleWaterMark(String json) {
        Log.w(TAG, "onWaterMark" + json);
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.OBJECT_MAP_TYPE);
        // map is used without a null check here, unlike most handlers in this class.
        String para = map.get("msg");
        Log.w(TAG, "onWaterMark, para" + para);
        Bundle data = new Bundle();
        try {
            JSONObject obj = new JSONObject(para);
            if (obj != null) {
                // Fields are read in order, and any exception stops the filling: if style is
                // missing, the bundle still holds enableWatermark. The message is sent even when
                // the inner JSON fails to parse, then with an empty Bundle.
                data.putBoolean("enableWatermark", obj.getBoolean("enableWatermark"));
                data.putString("style", obj.getString("style"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = SDKMsg.WATER_MARK;
        msg.setData(data);
        dispatchMessage(msg);
        return;
    }


    /**
     * Same two-level parsing as handleWaterMark: the msg entry holds a JSON object whose fields
     * become Bundle entries in the order shown.
     */
    public final void handleMsgOverlay(String json) {
        Log.w(TAG, "onMsgOverLay" + json);
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.OBJECT_MAP_TYPE);
        String para = map.get("msg");
        Log.w(TAG, "onMsgOverLay, para" + para);
        Bundle data = new Bundle();
        try {
            JSONObject obj = new JSONObject(para);
            if (obj != null) {
                // A missing or wrongly typed field throws and leaves only the fields before it in
                // the Bundle; the MSG_OVERLAY message is still dispatched with that partial data.
                data.putBoolean("enabledMessageOverlay", obj.getBoolean("enabledMessageOverlay"));
                data.putString("content", obj.getString("content"));
                data.putString("font", obj.getString("font"));
                data.putInt("fontSize", obj.getInt("fontSize"));
                data.putString("color", obj.getString("color"));
                data.putInt("verticalPosition", obj.getInt("verticalPosition"));
                data.putInt("backgroundTransparency", obj.getInt("backgroundTransparency"));
                data.putInt("displayRepetition", obj.getInt("displayRepetition"));
                data.putString("displaySpeed", obj.getString("displaySpeed"));
                // type is the only optional field; when absent, the Bundle simply has no type key.
                if(obj.has("type")) {
                    data.putString("type", obj.getString("type"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = SDKMsg.MSG_OVERLAY;
        msg.setData(data);
        dispatchMessage(msg);
        return;
    }


    /**
     * The mute parameters travel in msg.obj rather than the data Bundle, so receivers must read
     * obj.
     */
    public final void handleDevMuteChanged(String args) {
        Message msg = Message.obtain();
        msg.what = SDKMsg.DEV_MUTE_CHANGED;
        DevMuteParam status = (DevMuteParam) JsonUtil.fromJson(args, DevMuteParam.class);
        msg.obj = status;
        dispatchMessage(msg);
    }

    /**
     * Only the encrypted flag is forwarded; anything other than "true" reads as false.
     */
    public final void handleEncryptStateReport(String json) {
        Log.w(TAG, "onEncryptStateReport" + json);
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);

        if (map != null)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("encrypted", Boolean.parseBoolean(map.get("encrypted")));
            Message msg = Message.obtain();
            msg.what = SDKMsg.ON_ENCRYPT_STATE_REPORT;
            msg.setData(bundle);
            dispatchMessage(msg);
        }
    }

    /**
     * sdkStopped is set before the listeners are told, and nothing in this class clears it, so
     * from here on dispatch ignores every callback and placePendingCall sends nothing.
     */
    public final void handleEepromReadError() {
        sdkStopped = true;
        Log.w(TAG, "onEepromReadErrorNotify");
        Message msg = Message.obtain();
        msg.what = SDKMsg.CRITICAL_ERROR_DETECTED;
        dispatchMessage(msg);
    }

    /**
     * A bare notification: only the what code is sent.
     */
    public final void handleUrMutedDetected() {
        Message msg = Message.obtain();
        msg.what = SDKMsg.AUDIO_UR_MUTE_DETECTED;
        dispatchMessage(msg);
    }

    /**
     * Replaces the whole appStatus object, so call, registration and provisioning states set
     * earlier become whatever this JSON carries; a parse result of null makes sendAppStatusIfReady
     * skip later sends.
     */
    public final void handleAppStatusChanged(String args) {
        appStatus = JsonUtil.fromJson(args, AppStatus.class);
        sendAppStatus();
    }

    /**
     * appStatus can be null only before onCreate or after an onAppStatusNetworkChanged that parsed
     * to null.
     */
    public void sendAppStatusIfReady() {
        if (appStatus != null) {
            sendAppStatus();
        }
    }

    /**
     * Records the call's display name for later roster events, tells the listeners about the peer
     * and broadcasts the in-call intent, in that order.
     */
    public final void handleMakeCall(String args) {
        MakeCallParam input = JsonUtil.fromJson(args, MakeCallParam.class);
        Log.d(TAG, "onMakeCall meetingName = " + input.uri + " meetingId = "
        +input.meetingId+" displayName = "+input.displayName);

        // The Peer is filled as coded: id from meetingId, name from uri and address from
        // displayName; receivers must read the fields with that mapping.
        Peer peer = new Peer();
        peer.setPeerId(input.meetingId);
        peer.setPeerName(input.uri);
        peer.setPeerAddress(input.displayName);

        Log.d(TAG, "onMakeCall displayName = "+input.displayName);

        // Overwrites the name set by launchCallWithoutSdk; handleRosterList uses whichever was
        // written last.
        myDisplayName = input.displayName;
        Log.d(TAG, "onMakeCall myDisplayName = "+myDisplayName);

        Bundle b = new Bundle();
        b.putParcelable(SDKMsg.Keys.EXTRA_PEER, peer);

        Message msg = Message.obtain();
        msg.what = SDKMsg.DISPATCH_MAKE_CALL_INFO;
        msg.setData(b);
        dispatchMessage(msg);

        // The in-call broadcast goes out after the listeners have the peer, mirroring the
        // out-of-call broadcast sent on DISCONNECTED.
        Intent outOfCallIntent = new Intent("rpm.thunder.app.IN_CALL");
        sendBroadcast(outOfCallIntent);
    }

    /**
     * Turns the SDK's volume request into a simulated key press rather than changing a stream
     * volume directly.
     */
    public final void handleVolumeChanged(String args) {
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

        if (map != null) {
            boolean bUpvlome = Boolean.parseBoolean(map.get("UpVolume"));
            // Only "true" raises the volume; any other value, or a missing key, lowers it.
            int keyCode = (bUpvlome) ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
            Instrumentation  inst = new Instrumentation();
            // Injects a key down and key up and waits until they are handled; Instrumentation's
            // synchronous methods cannot run on the main thread.
            inst.sendKeyDownUpSync(keyCode);
        }
    }


    /**
     * Asks the SDK for enable_hardware and reads it back through SdkSettings; true is the default
     * when the reply lacks the key.
     */
    public final boolean isHardwareEnabled() {
        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("enable_hardware", true);
        String params = JsonUtil.toJson(jsonParams);
        String value = sendSdkMessage("getSdkAppSyncSettings",  params);
        SdkSettings sdkSettings = JsonUtil.fromJson(value, SdkSettings.class);
        return sdkSettings.getBoolean("enable_hardware", true);
    }

    /**
     * Copies a bundled asset into outtir under the same name, replacing any existing file; IO
     * errors are printed and the method returns normally.
     */
    public final void copyAssetToFile(String assetName, File outtir)
    {
        try {
            try (FileOutputStream fos = new FileOutputStream(new File(outtir,
                    assetName))) {
                InputStream is = getAssets().open(assetName);
                if (!outtir.exists()) {
                    outtir.mkdir();
                }
                int size = 0;
                // The copy loop runs in 128-byte chunks until read returns 0 or less, which marks
                // the end of the stream.
                byte[] buf = new byte[128];

                while ((size = is.read(buf)) > 0) {
                    fos.write(buf, 0, size);
                }

                fos.flush();
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * map is used without a null check; both fields are forwarded as strings and may be null when
     * missing.
     */
    public final void handleDisplayNameChanged(String args) {

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
        Message msg = Message.obtain();

        msg.what = SDKMsg.VIDEO_DISPLAYNAME_CHANGED;
        Bundle bundle = new Bundle();

        bundle.putString("sourceId",map.get("sourceId"));
        bundle.putString("displayName",map.get("displayName"));

        msg.setData(bundle);
        dispatchMessage(msg);
    }


    /**
     * Empty; kept with the other FECC and content hooks that dispatch does not call.
     */
    public void handleFeccRequestReceived(String args) {
    }


    public void handleFeccStateChanged(String args) {
    }

    public void handleLocalContentDisconnected() {
    }

    /**
     * Only "true" enables sync; the Boolean goes to NtpService's handler with message code 1001 as
     * obj.
     */
    public final void handleSetTimeSync(String json) {

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);
        if (map != null) {

            String timeSync = map.get("timeSync");

            NtpService ntpService  = NtpService.getInstance();
            boolean sync = Boolean.parseBoolean(timeSync);
            // obtainMessage binds the message to NtpService's handler, so sendToTarget queues it
            // there rather than on this service's handler.
            Message msg = ntpService.handler.obtainMessage(1001, sync);
            msg.sendToTarget();
         }
    }

    /**
     * The server string goes unchanged to NtpService with code 1003; a missing key forwards null.
     */
    public final void handleSetNtpServer(String json) {

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);
        if (map != null) {

            String server = map.get("ntpServer");
            Log.d(TAG, "Set NTP server adderss = " + server);

            NtpService ntpService  = NtpService.getInstance();
            Message msg = ntpService.handler.obtainMessage(1003, server);
            msg.sendToTarget();
        }
    }


    /**
     * sleepTimeout must be a decimal integer string; parseInt throws on anything else and on null.
     * The boxed Integer goes to NtpService with code 1007.
     */
    public final void handleSetSleepTimeout(String json) {

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);
        if (map != null) {

            String timeout = map.get("sleepTimeout");
            int timeout_ms = Integer.parseInt(timeout);

            NtpService ntpService  = NtpService.getInstance();
            Message msg = ntpService.handler.obtainMessage(1007, timeout_ms);
            msg.sendToTarget();
        }
    }

    /**
     * Both fields must be present. Otherwise only an error is logged and neither preference nor
     * listener changes.
     */
    public final void handleSetTimeFormat(String json) {
        Map<String, Object> map = (Map<String, Object>) JsonUtil.fromJson(json, JsonUtil.OBJECT_MAP_TYPE);
        if (map.get("timeFormat") != null && map.get("dateFormat") != null) {
            // Numbers arrive as Double in the object map and are truncated to int; for example,
            // 1.0 becomes 1. The two values are stored first, then sent as arg1 and arg2.
            int timeFormat = ((Double) map.get("timeFormat")).intValue();
            int dateFormat = ((Double) map.get("dateFormat")).intValue();
            preferences.prefs.edit().putInt("time_format", timeFormat).apply();
            preferences.prefs.edit().putInt("date_format", dateFormat).apply();

            Message msg = Message.obtain();
            msg.what = SDKMsg.UPDATE_TIME_FORMAT;
            msg.arg1 = timeFormat;
            msg.arg2 = dateFormat;
            dispatchMessage(msg);
            return;
        }
        Log.e(TAG, "onSetTime error. " + json);
    }

    /**
     * A missing or non-numeric temperature reads as 0, since Integer.parseInt(null) also throws
     * NumberFormatException. For example, {"cpuTemperture":"55"} with no board value sends arg1 55
     * and arg2 0.
     */
    public final void handleTemperatureCheck(String json)
    {
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);

        if (map != null) {
            int cpuTemperature = 0;
            int boardTemperature = 0;
            try {
               cpuTemperature = Integer.parseInt(map.get("cpuTemperture"));
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
            try {
                 boardTemperature = Integer.parseInt(map.get("pcbTemperture"));
            }catch(NumberFormatException e)
            {
                e.printStackTrace();
            }

            Message msg = Message.obtain();
            msg.what = SDKMsg.TEMPERTURE_CHECK_RESULT;
            msg.arg1 = cpuTemperature;
            msg.arg2 = boardTemperature;

            dispatchMessage(msg);
        }else
        {
            Log.w(TAG, "In onTemperatureCheckNotify, args is null!");
        }
    }

    /**
     * Each of the four error codes is parsed on its own; a missing or bad one is left out of the
     * Bundle while the others are still sent.
     */
    public final void handleSystemError(String json)
    {
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);

        if (map != null) {

            Bundle bundle = new Bundle();

            try {
                bundle.putInt("regError", Integer.parseInt(map.get("regError")));
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
            try {
                bundle.putInt("provError", Integer.parseInt(map.get("provError")));
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
            try {
                bundle.putInt("netError", Integer.parseInt(map.get("netError")));
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
            try {
                bundle.putInt("cloudError", Integer.parseInt(map.get("cloudError")));
            }catch(NumberFormatException e){
                e.printStackTrace();
            }

            Message msg = Message.obtain();
            msg.what = SDKMsg.SYSTEM_ERROR_DETECTED;
            msg.setData(bundle);

            dispatchMessage(msg);

        }else
        {
            Log.w(TAG, "In onSystemErrorNotify, args is null!");
        }
    }



    /**
     * A null or empty zone is refused with an error log; any other string goes to NtpService with
     * code 1002 without being checked.
     */
    public final void handleSetTimeZone(String json) {
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);
        if (map != null) {

            String timeZone = map.get("timeZone");
            if(timeZone == null || timeZone.isEmpty())
            {
                Log.e(TAG, "ERROR, Set timezone to null");
            }
            else {
                NtpService ntpService = NtpService.getInstance();
                Message msg = ntpService.handler.obtainMessage(1002, timeZone);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Applies a language index: it stores the matching selection key in preferences, sends value
     * and country to NtpService, saves the index in the SDK settings and tells the listeners.
     */
    public void setLanguage(int language) {
        Resources resources = getResources();
        String[] timezoneValues = resources.getStringArray(R.array.LANGUAGE_VAL);
        String[] countryValues = resources.getStringArray(R.array.LANGUAGE_COUNTRY);

        // Only the upper bound against LANGUAGE_VAL is checked, so language must be non-negative,
        // and LANGUAGE_COUNTRY and LANGUAGE must each be at least as long as LANGUAGE_VAL.
        if (language >= timezoneValues.length) {
            return;
        }
        String[] languageSelections = resources.getStringArray(R.array.LANGUAGE);

        UiPrefs prefs = UiPrefs.getInstance(this);
        // The stored preference is the entry from LANGUAGE, not the index, while the SDK and the
        // listeners receive the index.
        String keyVal = languageSelections[language];

        prefs.prefs.edit().putString("language", keyVal).apply();

        NtpService ntpService = NtpService.getInstance();
        // HostPortPair here only carries two strings, the value and the country at the same index,
        // to NtpService with code 1015.
        Message msg = ntpService.handler.obtainMessage(1015,
                new HostPortPair(timezoneValues[language], countryValues[language]));
        msg.sendToTarget();

        Map<String, Object> params = new HashMap<>();
        params.put("language", language);

        String jsonParams = JsonUtil.toJson(params);
        // The index is saved on the SDK side before LANGUAGE_CHANGED reaches the listeners.
        sendSdkMessage("setSdkAppSyncSettings", jsonParams);

        Message msg2 = Message.obtain();
        msg2.what = SDKMsg.LANGUAGE_CHANGED;
        msg2.arg1 = language;
        dispatchMessage(msg2);
    }

    /**
     * language must be a decimal integer string; parseInt throws otherwise, and nothing is
     * changed.
     */
    public final void handleSetLanguage(String json) {

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);
        if (map != null) {

            String language = map.get("language");
            setLanguage(Integer.parseInt(language));
        }
    }

    /**
     * Releases the held player and clears the field so the next playSound creates a fresh one.
     */
    public void stopSound() {
        if (mediaPlayer != null) {
            MediaPlayerUtil.release(mediaPlayer);
            mediaPlayer = null;
        }
    }

    /**
     * Non-null between playSound and stopSound; its creation and release are delegated to
     * MediaPlayerUtil.
     */
    public MediaPlayer mediaPlayer;

    /**
     * A player is created only when none is held, so repeated calls do nothing until stopSound has
     * released the current one; resId is ignored in that case.
     */
    public void playSound(int resId) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayerUtil.create(this.getApplicationContext(), resId);
        }
    }

    /**
     * Sends code 1013 to NtpService on every call, then plays or stops the speaker sound only
     * while the app is idle and the device name is SPEAKER.
     */
    public final void handleDevSpeakChanged(String json) {
        NtpService.getInstance().handler.obtainMessage(1013).sendToTarget();
        // During a call nothing is played or stopped, so a sound started while idle keeps playing
        // until a later idle notification with speaking false.
        if (appStatus.isIdle()) {
            Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);
            if (map != null) {
                String devName = map.get("devName");
                boolean speaking = Boolean.parseBoolean(map.get("isSpeaked"));
                if (devName.equals("SPEAKER")) {
                    if (speaking) {
                        playSound(R.raw.speaker);
                    } else {
                        stopSound();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds timezones.cfg in private storage from the timezones XML resource, one line per zone
     * with its current UTC offset.
     */
    public final void handleUpdateTimeZone() {

        // The offsets of all zones are taken at this one instant, so daylight saving is applied as
        // it stands now.
        long now = Calendar.getInstance().getTimeInMillis();

        List<String> timezoneIds = new ArrayList<String>();
        Calendar.getInstance().getTimeInMillis();
        readZones:
        {
            try {
                XmlResourceParser xrp = getResources().getXml(R.xml.timezones);
                // Skips to the root element's start tag; the next call then moves inside it.
                while (xrp.next() != XmlResourceParser.START_TAG) {
                    continue;
                }
                xrp.next();
                // Walks the root's children until the root's end tag. An END_DOCUMENT reached
                // first leaves the labeled block, keeping the zones collected so far and skipping
                // close.
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    while (xrp.getEventType() != XmlResourceParser.START_TAG) {
                        if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                            // stop reading and use the zones found so far
                            break readZones;
                        }
                        xrp.next();
                    }
                    if (xrp.getName().equals("timezone")) {
                        // Each timezone element adds its first attribute and its text joined by a
                        // comma; for example, id Asia/Tokyo with text Tokyo becomes
                        // "Asia/Tokyo,Tokyo". Elements with other names are skipped.
                        timezoneIds.add(xrp.getAttributeValue(0) + "," + xrp.nextText());
                    }
                    // nextText leaves the parser on the element's end tag; this loop reaches that
                    // end tag for skipped elements too, and the next call below moves past it.
                    while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                        xrp.next();
                    }
                    xrp.next();
                }
                xrp.close();
            } catch (XmlPullParserException xppe) {
                Log.e("ZonePicker", "Ill-formatted timezones.xml file");
            } catch (java.io.IOException ioe) {
                Log.e("ZonePicker", "Unable to read timezones.xml file");
            }
        }

        // Any exception from here on, such as a parse or write error, is logged and ends the
        // method, leaving whatever part of the file was already written.
        List<PrioritizedItem> timezones = new ArrayList<PrioritizedItem>();

        Log.e(TAG, "onUpdateTimeZone");

        try {
            for (final String zoneId : timezoneIds) {
                // The first comma separates id from name, so a name containing a comma keeps only
                // its part before that comma.
                final String[] ids = zoneId.split(",");
                final String id = ids[0];
                final String name = ids[1];

                // Each item gets the formatted offset text and the raw offset in milliseconds at
                // the same instant.
                timezones.add(new PrioritizedItem(id, name, formatUtcOffset(id, now).toString()
                        , TimeZone.getTimeZone(id).getOffset(now)));
            }

            // Sorted with PrioritizedItem's own ordering before writing, so the file's order is
            // that ordering.
            Collections.sort(timezones);

            Context mcontext = this.getApplicationContext();
            // MODE_PRIVATE replaces the earlier file, so each call writes the list afresh.
            final FileOutputStream fos = mcontext.openFileOutput("timezones.cfg", Context.MODE_PRIVATE);
            final BufferedOutputStream bos = new BufferedOutputStream(fos);
            for (int i = 0; i < timezones.size(); i++) {
                // Each line is the item's key, a colon, its label, a comma and its value.
                bos.write((timezones.get(i).key + ":" + timezones.get(i).label + "," ).getBytes());
                bos.write((timezones.get(i).value + "\n").getBytes());
            }
            bos.flush();
            bos.close();
        } catch(Exception e){
            Log.e(TAG, "Ex:   "+e.getMessage());
            return;
        }
    }
    /**
     * Formats a zone's offset at date as UTC, a sign, unpadded hours, a colon and two-digit
     * minutes. For example, +19800000 ms gives 19800000 / 3600000 = 5 hours and 330 % 60 = 30
     * minutes, so "UTC+5:30"; a zero offset gives "UTC+0:00".
     */
    public final StringBuilder formatUtcOffset(final String timeZoneId, final long date) {
        final TimeZone zone = TimeZone.getTimeZone(timeZoneId);
        final int offsetMillis = zone.getOffset(date);
        final int offsetMagnitude = Math.abs(offsetMillis);
        final StringBuilder buf = new StringBuilder();
        buf.append("UTC");
        if (offsetMillis < 0) {
            buf.append('-');
        } else {
            buf.append('+');
        }

        // HOUR_IN_MILLIS is a long, so this is integer division and drops the minutes, which are
        // added below.
        buf.append(offsetMagnitude / DateUtils.HOUR_IN_MILLIS);
        buf.append(':');

        // Total minutes modulo 60 gives the minute part; values below 10 get a leading zero, so 5
        // becomes "05".
        final int offsetMinutes = offsetMagnitude / 60000 % 60;
        if (offsetMinutes < 10) {
            buf.append('0');
        }
        return buf.append(offsetMinutes);
    }

    /**
     * Parses the time as yyyy-MM-dd HH:mm:ss in the device's default time zone and sends the epoch
     * milliseconds to NtpService with code 1000; a string that does not parse is printed and
     * dropped.
     */
    public final void handleSetDateTime(String json) {


        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);
        if (map != null) {

            String dateStr = map.get("time");
            // A new SimpleDateFormat per call avoids sharing that non-thread-safe class between
            // callers.
            SimpleDateFormat inputFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                NtpService ntpService  = NtpService.getInstance();
                long dateTime = inputFormat.parse(dateStr).getTime();
                Message msg = ntpService.handler.obtainMessage(1000, dateTime);
                msg.sendToTarget();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is parsed into a boolean map and sent as msg.obj; a missing key sends null in obj.
     */
    public final void handleHideLocalView(String json)
    {
        Map<String, Object> map = (Map<String, Object>) JsonUtil.fromJson(json, JsonUtil.BOOLEAN_MAP_TYPE);
        if (map != null) {

            Message msg = Message.obtain();
            msg.what = SDKMsg.HIDE_LOCAL_VIEW;
            msg.obj = map.get("hideLocalView");
            dispatchMessage(msg);
        }
    }


    /**
     * dhcpMode must be an integer string; parseInt throws otherwise. The address fields are copied
     * as strings and may be null, then the parcel goes to NtpService with code 1009.
     */
    public final void handleNetworkSettings(String json) {
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);

        if (map != null) {
            NetworkInfoParcelable info = new NetworkInfoParcelable();

             info.dhcpMode = Integer.parseInt(map.get("dhcpMode"));
             info.ipAddress = map.get("ipAddress");
             info.gateway  = map.get("gateway");
             info.netmask  = map.get("netmask");
             info.dns1     = map.get("dns1");
             info.dns2     = map.get("dns2");

            NtpService ntpService = NtpService.getInstance();
            Message msg = ntpService.handler.obtainMessage(1009, info);
            msg.sendToTarget();

       }
    }

    /**
     * The count is read from an integer map and unboxed into the Bundle under the same key.
     */
    public final void handleParticipantsNumReport(String json) {
        Log.i(TAG, "onParticipantsNumReport"+json);
        @SuppressWarnings("unchecked")
        Map<String, Integer> obj = (Map<String, Integer>) JsonUtil.fromJson(json, JsonUtil.INTEGER_MAP_TYPE);
        if(obj != null) {
            Message msg = Message.obtain();
            msg.what = SDKMsg.PARTICIPANT_NUMBER_REPORT;
            Bundle data = new Bundle();
            int number = (int) obj.get("participantsNum");
            data.putInt("participantsNum", number);
            msg.setData(data);
            dispatchMessage(msg);
        }
    }

    /**
     * Sends an empty Bundle so receivers can call getData without a null check.
     */
    public final void handlePasscodeRequest() {

        Log.d(TAG, "onPasscodeRequest");

        Message msg = Message.obtain();
        msg.what = SDKMsg.SVC_PASSCODE_REQ;
        msg.setData(new Bundle());
        dispatchMessage(msg);
    }

    /**
     * map is used without a null check; a missing reason is sent as null.
     */
    public final void handlePasscodeRejected(String args) {

        Log.d(TAG, "onPasscodeRejected");

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

        Message msg = Message.obtain();
        msg.what = SDKMsg.SVC_PASSCODE_REJECT;
        Bundle bundle = new Bundle();
        bundle.putString("reason", map.get("reason"));
        msg.setData(bundle);
        dispatchMessage(msg);
    }


    /**
     * The type token gives the list's element type for parsing; the list travels in msg.obj, as in
     * the two remote directory handlers below.
     */
    public final void handleQueryDirDone(String args) {

        Message msg = Message.obtain();
        msg.what = SDKMsg.QUERY_DIRECTORY;

        Type targetClassType = new DirectoryListTypeToken(this).getType();
        List dirList = (List) JsonUtil.fromJson(args, targetClassType);
        msg.obj = dirList;
        dispatchMessage(msg);
    }

    public final void handleQueryRemoteDirDone(String args) {

        Message msg = Message.obtain();
        msg.what = SDKMsg.QUERY_REMOTE_DIRECTORY;

        Type targetClassType = new DirectoryListTypeToken2(this).getType();
        List dirList = (List) JsonUtil.fromJson(args, targetClassType);
        msg.obj = dirList;
        dispatchMessage(msg);
    }

    public final void handleQueryRemoteLdapDirDone(String args) {
        Log.d(TAG, "QUERY_REMOTE_LDAP_DIRECTORY:"+args);
        Message msg = Message.obtain();
        msg.what = SDKMsg.QUERY_REMOTE_LDAP_DIRECTORY;

        Type targetClassType = new DirectoryListTypeToken3(this).getType();
        List dirList = (List) JsonUtil.fromJson(args, targetClassType);
        msg.obj = dirList;
        dispatchMessage(msg);
    }

    /**
     * A null bgFile sends nothing. An empty bgFile clears the custom background and sends an empty
     * path. A named file is checked, copied into place and then deleted from the upload folder.
     */
    public final void handleSetCustomBackground(String json) {
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(json, JsonUtil.STRING_MAP_TYPE);
        if(map != null) {

            String name = map.get("bgFile");
            Bundle bundle = new Bundle();
            if(name != null) {
                Log.d(TAG, "onSetCustomBackground. bgFile: "+name);
                if(!name.isEmpty()) {
                    // The file name is resolved inside the restweb images folder; everything below
                    // works on that folder and the app's data directory.
                    File imagesDir = new File("/data/data/rpm.thunder.app/files/restweb/images/");
                    File file = new File(imagesDir, name);
                    // Names that resolve outside the images folder, for example ../x, are refused
                    // before any file is touched.
                    if(!isInsideFolder(imagesDir, file))
                    {
                        Log.e(TAG, "bgFile is outside the images folder");
                        return;
                    }
                    if(!file.exists())
                    {
                        Log.e(TAG, "file does not exist");
                        return;
                    }else{
                        // The upload is copied to custom_bg in the same folder and the original
                        // deleted, then a cp command line handed to LogZipper.exec copies it to
                        // the app's data directory, whose path the listeners receive.
                        FileUtils.copyfile(file,new File("/data/data/rpm.thunder.app/files/restweb/images/custom_bg"),true);
                        file.delete();
                        new LogZipper(LogZipper.WorkMode.DIAGNOSTICS, "").exec("cp /data/data/rpm.thunder.app/files/restweb/images/custom_bg /data/data/rpm.thunder.app/custom_bg");
                        bundle.putString(SDKMsg.Keys.EXTRA_DATA, "/data/data/rpm.thunder.app/custom_bg");
                    }

                }else{

                    // An rm command line removes both custom_bg copies, and the listeners receive
                    // an empty path.
                    new LogZipper(LogZipper.WorkMode.DIAGNOSTICS, "").exec("rm /data/data/rpm.thunder.app/custom_bg /data/data/rpm.thunder.app/files/restweb/images/custom_bg");
                    bundle.putString(SDKMsg.Keys.EXTRA_DATA, "");
                }

                Message msg = Message.obtain();
                msg.what = SDKMsg.SET_CUSTOM_BACKGROUND;
                msg.setData(bundle);
                dispatchMessage(msg);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, and returns false
     * whenever canonicalization fails.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as images2/x from matching images. It
            // also means dir itself is not inside: "/a/images" does not start with "/a/images/".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Turns the SDK's verify status into an SDKLoginResult and sends its ordinal as loginResult,
     * so reordering SDKLoginResult changes what receivers decode.
     */
    public final void handleVerifyUserStatus(String args) {

        Log.i(TAG, "enter onVerifyUserStatus in rpm service");
        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

        if (map == null) {
            Log.w(TAG, "Can NOT call onVerifyUserStatus, reason: args is null!");
            return;
        }

        int userExist = Integer.parseInt(map.get("onVerifyStatus"));
        String status = map.get("status");
        Boolean userStatus = Boolean.parseBoolean(status);
        String pwdEmpty = map.get("isPwdEmpty");
        Boolean userPwdEmpty = Boolean.parseBoolean(pwdEmpty);
        Log.i(TAG, "onVerifyUserStatus, userExist: " + userExist + " userStatus: " + status + " userPwdEmpty: " + pwdEmpty);

        SDKLoginResult result = SDKLoginResult.AuthUserValid;

        // 200 with status true stays AuthUserValid. 200 with status false gives
        // AuthNeedChangePassword when a password exists and AuthNeedSetPassword when it is empty.
        // 404, 405 and 410 map as shown, and any other code also stays AuthUserValid.
        switch (userExist) {
            case 200:
                if (!userStatus) {
                    if (!userPwdEmpty) {
                        result = SDKLoginResult.AuthNeedChangePassword;
                    } else {
                        result = SDKLoginResult.AuthNeedSetPassword;
                    }
                }
                break;
            case 404:
                result = SDKLoginResult.AuthConnectionError;
                break;
            case 405:
                result = SDKLoginResult.AuthUserIsAdmin;
                break;
            case 410:
                result = SDKLoginResult.AuthUserNotExist;
                break;

        }

        final SDKLoginResult retCode = result;
        Message msg = Message.obtain();
        msg.what = SDKMsg.ON_LOGIN_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("loginResult", retCode.ordinal());
        msg.setData(bundle);
        dispatchMessage(msg);
    }

    /**
     * Maps a sign-in status code to an SDKLoginResult, updates the logged-in flag and sends the
     * result ordinal together with the raw userInfo string.
     */
    public final void handleUserTokenReceived(String args) {

        Log.i(TAG, "enter onUserTokenReceived in rpm service");

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
        if(map == null) {
            Log.w(TAG, "Can NOT call onUserTokenReceived, reason: json is null!");
            return;
        }
        
        int loginToken = Integer.parseInt(map.get("statusCode"));
        String userInfo = map.get("userInfo");
        Log.d(TAG, String.format("onUserTokenReceived, userInfo: %s", userInfo));

        SDKLoginResult result = SDKLoginResult.AuthUnknownError;
        // The flag is cleared first so that only the success codes 200 and 1200 leave it true;
        // every other code, including unknown ones, ends logged out.
        setLoginUser(false);
        switch (loginToken) {
        case 200:
            setLoginUser(true);
            result = SDKLoginResult.AuthLoginSuccess;
            break;
        case 1200:
            setLoginUser(true);
            result = SDKLoginResult.AuthLoginSuccess;
            break;
        case 100:
            result = SDKLoginResult.AuthLogoutSuccess;
            break;
        case 1100:
            result = SDKLoginResult.AuthLogoutSuccess;
            break;
        case 403:
            result = SDKLoginResult.AuthInvalidPassword;
            break;
        case 1403:
            result = SDKLoginResult.AuthInvalidToken;
            break;
        case 400:
            result = SDKLoginResult.AuthConnectionError;
            break;
        case 1400:
            result = SDKLoginResult.AuthConnectionError;
            break;
        // Codes not listed keep AuthUnknownError and are logged; the listeners still receive a
        // result.
        default:
            Log.e(TAG, "Unknown sign in return code: " + loginToken);
            break;
        }

        final SDKLoginResult retCode = result;
         Message msg = Message.obtain();
        msg.what = SDKMsg.ON_LOGIN_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("loginResult", retCode.ordinal());
        bundle.putString("userInfo", userInfo);
        msg.setData(bundle);
        dispatchMessage(msg);
    }

    /**
     * Forwards the raw status code and userInfo, and sets the logged-in flag from the code: 200
     * means logged in, anything else logged out.
     */
    public final void handleUserTokenAuthorizationStatus(String args) {

        Log.w(TAG, "enter onUserTokenAuthorizationStatus in rpm service");

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);

        if (map != null) {
            int statusCode = Integer.parseInt(map.get("statusCode"));
            Log.d(TAG, String.format("onUserTokenAuthorizationStatus, para: %s", map.get("userInfo")));
            String userInfo = map.get("userInfo");

            Bundle bundle = new Bundle();
            bundle.putInt("statusCode", statusCode);
            bundle.putString("userInfo", userInfo);

            if(statusCode == 200) {
                setLoginUser(true);
            } else {
                setLoginUser(false);
            }
            Message msg = Message.obtain();
            msg.what = SDKMsg.USER_TOKEN_AUTHORIZATION_STATUS;
            msg.setData(bundle);
            dispatchMessage(msg);
        } else {
            Log.w(TAG, "Can NOT call onUserTokenAuthorizationStatus, reason: args is null!");
        }
    }

    /**
     * map is used without a null check and result must be an integer string. 204 reports
     * AuthSetPasswordSuccess; every other code reports AuthSetPasswordFailed.
     */
    public final void handleModifyPasswordResult(String args) {

        Log.i(TAG, "enter onModifyPasswordResult in rpm service");

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
        String nResultString = map.get("result");

        int nResult = Integer.parseInt(nResultString);

        Log.i(TAG, String.format("onModifyPasswordResult, nResult: %d", nResult));

        SDKLoginResult result = SDKLoginResult.AuthSetPasswordSuccess;

        switch (nResult) {
        case 204:
            result = SDKLoginResult.AuthSetPasswordSuccess;
            break;
        default:
            result = SDKLoginResult.AuthSetPasswordFailed;
        }

        final SDKLoginResult retCode = result;
        Message msg = Message.obtain();
        msg.what = SDKMsg.ON_LOGIN_RESULT;
        Bundle bundle = new Bundle();
        bundle.putInt("loginResult", retCode.ordinal());
        msg.setData(bundle);
        dispatchMessage(msg);
    }

    /**
     * The key is read and sent under the same spelling, DianInCallState, which receivers must
     * match.
     */
    public final void handleDialInCallStatus(String args) {

        Log.w(TAG, "enter onDialInCallStatus in rpm service");

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
        if (map != null) {
            int nStatus = Integer.parseInt(map.get("DianInCallState"));
            Log.i(TAG, String.format("onDialInCallStatus, nStatus: %d", nStatus));

            Message msg = Message.obtain();
            msg.what = SDKMsg.ON_DIAL_IN_CALL_STATUS;
            Bundle bundle = new Bundle();
            bundle.putInt("DianInCallState", nStatus);
            msg.setData(bundle);
            dispatchMessage(msg);
        } else {
            Log.w(TAG, "Can NOT call onDialInCallStatus, reason: args is null!");
        }
    }

    /**
     * bFrozen reads as false unless it is "true"; the source id and flag travel in the Bundle.
     */
    public final void handleVideoStreamFrozen(String args) {

        Log.w(TAG, "enter onVideoStreamFrozen in rpm service");

        Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(args, JsonUtil.STRING_MAP_TYPE);
        if (map != null) {
            String sourceId = map.get("sourceId");
            Boolean bFrozen = Boolean.parseBoolean(map.get("bFrozen"));
            Log.i(TAG, String.format("onVideoStreamFrozen, bFrozen: %s, sourceId: %s", bFrozen ? "true" : "false", sourceId));

            Message msg = Message.obtain();
            msg.what = SDKMsg.ON_VIDEO_STREAM_FROZEN;
            Bundle bundle = new Bundle();
            bundle.putString("sourceId", sourceId);
            bundle.putBoolean("bFrozen", bFrozen);
            msg.setData(bundle);
            dispatchMessage(msg);
        } else {
            Log.w(TAG, "Can NOT call onVideoStreamFrozen, reason: args is null!");
        }
    }

    /**
     * REST-started calls are always SVC calls, so the type is forced before the call is stored as
     * pending.
     */
    public final void handleMakeCallFromRest(String args) {
        MakeCallParam param = JsonUtil.fromJson(args, MakeCallParam.class);
        param.callType = CallType.CALL_TYPE_SVC.ordinal();
        launchCallWithoutSdk(param);
    }

    /**
     * Stores a call to be sent later by placePendingCall and records its display name; nothing is
     * sent to the SDK here.
     */
    public void launchCallWithoutSdk(MakeCallParam param) {
        Log.d(TAG, "lunchCallWithoutSdk param.withDomain = " + param.withDomain);

        // Only an idle app with no placed call accepts the request; otherwise the parameters are
        // dropped silently and the earlier pendingCallParam stays.
        if (appStatus.isIdle() && !callPlaced) {
            if (CallType.CALL_TYPE_SVC.ordinal() == param.callType) {
                Log.i(TAG, "lunchCallWithoutSdk CALL_TYPE_SVC");

                // An empty url selects getSvcUri(false) and a non-empty one getSvcUri(true). url
                // must not be null.
                if(param.url.isEmpty()) {
                    param.uri = SvcSettings.getInstance(this).getSvcUri(false);
                } else {
                    param.uri = SvcSettings.getInstance(this).getSvcUri(true);
                }

                Log.d(TAG, "lunchCallWithoutSdk param.uri = " + param.uri + ", meetingId = " + param.meetingId + ", url = " + param.url);
            }
            // The stored object is the caller's instance, including the uri rewritten above for
            // SVC calls.
            pendingCallParam = param;
            Log.d(TAG, "Trace uri when making call." + param.uri);

            myDisplayName = param.displayName;
        }
    }

    /**
     * Writes the flag on the SvcSettings singleton, where other code reads it; nothing is sent to
     * the listeners.
     */
    public void setLoginUser(boolean isLoginUser) {
        Log.i(TAG, "setLoginUser(), call SvcSettings, setLoginUser: isLoginUser = "+isLoginUser);
        SvcSettings.getInstance(this).loggedIn = isLoginUser;
    }

    /**
     * Adds this device's own entry, named after myDisplayName, to the roster before forwarding it,
     * and keeps the name in SvcSettings.
     */
    public final void handleRosterList(String json) {
        Log.i(TAG, "onRosterList, json = " + json);
        RosterParticipantChangeEvent changeEvent = (RosterParticipantChangeEvent) JsonUtil.fromJson(json,
                RosterParticipantChangeEvent.class);
        if (null != changeEvent) {
            changeEvent.addMyRosterInfo(myDisplayName);
            SvcSettings.getInstance(this).myDisplayName = myDisplayName;
            Message msg = Message.obtain();
            msg.what = SDKMsg.PARTICIPANT_MUTE_STATE_CHANGED;
            Bundle b = new Bundle();
            b.putParcelable(SDKMsg.Keys.EXTRA_DATA, changeEvent);
            msg.setData(b);
            dispatchMessage(msg);
        } else {
            Log.w(TAG, "Can NOT call onParticipantsList, reason: args is null!");
        }
    }

    /**
     * Reads the maximum frequency in kHz of core 0 and, when there are more than four cores, of
     * the last core, and returns the larger one. For example, 1800000 and 2600000 give 2600000;
     * unreadable files count as 0.
     */
    public int getMaxCpuFreq() {
        int result = 0, freq0 = 0, freq1 = 0;
        freq0 = readIntFromFile(String.format(CPU_FREQ_DIR, 0));

        // cpuCount must be set first; with four or fewer cores only core 0 is read.
        if(this.cpuCount > 4) {
            freq1 = readIntFromFile(String.format(CPU_FREQ_DIR, this.cpuCount - 1));
        }

        Log.d("build", "getMaxCpuFreq : freq0: " + freq0 + "  freq1: " + freq1);

        result = (freq0 > freq1) ? freq0 : freq1;
        Log.d("build", "getMaxCpuFreq : maxFreq: " + result);

        return result;
    }

    /**
     * Returns the first line of the file as an int, or 0 when the file is missing or cannot be
     * read.
     */
    public final int readIntFromFile(String path) {
        int ret = 0;
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = new FileReader(path);
            bufferedReader = new BufferedReader(reader);
            String content = bufferedReader.readLine();
            ret = Integer.parseInt(content.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Counts the entries of the sysfs cpu directory that CpuDirectoryFilter accepts; any
     * exception, including a null listing, gives 1.
     */
    public int getCpuCoreCount() {
        int coresNum = 1;
        try {
            File dir = new File(CPU_COUNT_DIR);
            File[] files = dir.listFiles(new CpuDirectoryFilter(this));
            coresNum = files.length;
            Log.d(TAG, "CPU Count: " + coresNum);
        } catch (Exception e) {
            Log.i(TAG, "CPU Count: Failed.");
            e.printStackTrace();

            coresNum = 1;
        }
        return coresNum;
    }

    /**
     * Only logs the state; nothing is stored.
     */
    public void setXmaDownloadState(boolean state) {

        Log.d(TAG, "setXmaDownloadState: " + state);
    }

    /**
     * Keeps the user name from the registration info.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRegisteredNumber(String number) {
    }

    public void onCallActivityFinish() {
    }

    /**
     * Sends the current appStatus as APP_STATUS_CHANGE through sendStatusMessage.
     */
    public void sendAppStatus() {
        sendStatusMessage(SDKMsg.APP_STATUS_CHANGE);
    }

    /**
     * Every status message carries the whole appStatus parcel under EXTRA_DATA with the given what
     * code.
     */
    public void sendStatusMessage(int msgId) {
        Message msg = Message.obtain();
        msg.what = msgId;

        Bundle bundle = new Bundle();
        bundle.putParcelable(SDKMsg.Keys.EXTRA_DATA, appStatus);
        msg.setData(bundle);
        dispatchMessage(msg);
    }

    /**
     * The settings travel in msg.obj, not the Bundle.
     */
    public void notifySdkSettings(SdkSettings settings) {
        Message msg = Message.obtain();
        msg.what = SDKMsg.GET_SETTING;
        msg.obj = settings;
        dispatchMessage(msg);
    }

    /**
     * Tells the SDK first, then sends code 1010 to NtpService.
     */
    public final void sendShutdownStatus() {

        sendSdkMessage("sendShutDownStatus", "");

        NtpService ntpService  = NtpService.getInstance();
        Message msg = ntpService.handler.obtainMessage(1010);
        msg.sendToTarget();

    }

    /**
     * Sends the call stored by launchCallWithoutSdk, which therefore has to run first; after an
     * EEPROM read error nothing is sent.
     */
    public void placePendingCall()
    {
        if (!sdkStopped) {
            sendSdkMessage("makeCall", JsonUtil.toJson(pendingCallParam));
        }
    }

    /**
     * Reports the exported file name to the SDK as {"exportLogFileName": name}.
     */
    public void sendExportLogComplete(String fileName) {

        Map<String, Object> params = new HashMap<>();
        params.put("exportLogFileName", fileName);
        sendSdkMessage("setExportLogCompleteStatus", JsonUtil.toJson(params));
    }

    /**
     * The status goes to the SDK as its enum ordinal, so the order of Consts.SoftwareUpgradeStatus
     * is part of the message format.
     */
    public void sendSoftUpdateStatus(Consts.SoftwareUpgradeStatus option) {
        Map<String, Object> params = new HashMap<>();
        params.put("status", option.ordinal());
        sendSdkMessage("sendSoftUpdateStatus", JsonUtil.toJson(params));
    }

    /**
     * At most one DiagnosticsLogTask runs at a time; a request while one is alive is logged and
     * ignored.
     */
    public final void startPrepareLogThread(){
        if (prepareLogThread != null && prepareLogThread.isAlive()) {
            Log.d(TAG,  "Prepare System Log thread is alive, continue!");
            return;
        }
        prepareLogThread = new DiagnosticsLogTask(this);

        prepareLogThread.start();
    }

    /**
     * Builds a DiagnosticsUploadThread when none is alive and schedules a
     * StoragePermissionCheckTask that receives the service and its own timer, first after 1 s and
     * then every 10 s.
     */
    public void startLogThread(){
        if (logThread != null && logThread.isAlive()) {
            Log.d(TAG,  "Prepare System Log thread is alive, continue!");
            return;
        }

        LogUtils logCtx = new LogUtils(this.getApplicationContext());
        logThread = new DiagnosticsUploadThread(this,  logCtx);

        final Timer timer = new Timer();
        timer.schedule(new StoragePermissionCheckTask(this, timer), 1000, 10 * 1000);
    }

    /**
     * Starts sampling only when no monitor is running. It clears the window and sets the
     * threshold, then waits period before the first sample and samples every 30 s after that. With
     * period five minutes, the sixth sample and first possible alarm come at 7 min 30 s.
     */
    public final void startTemperatureMonitor(int period, float threshold){
        if(temperatureTimer != null) {
            Log.i(TAG, "monitor already started, just return");
            return;
        }
        Log.i(TAG, "startTemperatureMonitor,threshold = "+threshold);
        temperatureHistory.clear();
        temperatureThreshold = threshold;
        temperatureTimer = new Timer("TemperatureMonitor");
        temperatureTimer.schedule(new TemperatureMonitorTask(), period, 30*1000);
    }

    /**
     * Safe to call when nothing is scheduled; clearing the field is what lets
     * startTemperatureMonitor schedule again.
     */
    public final void cancelTemperatureMonitor(){
        if (temperatureTimer != null) {
            temperatureTimer.cancel();
            temperatureTimer.purge();
            temperatureTimer = null;
        }
    }

    /**
     * Informs the listeners on the first threshold and reports the level to the sdk.
     */
    public void handleBatteryOverHeat(float temperature) {
        Log.w(TAG, "onBatteryOverHeat temp = " + temperature);
        int threshold;
        String params;
        // The level comes from comparing the passed value with the warning threshold. 43.0 is not
        // above 43.0 and gives level 1, so listeners get ON_BATTERY_OVERHEAT and the SDK gets
        // {"threshold":1}. 47.0 gives level 2, reported to the SDK only.
        if (temperature > TEMP_THRESHOLD_WARN) {
            threshold = 2;
            params = "{\"threshold\":2}";
        } else {
            params = "{\"threshold\":1}";
            threshold = 1;
        }
        if (threshold == 1) {
            Log.w(TAG, "inform user battery overheat");
            Message msg = Message.obtain();
            msg.what = SDKMsg.ON_BATTERY_OVERHEAT;
            Bundle bundle = new Bundle();
            bundle.putBoolean("bOverHeat", true);
            msg.setData(bundle);
            dispatchMessage(msg);
        }
        sendSdkMessage("batteryOverHeat", params);
    }

    /**
     * Both paths are sysfs; CPU_FREQ_DIR takes the core number through String.format, for example
     * cpu0.
     */
    private static final String CPU_COUNT_DIR = "/sys/devices/system/cpu/";
    private static final String CPU_FREQ_DIR =
            "/sys/devices/system/cpu/cpu%s/cpufreq/cpuinfo_max_freq";

    /**
     * Built with this service when the object is constructed, registered in onCreate and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver batteryReceiver = new BatteryReceiver(this);


}
