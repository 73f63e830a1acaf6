/*
 * Stand-in for the native SDK engine (libsdk and the libraries SdkJniWrapImpl loads), which can
 * not be had. It is not a rebuilt engine and there is no server behind it: it answers each action
 * that java2sdk carries with the reply its caller reads, keeps the accounts, settings and call
 * that the actions leave, and sends the events an action leads to back through sdk2java from its
 * own thread, as the native engine does. Written from the callers in RpmService and RpmAppHandler.
 */
package engine;

import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import call.service.CallTimer.CallEndReason;
import com.poly.polyrtcsdk.data.SDKLayoutMode;
import rpm.sdk.ISdkJniWrap;
import rpm.sdk.data.CallState;
import rpm.sdk.data.CallType;
import rpm.service.RegState;

final class SdkEngine {
    private static final String TAG = "SdkEngine";
    /** The far end sends one audio packet per 20 ms frame; getArxCnt counts them. */
    private static final long FRAME_MS = 20;
    /** Time the meeting server takes to answer a join. */
    private static final long CONNECT_MS = 300;
    private static final int AUDIO_KBPS = 64;
    private static final int PASSCODE_TRIES = 3;

    private enum Phase { IDLE, CONNECTING, PASSCODE, CONNECTED }

    private interface Step {
        void run(List<String[]> events) throws JSONException;
    }

