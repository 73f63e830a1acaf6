/*
 * Drives the call screen end to end under Robolectric. Each test opens a meeting link through
 * AppHost, follows the activities it starts in turn, and then clicks, types and sends keys on the
 * CallActivity that results. Static helpers find views, read text and drawable resource ids, fill
 * the four passcode boxes and post server mute messages to the SDK's handler. Tests wait for
 * screen changes with AppHost.await, limited by WAIT. ShadowSdkJniWrap.meetingPasscodes decides
 * whether a meeting asks for a passcode, and endCall drops the SDK's call after each test.
 */
package com.quatero.hedumeeting.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.AppHost;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.UrlJoinCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import engine.ShadowSdkJniWrap;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    /**
     * Time limit passed to each AppHost.await call in these tests.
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

    /** Opens a meeting link as a browser does; with no app screen up it goes through MainActivity. */
    static CallActivity openLink(String link) {
        AppHost.launch(UrlJoinCallActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AppHost.followNextStart(); // MainActivity, which opens the splash, then dials the link
        // The second start followed is expected to be the call screen; the cast throws
        // ClassCastException if some other activity was opened instead.
        return (CallActivity) AppHost.followNextStart();
    }

    /** Meeting 1234's link, while the meeting server holds the meeting with passcode 1357. */
    static CallActivity openPasscodeMeeting() {
        // Registered before the link is opened, so the dial that follows already finds meeting
        // 1234 under this passcode.
        ShadowSdkJniWrap.meetingPasscodes.put("1234", "1357");
        return openLink("polymeetingurl://localhost/1234");
    }

    /**
     * Opens the same link without registering a passcode, and returns only once the call's title
     * bar is on screen; otherwise the test fails.
     */
    static CallActivity connected() {
        CallActivity call = openLink("polymeetingurl://localhost/1234");
        assertTrue(AppHost.await(() -> shown(call, R.id.conversation_titlebar), WAIT));
        return call;
    }

    /**
     * Returns false when the id is not in the current layout, and also when the view or any
     * ancestor is hidden, because View.isShown checks the whole parent chain.
     */
    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /**
     * Casts without a check, so an id that is missing or is not a TextView throws rather than
     * giving empty text.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int icon(Activity a, int id) {
        // Robolectric records which resource a drawable was built from, so tests can compare the
        // button's current image with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The four passcode boxes, in the order type searches them for the focus.
     */
    static final int[] BOXES = {R.id.edit_first, R.id.edit_second, R.id.edit_third, R.id.edit_fourth};

    /** Types on the passcode screen into whichever box has the focus, as the keyboard does. */
    public static void type(Activity a, String digits) {
        // Writes one character per pass. The app is expected to move the focus on after each box
        // fills; if no box has the focus, the character is dropped silently.
        for (char c : digits.toCharArray()) {
            for (int id : BOXES) {
                if (a.findViewById(id).isFocused()) {
                    ((EditText) a.findViewById(id)).setText(String.valueOf(c));
                    // Without the break, a focus move to a later box during setText would let the
                    // same digit fill that box too.
                    break;
                }
            }
        }
        // Idles only once, after all characters, so the focus must move inside setText itself for
        // the next digit to land in the next box.
        AppHost.idle();
    }

    public static void key(Activity a, int code) {
        // Sends only the key-down event; the idle after it runs whatever the activity posted in
        // response.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        AppHost.idle();
    }

    @Test
    public void passcodeLinkAsksAgainAfterAWrongCodeAndConnectsOnTheRightOne() {
        CallActivity call = openPasscodeMeeting();
        assertTrue(AppHost.await(() -> shown(call, R.id.edit_first), WAIT));
        assertFalse(shown(call, R.id.error_view));
        // The passcode screen's view is built again, as on a return to it; typing goes on in the
        // new boxes.
        Fragment screen = call.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Detaching and then attaching the fragment destroys and rebuilds its view hierarchy but
        // keeps the same fragment instance; commitNow applies each step at once.
        call.getFragmentManager().beginTransaction().detach(screen).commitNow();
        call.getFragmentManager().beginTransaction().attach(screen).commitNow();
        AppHost.idle();

        // Fills the first two boxes and leaves the focus on the empty third.
        type(call, "12");
        key(call, KeyEvent.KEYCODE_DEL); // clears the box before the empty one that has the focus
        assertEquals("", text(call, R.id.edit_second));
        assertTrue(call.findViewById(R.id.edit_second).isFocused());
        // Completes the code as 1999, since the first box still holds 1. That is wrong against
        // 1357, so the error line shows and the first box is emptied.
        type(call, "999");
        assertTrue(AppHost.await(() -> shown(call, R.id.error_view), WAIT));
        assertEquals("", text(call, R.id.edit_first));

        // Typed into the emptied boxes from the first one on, the right code joins the call and
        // hides the passcode container.
        type(call, "1357");
        assertTrue(AppHost.await(() -> shown(call, R.id.conversation_titlebar), WAIT));
        assertFalse(shown(call, R.id.fragment_container));
    }

    @Test
    public void thirdWrongPasscodeEndsTheScreenWithItsReason() {
        CallActivity call = openPasscodeMeeting();
        assertTrue(AppHost.await(() -> shown(call, R.id.edit_first), WAIT));
        // First wrong code; the loop sends the second and third, so three wrong codes go in all.
        type(call, "0000");
        for (int i = 0; i < 2; i++) {
            // typing hides the error line, so a shown one is the next request's screen
            assertTrue(AppHost.await(() -> shown(call, R.id.error_view), WAIT));
            type(call, "0000");
        }
        assertTrue(AppHost.await(() -> shown(call, R.id.disconnecting_text), WAIT));
        assertEquals(call.getString(R.string.call_end_passcode_failed), text(call, R.id.disconnecting_text));
        // Moves the main looper's clock forward two seconds and runs whatever the screen scheduled
        // in that span; after that the activity is finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(call.isFinishing());
    }

    @Test
    public void backBeforeTheCallConnectsHangsUpWithoutAsking() {
        CallActivity call = openPasscodeMeeting();
        assertTrue(AppHost.await(() -> shown(call, R.id.edit_first), WAIT));
        call.findViewById(R.id.network_condition).performClick(); // statistics only in a call
        assertFalse(shown(call, R.id.call_statics));
        // Back is pressed while the passcode screen still shows, before any call is connected.
        key(call, KeyEvent.KEYCODE_BACK);
        assertTrue(AppHost.await(() -> shown(call, R.id.disconnecting_text), WAIT));
        assertEquals(call.getString(R.string.call_end_hangup), text(call, R.id.disconnecting_text));
        // getLatestDialog is null only if no dialog has been shown in this test, so no
        // confirmation came up before the hang-up.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rosterListsMeWithMyMicAndSpeakerSwitchFollowsTheAudioRoute() {
        CallActivity call = connected();
        assertTrue(AppHost.await(() -> shown(call, R.id.roster_btn), WAIT)); // on the first full list
        assertEquals("1", text(call, R.id.roster_participant_numbers));

        // A link's call starts muted, and the screen says so.
        assertTrue(PolyIXVOVO.getInstance().getCurrentAudioMuteStatus());
        assertEquals(R.drawable.icon_mic_off, icon(call, R.id.mute_btn));
        // The indicator's starting state is read rather than assumed, so the toggle checks below
        // hold whichever way it starts.
        boolean muted = shown(call, R.id.mute_indicator);
        call.findViewById(R.id.mute_btn).performClick();
        assertEquals(!muted, shown(call, R.id.mute_indicator));
        // One click flips both the indicator and the mic icon.
        assertEquals(muted ? R.drawable.icon_mic_on : R.drawable.icon_mic_off, icon(call, R.id.mute_btn));

        call.findViewById(R.id.roster_btn).performClick();
        Dialog roster = ShadowDialog.getLatestDialog();
        assertTrue(roster instanceof RosterControllerDlg && roster.isShowing());
        assertEquals("Participants (1)", ((TextView) roster.findViewById(R.id.roster_title)).getText().toString());
        // Builds the first row straight from the adapter, with no view to reuse and no parent, to
        // read what the list shows for the local user.
        View me = ((ListView) roster.findViewById(R.id.roster_list_view)).getAdapter().getView(0, null, null);
        assertEquals(" (me)", ((TextView) me.findViewById(R.id.owner)).getText().toString());
        // The audio mark in my row follows the mute state as it stands after the click above.
        assertEquals(!muted, me.findViewById(R.id.audio_status).getVisibility() == View.VISIBLE);
        roster.findViewById(R.id.close_button).performClick();
        assertFalse(roster.isShowing());
        // With no list yet the dialog keeps its own title and lists no one.
        Dialog none = new RosterControllerDlg(call, null);
        none.show();
        assertEquals(0, ((ListView) none.findViewById(R.id.roster_list_view)).getAdapter().getCount());
        none.dismiss();

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // Two clicks check both directions: from whatever route the audio manager starts in, and
        // back again.
        for (int i = 0; i < 2; i++) {
            boolean speaker = audio.isSpeakerphoneOn();
            call.findViewById(R.id.speaker_switch).performClick();
            AppHost.idle();
            assertEquals(!speaker, audio.isSpeakerphoneOn());
            // The icon shows the state after the click: a speaker that was on is now off and shows
            // the off image.
            assertEquals(speaker ? R.drawable.sdk_call_speaker_off : R.drawable.sdk_call_speaker_on,
                    icon(call, R.id.speaker_switch));
        }
    }

    /** What the service reports when the meeting server locks or releases the local mute. */
    public static void serverMute(boolean audioMuted, boolean allowSelfUnmute) {
        // Queued on the SDK singleton's handler with both flags in its data bundle; AppHost.idle
        // then lets it run before the caller checks the screen.
        Message m = PolyIXVOVO.getInstance().handler.obtainMessage(1213);
        m.getData().putBoolean("audioMuted", audioMuted);
        m.getData().putBoolean("allowSelfUnmute", allowSelfUnmute);
        m.sendToTarget();
        AppHost.idle();
    }

    @Test
    public void serverMuteLocksTheMicAndItsUnmuteIsConfirmedByTheUser() {
        CallActivity call = connected();
        PolyIXVOVO sdk = PolyIXVOVO.getInstance();
        serverMute(true, false);
        // While the mic is locked with no self-unmute allowed, the button shows the disabled
        // image, and a click changes neither the image nor the SDK's mute state.
        assertEquals(R.drawable.icon_mic_disabled, icon(call, R.id.mute_btn));
        call.findViewById(R.id.mute_btn).performClick();
        assertEquals(R.drawable.icon_mic_disabled, icon(call, R.id.mute_btn));
        assertTrue(sdk.getCurrentAudioMuteStatus());

        // Releasing the lock with self-unmute allowed asks the user rather than unmuting at once.
        serverMute(false, true);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof UnmuteConfirmDlg && ask.isShowing());
        TextView stay = ask.findViewById(R.id.stay_mute);
        assertEquals("Stay muted(30)", stay.getText().toString());
        // The countdown starts at 30; waiting for 29 shows that it ticks, and the mic stays muted
        // meanwhile.
        assertTrue(AppHost.await(() -> "Stay muted(29)".equals(stay.getText().toString()), WAIT));
        assertEquals(R.drawable.icon_mic_off, icon(call, R.id.mute_btn));

        // Choosing unmute closes the dialog and unmutes both the screen and the SDK.
        ask.findViewById(R.id.unmute_now).performClick();
        assertFalse(ask.isShowing());
        assertEquals(R.drawable.icon_mic_on, icon(call, R.id.mute_btn));
        assertFalse(shown(call, R.id.mute_indicator));
        assertFalse(sdk.getCurrentAudioMuteStatus());
    }
}
