/*
 * Drives the PolyIXVOVO facade through sign-in, logout, requests made at a cold start, and calls,
 * checking the entries that SdkScreen logs as the callbacks arrive. Before each test, connect
 * registers the screen and points the server at localhost; after it, endProcess unregisters the
 * screen. Calls follow one order: makeCall sets the state, SdkScreen.openCall hands over the views
 * that place the call, expect waits for the engine's events, and dropCall ends the call.
 * Statistics arrive in polls, so a test that needs fresh numbers clears stats and waits up to
 * POLL.
 */
package com.poly.polyrtcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.poly.polyrtcsdk.data.ChannelStatistics;
import com.poly.polyrtcsdk.data.SDKCallParam;
import com.poly.polyrtcsdk.data.SDKCallState;
import com.poly.polyrtcsdk.data.SDKConfigKey;
import com.quatero.hedumeeting.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import call.service.CallTimer.CallEndReason;
import engine.ShadowSdkJniWrap;

/**
 * The SDK facade as the app's screens use it: requests go through the bound RpmService to the
 * engine stand-in, and its answers come back to a registered IPolyIXVOVOCallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PolyIXVOVOTest {
    /** One statistics poll period (5 s) and some room. */
    private static final Duration POLL = Duration.ofSeconds(8);

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkScreen screen = new SdkScreen();
    private PolyIXVOVO sdk;

    @Before
    public void connect() {
        sdk = screen.register();
    }

    @After
    public void endProcess() {
        screen.endProcess();
    }

    @Test
    public void firstSignInSetsAPasswordThenLogsIn() throws Exception {
        // A new user's first verify answers AuthNeedSetPassword. Setting a password with an empty
        // old one succeeds, and a second verify then finds the user valid.
        sdk.verifyUser("ann");
        screen.expect("AuthNeedSetPassword");
        sdk.setPassword("ann", "", "pw1");
        screen.expect("AuthSetPasswordSuccess");
        sdk.verifyUser("ann");
        screen.expect("AuthUserValid");

        // A wrong old password is refused, so pw2 never takes effect: logging in with it fails,
        // while pw1 still works.
        sdk.setPassword("ann", "wrong", "pw2");
        screen.expect("AuthSetPasswordFailed");
        sdk.login("ann", "pw2");
        screen.expect("AuthInvalidPassword");
        sdk.login("ann", "pw1");
        screen.expect("AuthLoginSuccess");
        // onLoginResult stores its reason string in userInfo; on success that string is JSON with
        // a non-empty userToken.
        assertFalse(new JSONObject(screen.userInfo).getString("userToken").isEmpty());
        // getLoginStatus answers through onLoginStatus, which logs "status true" or "status
        // false".
        sdk.getLoginStatus();
        screen.expect("status true");
    }

    @Test
    public void logoutEndsTheSessionAndItsToken() throws Exception {
        String token = screen.signIn(sdk);
        sdk.logout();
        screen.expect("AuthLogoutSuccess");
        sdk.getLoginStatus();
        screen.expect("status false");
        // The token taken before the logout must no longer be accepted.
        sdk.loginWithToken(token);
        screen.expect("AuthInvalidToken");

        sdk.login("ann", "pw1");
        screen.expect("AuthLoginSuccess");
        // The token from the new login signs in again without the password.
        sdk.loginWithToken(new JSONObject(screen.userInfo).getString("userToken"));
        screen.expect("AuthLoginSuccess");
        sdk.getLoginStatus();
        screen.expect("status true");
    }

    /** At a cold start the screens ask before the bind is done; each request is sent once, after it. */
    @Test
    public void requestsMadeBeforeTheBindAreEachSentOnceAfterIt() {
        screen.endProcess(); // a new process: PolyHsMeetingApp starts the SDK, and the first screen
        // Clearing the singleton makes getInstance build a fresh facade, so startup runs as in a
        // new process, with no service bound yet.
        PolyIXVOVO.instance = null;
        sdk = PolyIXVOVO.getInstance(); // asks at once, before the bind is done
        sdk.startup(app);
        sdk.registerCallBack(screen);
        sdk.setConfig(SDKConfigKey.CFG_SERVER_ADDR, "localhost");

        // Both requests go out before the bind completes. The two expects show that each is
        // answered, and the await fails the test if a second "status false" shows within 600 ms.
        sdk.getLoginStatus();
        sdk.verifyUser("bob");
        screen.expect("AuthNeedSetPassword");
        screen.expect("status false");
        assertFalse("login status asked again: " + screen.log,
                AppHost.await(() -> screen.count("status false") > 1, Duration.ofMillis(600)));
    }

    @Test
    public void callConnectsReportsAndHangsUp() {
        sdk.makeCall(new SDKCallParam("1234", "Ann", "1024", false, false, false));
        // makeCall only sets the state to Connecting; the call is placed once openCall hands over
        // the views.
        assertEquals(SDKCallState.Connecting, sdk.getCallState());
        SdkScreen.openCall(sdk);

        // expect removes each entry it matches from the log, so each expect uses up one event; the
        // order between different entries is not checked.
        screen.expect("meeting 1234 1234");
        // onCallStateChanged logs state 1 with the server address at connect and state 2 at
        // disconnect.
        screen.expect("call 1 localhost");
        assertEquals(SDKCallState.Connected, sdk.getCallState());
        screen.expect("roster Ann");
        screen.expect("pip false");
        screen.expect("stats");
        assertEquals(960, screen.stats.media_statistics.pvtx.get(0).rtp_actualBitRate);

        sdk.dropCall();
        // dropCall sets Disconnecting at once; Disconnected comes with the state-2 event, and the
        // reason is the ordinal of REASON_HANGUP.
        assertEquals(SDKCallState.Disconnecting, sdk.getCallState());
        screen.expect("call 2 localhost");
        assertEquals(SDKCallState.Disconnected, sdk.getCallState());
        assertEquals(CallEndReason.REASON_HANGUP.ordinal(), sdk.getDisconnectedReason());
    }

    @Test
    public void callToNoServerEndsWithItsReason() {
        // With an empty server address the call still goes through openCall, then ends with state
        // 2, an empty address and REASON_ADDR_INVALID.
        sdk.setConfig(SDKConfigKey.CFG_SERVER_ADDR, "");
        sdk.makeCall(new SDKCallParam("1234", "Ann", "1024", false, false, false));
        SdkScreen.openCall(sdk);
        screen.expect("call 2 ");
        assertEquals(CallEndReason.REASON_ADDR_INVALID.ordinal(), sdk.getDisconnectedReason());
    }

    /**
     * A link call during a call is refused at once; a second makeCall is refused by the service,
     * so the call screen dials the first one again.
     */
    @Test
    public void aCallIsPlacedOnlyWhileIdle() {
        sdk.makeCall(new SDKCallParam("1234", "Ann", "1024", false, false, false));
        SdkScreen.openCall(sdk);
        screen.expect("call 1 localhost");
        // A link call made while connected is refused at once with the in-progress toast.
        sdk.makeUrlCall("https://localhost/5678", "Ann");
        assertEquals(app.getString(R.string.polymeeting_in_progress), ShadowToast.getTextOfLatestToast());
        sdk.makeCall(new SDKCallParam("5678", "Ann", "1024", false, false, false));
        sdk.dropCall();
        screen.expect("call 2 localhost");

        // With the log cleared, the contains check below sees only the redial's events, which name
        // meeting 1234, not 5678.
        screen.log.clear();
        SdkScreen.openCall(sdk);
        screen.expect("call 1 localhost");
        assertTrue(screen.log.toString(), screen.log.contains("meeting 1234 1234"));
        sdk.dropCall();
        screen.expect("call 2 localhost");

        // Once the line is idle, a new makeCall is placed with its own meeting id.
        sdk.makeCall(new SDKCallParam("5678", "Ann", "1024", false, false, false));
        SdkScreen.openCall(sdk);
        screen.expect("meeting 5678 5678");
        sdk.dropCall();
        screen.expect("call 2 localhost");
    }

    @Test
    public void audioOnlyCallShowsItsIconUntilItEnds() {
        // showAudioOnlyIcon logs true when the call opens and false after dropCall.
        sdk.makeCall(new SDKCallParam("1234", "Ann", "64", true, false, false));
        SdkScreen.openCall(sdk);
        screen.expect("audioOnly true");
        screen.expect("call 1 localhost");
        sdk.dropCall();
        screen.expect("audioOnly false");
    }

    @Test
    public void passcodeIsAskedAgainUntilItIsRight() {
        // ShadowSdkJniWrap.meetingPasscodes makes meeting 1234 require "42"; the link call asks
        // for it through onPasscodeRequest.
        ShadowSdkJniWrap.meetingPasscodes.put("1234", "42");
        sdk.makeUrlCall("https://localhost/1234", "Ann");
        SdkScreen.openCall(sdk);
        screen.expect("passcode?");
        // Clearing the log drops the first request, so the next expect has to match a new request
        // that follows the wrong code.
        screen.log.clear();
        sdk.sendPasscode("41");
        screen.expect("passcode?");
        sdk.sendPasscode("42");
        screen.expect("call 1 localhost");
        sdk.dropCall();
        screen.expect("call 2 localhost");
    }

    /** Mute chosen before the call reaches the engine at connect; toggles in the call follow. */
    @Test
    public void muteStateReachesTheEngineAndItsStatistics() {
        sdk.makeCall(new SDKCallParam("1234", "Ann", "1024", false, true, true));
        SdkScreen.openCall(sdk);
        screen.expect("stats");
        // Both were muted before the call, so the first poll shows zero audio bit rate and zero
        // video frame rate.
        assertEquals(0, atx().rtp_actualBitRate);
        assertEquals(0, screen.stats.media_statistics.pvtx.get(0).frameRate);
        assertTrue(sdk.getCurrentAudioMuteStatus());

        sdk.muteLocalAudio(false);
        sdk.muteLocalVideo(false);
        assertFalse(sdk.getCurrentAudioMuteStatus());
        assertFalse(sdk.getCurrentVideoMuteStatus());
        // Nulling stats and waiting for a new value skips the poll already reported; POLL covers
        // one period, so the next poll shows the unmuted numbers.
        screen.stats = null;
        assertTrue(AppHost.await(() -> screen.stats != null, POLL));
        assertEquals(64, atx().rtp_actualBitRate);
        assertEquals(30, screen.stats.media_statistics.pvtx.get(0).frameRate);
        sdk.dropCall();
        screen.expect("call 2 localhost");
    }

    /**
     * Reads the first audio transmit channel of the latest statistics, so stats must have been
     * set.
     */
    private ChannelStatistics atx() {
        return screen.stats.media_statistics.atx.get(0);
    }
}