    private final ISdkJniWrap wrap;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sdk-engine");
        t.setDaemon(true);
        return t;
    });

    private int cpuLevel = 3;
    private final JSONObject settings = new JSONObject();

    // Accounts: user name -> password ("" until one is set); session token -> user name.
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private String user;
    private String token;

    private Phase phase = Phase.IDLE;
    private int callSeq;
    private String server;
    private String meetingId;
    private String displayName;
    private String passcode;
    private int passcodeFailures;
    private int txKbps;
    private int rxKbps;
    private int callType;
    private long connectedAt;
    private boolean audioMuted;
    private boolean videoMuted;
    private String layoutName = SDKLayoutMode.Layout_1_Plus_N.name();

    SdkEngine(ISdkJniWrap wrap) {
        this.wrap = wrap;
    }

    synchronized String start(String json) {
        JSONObject p = parse(json);
        if (p != null) {
            cpuLevel = p.optInt("cpuLevel", cpuLevel);
        }
        return "";
    }

    String stop() {
        thread.shutdownNow();
        synchronized (this) {
            phase = Phase.IDLE;
        }
        return "";
    }

    void setCodec(int codec) {
        Log.d(TAG, "codec type " + codec);
    }

    /** Answers one action; the events it leads to are handed to the engine thread afterwards. */
    String handle(String action, String msg) {
        List<String[]> events = new ArrayList<>();
        String reply;
        try {
            synchronized (this) {
                reply = answer(action, msg, events);
            }
        } catch (JSONException e) {
            Log.e(TAG, action + " failed", e);
            return "";
        }
        post(events);
        return reply;
    }

    private String answer(String action, String msg, List<String[]> events) throws JSONException {
        JSONObject p = parse(msg);
        switch (action) {
            case "login":
                login(p, events);
                return "";
            case "loginWithUserToken":
                loginWithToken(p, events);
                return "";
            case "loginStatus":
                events.add(event("onLoginStatus", new JSONObject().put("status", String.valueOf(user != null))));
                events.add(regState());
                return "";
            case "logout":
                logout(events);
                return "";
            case "verifyUser":
                verifyUser(p, events);
                return "";
            case "changeUserPassword":
                changePassword(p, events);
                return "";
            case "getRegisterInfo":
                return new JSONObject().put("username", user == null ? "" : user).put("number", "").toString();
            case "getMaxCallRate":
                return new JSONObject().put("maxCallRate", cpuLevel <= 2 ? 2048 : 1024).toString();
            case "getSdkAppSyncSettings":
                return syncSettings(p).toString();
            case "setSdkAppSyncSettings":
                if (p != null) {
                    for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        settings.put(key, p.get(key));
                    }
                }
                return "";
            case "makeCall":
                makeCall(p, events);
                return "";
            case "dropCall":
                disconnect(CallEndReason.REASON_HANGUP, events);
                return "";
            case "setPasscodeResponse":
                passcodeResponse(p, events);
                return "";
            case "getArxCnt":
                long count = phase == Phase.CONNECTED ? (System.nanoTime() - connectedAt) / (FRAME_MS * 1_000_000L) : 0;
                return new JSONObject().put("ArxCnt", count).toString();
            case "getStatistics":
                return phase == Phase.CONNECTED ? statistics().toString() : "";
            case "muteLocalAudio":
                // The device's mute follows the user's; the state goes back as onDevMuteChanged.
                if (p != null && p.optBoolean("user_audio_mute", audioMuted) != audioMuted) {
                    audioMuted = !audioMuted;
                    if (phase != Phase.IDLE) {
                        events.add(event("onDevMuteChanged", new JSONObject().put("mute", audioMuted)));
                    }
                }
                return "";
            case "muteLocalVideo":
                if (p != null) {
                    videoMuted = p.optBoolean("muted", videoMuted);
                    if (phase != Phase.IDLE) {
                        events.add(event("onVideoMuteFinished", new JSONObject().put("bMute", String.valueOf(videoMuted))));
                    }
                }
                return "";
            case "sendMuteStateReport":
                if (p != null) {
                    audioMuted = p.optBoolean("muteAudio", audioMuted);
                    videoMuted = p.optBoolean("muteVideo", videoMuted);
                }
                return "";
            case "updateLayout":
                if (p != null) {
                    layoutName = p.optString("layoutName", layoutName);
                    if (phase == Phase.CONNECTED) {
                        events.add(event("onSvcLayoutChanged", layout()));
                    }
                }
                return "";
            case "getIoMicpodInfo":
            case "getServerStatus":
                // No micpod is attached and no registration server reports to this engine.
                return "{}";
            default:
                Log.d(TAG, "nothing to do for " + action);
                return "";
        }
    }

    // ---- accounts ----

    private void login(JSONObject p, List<String[]> events) throws JSONException {
        String name = p == null ? "" : p.optString("userName");
        String password = p == null ? "" : p.optString("password");
        String code;
        if (p == null || p.optString("ipAddress").isEmpty()) {
            code = "400";
        } else if (password.isEmpty() || !password.equals(passwords.get(name))) {
            code = "403";
        } else {
            code = "200";
            user = name;
            token = UUID.randomUUID().toString();
            sessions.put(token, name);
        }
        events.add(event("onUserTokenReceived", tokenResult(code)));
        events.add(regState());
    }

    private void loginWithToken(JSONObject p, List<String[]> events) throws JSONException {
        String given = p == null ? "" : p.optString("userToken");
        String code;
        if (p == null || p.optString("ipAddress").isEmpty()) {
            code = "1400";
        } else if (!sessions.containsKey(given)) {
            code = "1403";
        } else {
            code = "1200";
            user = sessions.get(given);
            token = given;
        }
        events.add(event("onUserTokenReceived", tokenResult(code)));
        events.add(regState());
    }

    private void logout(List<String[]> events) throws JSONException {
        if (token != null) {
            sessions.remove(token);
        }
        user = null;
        token = null;
        events.add(event("onUserTokenReceived", tokenResult("100")));
        events.add(regState());
    }

    /** statusCode plus, on success, the user's token and profile as the sign-in screens read them. */
    private JSONObject tokenResult(String code) throws JSONException {
        String info = "";
        if (code.endsWith("200")) {
            JSONObject profile = new JSONObject()
                    .put("firstName", user)
                    .put("lastName", "")
                    .put("email", user.contains("@") ? user : "")
                    .put("mobile", "");
            info = new JSONObject().put("userToken", token).put("userInfo", profile.toString()).toString();
        }
        return new JSONObject().put("statusCode", code).put("userInfo", info);
    }

    private String[] regState() throws JSONException {
        RegState state = user != null ? RegState.REG_STATE_REGISTERED : RegState.REG_STATE_UNREGISTERED;
        return event("onRegStateChanged", new JSONObject().put("regState", state.name()));
    }

    /** Any user name exists; one that has no password yet must set one before signing in. */
    private void verifyUser(JSONObject p, List<String[]> events) throws JSONException {
        JSONObject status = new JSONObject();
        if (p == null || p.optString("ipAddress").isEmpty()) {
            status.put("onVerifyStatus", "404");
        } else {
            String name = p.optString("userName");
            if (!passwords.containsKey(name)) {
                passwords.put(name, "");
            }
            boolean hasPassword = !passwords.get(name).isEmpty();
            status.put("onVerifyStatus", "200")
                    .put("status", String.valueOf(hasPassword))
                    .put("isPwdEmpty", String.valueOf(!hasPassword));
        }
        events.add(event("onVerifyUserStatus", status));
    }

    private void changePassword(JSONObject p, List<String[]> events) throws JSONException {
        String result = "400";
        if (p != null && !p.optString("ipAddress").isEmpty()) {
            String name = p.optString("userName");
            String current = passwords.containsKey(name) ? passwords.get(name) : "";
            String old = p.isNull("oldPassword") ? "" : p.optString("oldPassword");
            String fresh = p.optString("newPassword");
            if (current.equals(old) && !fresh.isEmpty()) {
                passwords.put(name, fresh);
                result = "204";
            } else {
                result = "403";
            }
        }
        events.add(event("onModifyPasswordResult", new JSONObject().put("result", result)));
    }

    private JSONObject syncSettings(JSONObject request) throws JSONException {
        if (request == null || request.length() == 0) {
            return new JSONObject(settings.toString());
        }
        // The request names the settings wanted, each with the value to use when none is stored.
        JSONObject answer = new JSONObject();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, settings.has(key) ? settings.get(key) : request.get(key));
        }
        return answer;
    }

    // ---- call ----

    private void makeCall(JSONObject p, List<String[]> events) throws JSONException {
        if (p == null || phase != Phase.IDLE) {
            return;
        }
        int seq = ++callSeq;
        server = p.optString("uri").split("\\|", -1)[0];
        String url = p.optString("url");
        Uri link = Uri.parse(url.contains("://") ? url : "svc://" + url);
        meetingId = p.optString("meetingId");
        if (meetingId.isEmpty() && link.getLastPathSegment() != null) {
            meetingId = link.getLastPathSegment();
        }
        passcode = ShadowSdkJniWrap.meetingPasscodes.get(meetingId);
        passcodeFailures = 0;
        displayName = p.optString("displayName");
        txKbps = p.optInt("txRate");
        rxKbps = p.optInt("rxRate");
        callType = p.optInt("callType");

        events.add(event("onMakeCall", new JSONObject()
                .put("uri", meetingId).put("meetingId", meetingId).put("displayName", displayName)));
        phase = Phase.CONNECTING;
        events.add(callState(CallState.CALL_STATE_CONNECTING, 0));
        if (server.isEmpty() || meetingId.isEmpty()) {
            disconnect(CallEndReason.REASON_ADDR_INVALID, events);
            return;
        }
        events.add(event("onAudioStreamRequested", source(localAudio())));
        if (videoKbps() > 0) {
            boolean hd = cpuLevel <= 2;
            events.add(event("onVideoStreamRequested", source(localVideo())
                    .put("width", String.valueOf(hd ? 1280 : 960))
                    .put("height", String.valueOf(hd ? 720 : 540))
                    .put("framerate", "30")
                    .put("bitrate", String.valueOf(videoKbps()))
                    .put("profile", String.valueOf(hd))));
        }
        if (passcode != null && !passcode.isEmpty()) {
            phase = Phase.PASSCODE;
            later(CONNECT_MS, out -> {
                if (seq == callSeq && phase == Phase.PASSCODE) {
                    out.add(event("onPasscodeRequest", new JSONObject()));
                }
            });
        } else {
            later(CONNECT_MS, out -> connect(seq, out));
        }
    }

    private void passcodeResponse(JSONObject p, List<String[]> events) throws JSONException {
        if (p == null || phase != Phase.PASSCODE) {
            return;
        }
        if (passcode.equals(p.optString("svc_passcode_input"))) {
            phase = Phase.CONNECTING;
            connect(callSeq, events);
            return;
        }
        passcodeFailures++;
        events.add(event("onPasscodeRejected", new JSONObject()
                .put("reason", "wrong passcode, try " + passcodeFailures + " of " + PASSCODE_TRIES)));
        if (passcodeFailures >= PASSCODE_TRIES) {
            disconnect(CallEndReason.REASON_PASSCODE_FAILED, events);
        } else {
            events.add(event("onPasscodeRequest", new JSONObject()));
        }
    }

    private void connect(int seq, List<String[]> events) throws JSONException {
        if (seq != callSeq || phase != Phase.CONNECTING) {
            return;
        }
        phase = Phase.CONNECTED;
        connectedAt = System.nanoTime();
        events.add(callState(CallState.CALL_STATE_CONNECTED, 0));
        events.add(event("onAudioStreamReceived", source(remoteAudio())));
        if (videoKbps() <= 0) {
            events.add(event("onAudioOnlyFlag", new JSONObject().put("AudioOnlyFlag", "true")));
        }
        events.add(event("onSvcLayoutChanged", layout()));
        events.add(event("onParticipantsNumReport", new JSONObject().put("participantsNum", 1)));
        events.add(event("onReceiveParticipantMuteStateNotify", roster()));
    }

    private void disconnect(CallEndReason reason, List<String[]> events) throws JSONException {
        if (phase == Phase.IDLE) {
            return;
        }
        boolean connected = phase == Phase.CONNECTED;
        phase = Phase.IDLE;
        if (connected) {
            events.add(event("onAudioStreamRemoved", source(remoteAudio())));
            if (videoKbps() <= 0) {
                events.add(event("onAudioOnlyFlag", new JSONObject().put("AudioOnlyFlag", "false")));
            }
        }
        if (!server.isEmpty() && !meetingId.isEmpty()) {
            events.add(event("onAudioStreamReleased", source(localAudio())));
            if (videoKbps() > 0) {
                events.add(event("onVideoStreamReleased", source(localVideo())));
            }
        }
        events.add(callState(CallState.CALL_STATE_DISCONNECTED, reason.ordinal()));
    }

    private int videoKbps() {
        return Math.max(txKbps, rxKbps) - AUDIO_KBPS;
    }

    private String localAudio() {
        return "People-" + callSeq + "-audio";
    }

    private String localVideo() {
        return "People-" + callSeq + "-video";
    }

    private String remoteAudio() {
        return "call-" + callSeq + "-audio";
    }

    private String[] callState(CallState state, int reason) throws JSONException {
        return event("onCallStateChanged", new JSONObject()
                .put("callState", state.name()).put("reason", reason).put("ipAddress", server));
    }

    /**
     * The roster lists the other participants; RpmService adds the local one in front
     * (RosterParticipantChangeEvent.addMyRosterInfo). Only this device is in the meeting, so the
     * list is empty.
     */
    private JSONObject roster() throws JSONException {
        return new JSONObject().put("fullListState", "true").put("rosterInfo", new JSONArray());
    }

    /** No far-end people stream is sent, so the layout has no cells. */
    private JSONObject layout() throws JSONException {
        return new JSONObject()
                .put("layoutMode", layoutName)
                .put("count", 0)
                .put("layout", new JSONArray())
                .put("activeSpeakerSourceId", "")
                .put("cellCustomizations", "");
    }

    private JSONObject statistics() throws JSONException {
        boolean video = videoKbps() > 0;
        JSONObject media = new JSONObject()
                .put("arx", new JSONArray().put(channel(meetingId, "ARX", "OPUS", "", AUDIO_KBPS, AUDIO_KBPS, 0)))
                .put("atx", new JSONArray().put(channel(displayName, "ATX", "OPUS", "", AUDIO_KBPS,
                        audioMuted ? 0 : AUDIO_KBPS, 0)))
                .put("pvrx", new JSONArray())
                .put("pvtx", video ? new JSONArray().put(channel(displayName, "PVTX", "H.264 SVC",
                        cpuLevel <= 2 ? "1280x720" : "960x540", videoKbps(), videoMuted ? 0 : videoKbps(),
                        videoMuted ? 0 : 30)) : new JSONArray())
                .put("cvrx", new JSONArray())
                .put("cvtx", new JSONArray());
        JSONObject signal = new JSONObject()
                .put("call_rate", txKbps == rxKbps ? txKbps : txKbps * 100000 + rxKbps)
                .put("call_type", callType >= 0 && callType < CallType.values().length ? CallType.values()[callType].name() : "");
        return new JSONObject().put("media_statistics", media).put("signal_statistics", signal)
                .put("system_statistics", system());
    }

    /** The host's load and memory, in the kernel's kB, as the native engine reads them. */
    private static JSONObject system() throws JSONException {
        Map<String, Long> mem = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] field = line.split("[:\\s]+");
                if (field.length >= 2) {
                    mem.put(field[0], Long.parseLong(field[1]));
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.w(TAG, "no meminfo", e);
        }
        long total = mem.getOrDefault("MemTotal", 0L);
        long free = mem.getOrDefault("MemFree", 0L);
        double load = ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage();
        return new JSONObject()
                .put("cpu", (int) Math.min(100, Math.max(0, 100 * load / Runtime.getRuntime().availableProcessors())))
                .put("memory", total == 0 ? 0 : (int) (100 * (total - free) / total))
                .put("low_free", mem.getOrDefault("LowFree", free))
                .put("slab", mem.getOrDefault("Slab", 0L));
    }

    private JSONObject channel(String participant, String pipe, String codec, String resolution,
                               int settingKbps, int actualKbps, int frameRate) throws JSONException {
        return new JSONObject()
                .put("participantName", participant)
                .put("pipeName", pipe)
                .put("codec", codec)
                .put("resolution", resolution)
                .put("rtp_settingBitRate", settingKbps)
                .put("rtp_actualBitRate", actualKbps)
                .put("frameRate", frameRate)
                .put("packageLost", 0)
                .put("packageLostRate", 0)
                .put("jitter", 0)
                .put("lprState", "off");
    }

    // ---- delivery ----

    private static String[] event(String action, JSONObject data) {
        return new String[] {action, data.toString()};
    }

    private static JSONObject source(String sourceId) throws JSONException {
        return new JSONObject().put("sourceId", sourceId);
    }

    private static JSONObject parse(String json) {
        try {
            return json == null || json.trim().isEmpty() ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Runs a step of the call on the engine thread after delayMs, then sends what it produced. */
    private void later(long delayMs, Step step) {
        schedule(delayMs, () -> {
            List<String[]> events = new ArrayList<>();
            synchronized (this) {
                step.run(events);
            }
            deliver(events);
        });
    }

    private void post(List<String[]> events) {
        if (!events.isEmpty()) {
            schedule(0, () -> deliver(events));
        }
    }

    private interface Task {
        void run() throws JSONException;
    }

    private void schedule(long delayMs, Task task) {
        try {
            thread.schedule(() -> {
                try {
                    task.run();
                } catch (Throwable e) {
                    Log.e(TAG, "engine thread", e);
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException stopped) {
            Log.d(TAG, "engine stopped, event dropped");
        }
    }

    /** The native thread's up-call: SdkJniWrapImpl.sdk2java, which hands on to RpmService.dispatch. */
    private void deliver(List<String[]> events) {
        for (String[] e : events) {
            wrap.sdk2java(e[0], e[1]);
        }
    }
}
