/*
 * Robolectric tests of the call screen, which dial meeting 1234 the way the main screen does and
 * run against the SDK's shadows. The open helper launches the main screen, follows the splash,
 * dials, and takes the started call screen. The dial helper then waits for the title bar to
 * appear. The shown, text, statCell and talkPops helpers read views, and threads stand in for the
 * socket and web server threads that deliver events. endCall drops the call after each test.
 */
package com.quatero.hedumeeting.phcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.AppHost;
import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.PolyHsMeetingApp;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.WMSEvent;
import com.quatero.hedumeeting.ui.call.CallActivityTest;
import com.quatero.hedumeeting.ui.call.HangUpConfirmDlg;
import com.quatero.hedumeeting.ui.call.HomeKeyReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import engine.ShadowSdkJniWrap;

@RunWith(RobolectricTestRunner.class)
public class PHCallActivityTest {
    /**
     * This is the default wait; tests that depend on slower timers pass longer durations.
     */
    private static final Duration WAIT = Duration.ofSeconds(5);

    /**
     * The SDK's statics outlive the test's app, as no process does: a call left up would block the
     * next test's dial, and the next app would unregister this app's phone-state receiver.
     */
    @After
    public void endCall() {
        PolyIXVOVO.getInstance().dropCall();
    }

    /** Dials meeting 1234 from the main screen as the web page's "conf dial" does; returns the call screen. */
    static PHCallActivity open() {
        MainActivity main = AppHost.launchFromLauncher();
        AppHost.followNextStart(); // the splash that a first launch opens
        // Dials meeting 1234 as "Tester"; the "1024" passed here appears later in the statistics
        // title.
        main.makeCall2("1234", false, "Tester", "1024", false, false);
        // The next activity started after the dial is the call screen.
        return (PHCallActivity) AppHost.followNextStart();
    }

    /** Returns the call screen of meeting 1234, connected. */
    static PHCallActivity dial() {
        PHCallActivity call = open();
        // The title bar serves as the sign that the call connected, and the test waits for it up
        // to WAIT.
        assertTrue(AppHost.await(() -> shown(call, R.id.conversation_titlebar), WAIT));
        return call;
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // A view that is not found counts as not shown, because some ids exist only on some
        // screens of the call.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The statistics panel's cell in the row of the given channel ("ATX", "PVTX", ...), or null. */
    static String statCell(Activity a, String channel, int column) {
        TableLayout table = a.findViewById(R.id.call_stat_value);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Column 1 of each row holds the channel name, and column indexes count from the row's
            // first child.
            if (channel.equals(((TextView) row.getChildAt(1)).getText().toString())) {
                return ((TextView) row.getChildAt(column)).getText().toString();
            }
        }
        // Returns null when no row matches, for example before the first refresh fills the table;
        // the await in the first test keeps polling until then.
        return null;
    }

    @Test
    public void dialledMeetingConnectsAndToolbarMutesReachTheEngineAndSwitchesCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front. The call opens camera 1, and the switch
        // button moves it to camera 0.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        PHCallActivity call = dial();
        assertTrue(AppHost.await(() -> ShadowCamera.getLastOpenedCameraId() == 1, WAIT));
        assertEquals("1234", text(call, R.id.bridge_number));
        assertFalse(shown(call, R.id.fragment_container));
        assertTrue(shown(call, R.id.ph_conversation_indicaterbar));

        View mic = call.findViewById(R.id.ph_mic_btn);
        View camera = call.findViewById(R.id.ph_camera_btn);
        View cameraSwitch = call.findViewById(R.id.ph_camera_switch_btn);
        assertTrue(cameraSwitch.isEnabled());
        mic.performClick();
        camera.performClick();
        assertTrue(mic.isSelected());
        assertTrue(shown(call, R.id.mute_indicator));
        assertTrue(camera.isSelected());
        assertTrue(shown(call, R.id.videomute_indicator));
        // While the camera is muted, the switch button is disabled; it is enabled again once the
        // camera is unmuted.
        assertFalse(cameraSwitch.isEnabled());

        // The engine's statistics, refreshed every 5 s, show that it sends no sound and no frames.
        call.findViewById(R.id.network_condition).performClick();
        assertTrue(shown(call, R.id.call_statics));
        // The test allows 8 s, which is more than one 5 s refresh. Column 5 of the ATX row and
        // column 6 of the PVTX row read 0 while muted.
        assertTrue(AppHost.await(() -> "0".equals(statCell(call, "ATX", 5))
                && "0".equals(statCell(call, "PVTX", 6)), Duration.ofSeconds(8)));
        assertEquals("OPUS", statCell(call, "ARX", 2));
        // The "1024" given to makeCall2 appears in the panel title.
        assertTrue(text(call, R.id.call_info_title).contains("1024"));
        assertEquals("Meeting ID 1234", text(call, R.id.call_room_id));
        call.findViewById(R.id.close_button).performClick();
        assertFalse(shown(call, R.id.call_statics));

