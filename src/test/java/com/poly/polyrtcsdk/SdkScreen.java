package com.poly.polyrtcsdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.SDKConfigKey;
import com.poly.polyrtcsdk.data.SDKLoginResult;
import com.poly.polyrtcsdk.data.SvcCallLayout;
import com.quatero.hedumeeting.AppHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rpm.sdk.data.RosterParticipantInfo;

/**
 * A screen of the app as the SDK sees it: its callbacks, written down in the order they come, and
 * the views that a call screen hands to the SDK.
 */
public final class SdkScreen implements IPolyIXVOVOCallbacks {
    private static final Duration WAIT = Duration.ofSeconds(5);
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public String userInfo;
    public ChannelStatList stats;

    /** As the app's screens do once PolyHsMeetingApp has bound the service: register with the SDK. */
    public PolyIXVOVO register() {
        AppHost.idle();
        PolyIXVOVO sdk = PolyIXVOVO.getInstance();
        sdk.registerCallBack(this);
        sdk.setConfig(SDKConfigKey.CFG_SERVER_ADDR, "localhost");
        return sdk;
    }

    /** What a closing screen does: unregister from the SDK. */
    public void endProcess() {
        PolyIXVOVO.getInstance().unregisterCallBack(this);
    }

    /** A new user's first sign-in: verify, set a password, log in; returns the session token. */
    public String signIn(PolyIXVOVO sdk) throws JSONException {
        sdk.verifyUser("ann");
        expect("AuthNeedSetPassword");
        sdk.setPassword("ann", "", "pw1");
        expect("AuthSetPasswordSuccess");
        sdk.login("ann", "pw1");
        expect("AuthLoginSuccess");
        return new JSONObject(userInfo).getString("userToken");
    }

    /** What the call screens do in onCreate: hand their views to the SDK, which places the call. */
    public static void openCall(PolyIXVOVO sdk) {
        Context app = RuntimeEnvironment.getApplication();
        sdk.initCallLayout(new SvcCallLayout(app, null), new FrameLayout(app), new FrameLayout(app),
                new ImageView(app));
    }

    public void expect(String entry) {
        assertTrue(entry + " not in " + log, AppHost.await(() -> log.remove(entry), WAIT));
    }

    public int count(String entry) {
        return Collections.frequency(log, entry);
    }

    @Override
    public void onLoginStatus(boolean online) {
        log.add("status " + online);
    }

    @Override
    public void onLoginResult(SDKLoginResult result, String reason) {
        userInfo = reason;
        log.add(result.name());
    }

    @Override
    public void onCallStateChanged(int state, String errString) {
        log.add("call " + state + " " + errString);
    }

    @Override
    public void showAudioOnlyIcon(boolean enable) {
        log.add("audioOnly " + enable);
    }

    @Override
    public void onUpdateStatistics(ChannelStatList channelStatList, boolean toBeContinued) {
        stats = channelStatList;
        log.add("stats");
    }

    @Override
    public void onMeetingInfoChanged(String meetingId, String meetingName) {
        log.add("meeting " + meetingId + " " + meetingName);
    }

    @Override
    public void onPasscodeRequest() {
        log.add("passcode?");
    }

    @Override
    public void onServerMuteVideo() {
        log.add("server mutes video");
    }

    @Override
    public void onServerUnmuteAudio() {
        log.add("server unmutes audio");
    }

    @Override
    public void onOverheatAlertNotify(boolean overheat) {
        log.add("overheat " + overheat);
    }

    @Override
    public void onToolbarAudioMute(boolean mute, boolean micMuted) {
        log.add("toolbar audio " + mute);
    }

    @Override
    public void onToolbarVideoMute(boolean videoMute) {
        log.add("toolbar video " + videoMute);
    }

    @Override
    public void onToolBarPIP(boolean openPIP) {
        log.add("pip " + openPIP);
    }

    @Override
    public void onRosterStateChanged(RosterParticipantInfo[] participants, boolean changed) {
        log.add("roster " + participants[0].getDisplayName());
    }

    @Override
    public void handleHeadsetEnableSpeaker(boolean enable) {
        log.add("speaker " + enable);
    }

    @Override
    public void onMessageOverlay(boolean show, String message, int duration, String textColor,
                                 String backgroundColor) {
        log.add("overlay " + message);
    }
}