        mic.performClick();
        camera.performClick();
        assertFalse(mic.isSelected());
        assertFalse(shown(call, R.id.mute_indicator));
        assertFalse(shown(call, R.id.videomute_indicator));
        assertTrue(cameraSwitch.isEnabled());
        cameraSwitch.performClick();
        assertTrue(AppHost.await(() -> ShadowCamera.getLastOpenedCameraId() == 0, WAIT));
    }

    /** A meeting joined by its ID, which the meeting server holds with a passcode. */
    @Test
    public void passcodeIsSentOnlyWhenAllFourDigitsAreTypedAndAskedAgainUntilRight() {
        // The shadow server holds meeting 1234 behind passcode 1357, so the call stops at the
        // passcode prompt.
        ShadowSdkJniWrap.meetingPasscodes.put("1234", "1357");
        PHCallActivity call = open();
        assertTrue(AppHost.await(() -> shown(call, R.id.edit_first), WAIT));
        CallActivityTest.type(call, "13");
        // After "13" and a delete, only "1" is left. The second box is empty and keeps focus, and
        // nothing is sent yet.
        CallActivityTest.key(call, KeyEvent.KEYCODE_DEL);
        assertEquals("", text(call, R.id.edit_second));
        assertTrue(call.findViewById(R.id.edit_second).isFocused());
        assertFalse(shown(call, R.id.error_view));

        // The three digits 999 follow the 1 to make the wrong passcode 1999. All four digits are
        // typed, so it is sent, the error shows, and the boxes clear.
        CallActivityTest.type(call, "999");
        assertTrue(AppHost.await(() -> shown(call, R.id.error_view), WAIT));
        assertEquals("", text(call, R.id.edit_first));
        // The right passcode connects the call and the prompt goes away.
        CallActivityTest.type(call, "1357");
        assertTrue(AppHost.await(() -> shown(call, R.id.conversation_titlebar), WAIT));
        assertFalse(shown(call, R.id.fragment_container));
    }

    @Test
    public void hangUpAsksFirstThenEndsTheScreenWithTheReason() {
        PHCallActivity call = dial();
        View hangUp = call.findViewById(R.id.ph_hangup_btn);

        hangUp.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof HangUpConfirmDlg && confirm.isShowing());
        confirm.findViewById(R.id.confirm_cancel).performClick();
        assertFalse(confirm.isShowing());
        // Idling runs what the cancel posted; the call stays up with its indicator bar.
        AppHost.idle();
        assertTrue(shown(call, R.id.ph_conversation_indicaterbar));

        hangUp.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_hang_up).performClick();
        assertTrue(AppHost.await(() -> shown(call, R.id.fragment_container)
                && call.findViewById(R.id.disconnecting_text) != null, WAIT));
        // The disconnecting screen shows the hang-up reason.
        assertEquals(call.getString(R.string.call_end_hangup), text(call, R.id.disconnecting_text));
        // The screen does not finish at once but after a delay that 2 s of looper time covers.
        assertFalse(call.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(call.isFinishing());
    }

    @Test
    public void serverLockDisablesTheMicUntilTheServerLiftsIt() {
        PHCallActivity call = dial();
        PolyIXVOVO sdk = PolyIXVOVO.getInstance();
        View mic = call.findViewById(R.id.ph_mic_btn);
        // The server lock disables the mic button and mutes the engine's audio.
        CallActivityTest.serverMute(true, false);
        assertFalse(mic.isEnabled());
        assertTrue(sdk.getCurrentAudioMuteStatus());

        CallActivityTest.serverMute(false, true);
        // Lifting the lock enables the button but leaves the mic muted until the user taps it.
        assertTrue(mic.isEnabled());
        assertTrue(mic.isSelected());
        assertTrue(sdk.getCurrentAudioMuteStatus());
        mic.performClick();
        assertFalse(mic.isSelected());
        assertFalse(sdk.getCurrentAudioMuteStatus());
    }

    /** Raised hands and likes of others arrive on the meeting socket's thread. */
    @Test
    public void eachRaisedHandStaysFiveSecondsEvenWhenTwoArriveTogether() throws InterruptedException {
        PHCallActivity call = dial();
        // This thread stands in for the meeting socket and hands over two raise-hand events back
        // to back.
        Thread socket = new Thread(() -> {
            for (String name : new String[]{"Ann", "Bob"}) {
                WMSEvent hand = new WMSEvent();
                hand.setMsgType(WMSEvent.Value_MsgType_RAISE_HAND);
                hand.setUserName(name);
                call.mPHTalkPopOverlay.onOverlayIconMsg(hand, 0);
            }
        });
        socket.start();
        // The join makes sure both events were handed over before the main looper runs.
        socket.join();
        AppHost.idle();
        assertEquals(2, talkPops(call));
        // The test waits up to 7 s for the first hand to go. One second later, exactly one hand is
        // still shown.
        assertTrue(AppHost.await(() -> talkPops(call) < 2, Duration.ofSeconds(7)));
        Thread.sleep(1000);
        AppHost.idle();
        assertEquals(1, talkPops(call));
    }

    private static int talkPops(Activity a) {
        int shown = 0;
        // Counts how many of the six pop cells are visible.
        for (int id : new int[]{R.id.ph_talkpop_cell0, R.id.ph_talkpop_cell1, R.id.ph_talkpop_cell2,
                R.id.ph_talkpop_cell3, R.id.ph_talkpop_cell4, R.id.ph_talkpop_cell5}) {
            shown += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void overlayHidesAfterTenSecondsAndTapsOrBackToggleIt() {
        PHCallActivity call = dial();
        assertTrue(shown(call, R.id.conversation_titlebar));
        // Ten seconds of looper time with no touch hides the title bar and the toolbar.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(shown(call, R.id.conversation_titlebar));
        assertFalse(shown(call, R.id.ph_mic_btn));

        tap(call);
        assertTrue(shown(call, R.id.conversation_titlebar));
        assertTrue(shown(call, R.id.ph_mic_btn));
        tap(call);
        assertFalse(shown(call, R.id.conversation_titlebar));

        // Back while connected only shows the overlay; the call goes on.
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(call, R.id.conversation_titlebar));
        assertFalse(call.isFinishing());
    }

    private static void tap(Activity a) {
        // A down and an up at (10, 10) with the same time make one tap on the window's root view.
        long now = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.idle();
    }

    @Test
    public void participantsButtonOpensTheWebPageWhichClosesIt() {
        PHCallActivity call = dial();
        View roster = call.findViewById(R.id.ph_roster_btn);
        assertFalse(roster.isEnabled()); // for the first 10 s of the screen
        // The test waits up to 12 s so that the 10 s of disabled state has passed.
        assertTrue(AppHost.await(roster::isEnabled, Duration.ofSeconds(12)));
        roster.performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof PHParticipantDlg && page.isShowing());
        WebView web = page.findViewById(R.id.ph_webview_participant2);
        int port = ((PolyHsMeetingApp) PolyHsMeetingApp.getContext()).getUsedWSPort();
        // The page is loaded from the assets, and its URL carries the local server's port so the
        // page can connect back.
        assertEquals("file:///android_asset/web/index.html#/participants?port=" + port,
                shadowOf(web).getLastLoadedUrl());

        // The page's close event arrives on the web server's thread; a double tap sends it twice.
        Thread server = new Thread(() -> {
            ((PolyHsMeetingApp) PolyHsMeetingApp.getContext()).closeParticipant();
            ((PolyHsMeetingApp) PolyHsMeetingApp.getContext()).closeParticipant();
        });
        server.start();
        try {
            // The join makes sure both closes were posted before idling runs them on the main
            // looper.
            server.join();
        } catch (InterruptedException e) {
            // An interrupted join fails the test instead of being ignored.
            throw new AssertionError(e);
        }
        AppHost.idle();
        assertFalse(page.isShowing());
    }

    @Test
    public void homeKeyPostsANotificationThatReturnsToTheCall() {
        PHCallActivity call = dial();
        NotificationManager notifications = (NotificationManager) call.getSystemService(Context.NOTIFICATION_SERVICE);
        // A "recentapps" reason posts no notice; only "homekey" does.
        call.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        AppHost.idle();
        assertEquals(0, shadowOf(notifications).size());

        call.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.idle();
        // The notice is looked up by id 12356.
        Notification n = shadowOf(notifications).getNotification(12356);
        assertNotNull(n);
        // Tapping the notice brings back the call screen.
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PHCallActivity.class.getName(), back.getComponent().getClassName());

        // The next call screen's receiver clears a notice that is still up.
        new HomeKeyReceiver(call);
        // Constructing the receiver alone removes the notice left up by the home key.
        assertEquals(0, shadowOf(notifications).size());
    }
}
