/*
 * Tests MainActivity's native screens by clicking and typing into their views, then checking the
 * fragment shown in the container, the views' visibility and the custom.cfg file the app saves.
 * Each click runs AppHost.idle so posted work finishes first. Screen changes that wait on the
 * server are polled with awaitScreen for up to ten seconds. pointServerHere must run before
 * signing in or dialling, so that requests go to HERE. The static helpers (pointServerHere,
 * signUp, click, started, awaitConnected) are also used by the URL-join tests.
 */
package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.data.SDKCallState;
import com.poly.polyrtcsdk.data.SDKLoginResult;
import com.quatero.hedumeeting.ui.call.CallActivity;
import com.quatero.hedumeeting.ui.config.CustomSettings;
import com.quatero.hedumeeting.ui.main.ChangePwdFragment;
import com.quatero.hedumeeting.ui.main.MainFragment;
import com.quatero.hedumeeting.ui.main.SetPwdFragment;
import com.quatero.hedumeeting.ui.main.SignInNameFragment;
import com.quatero.hedumeeting.ui.main.SignInPwdFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The native screens that MainActivity hosts, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The conference server, pointed at this machine through the settings screen. */
    static final String HERE = "127.0.0.1:8642";

    @Test
    public void newUserSetsAPasswordIsSignedInAndSignsOut() throws Exception {
        // AppStartTest.home returns the activity already on its main screen; other tests start
        // from AppHost.launchFromLauncher instead.
        MainActivity main = AppStartTest.home();
        pointServerHere(main);
        click(main, R.id.sign_in_btn);
        // With the name field empty, the next button shows the name error and stays on the name
        // screen.
        click(main, R.id.username_next_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.name_error_msg).getVisibility());
        assertTrue(screen(main) instanceof SignInNameFragment);

        type(main, R.id.edit_user_name, "alice");
        // A name the server does not know yet leads to the set-password screen, not to the
        // password screen that known users get.
        click(main, R.id.username_next_btn);
        awaitScreen(main, SetPwdFragment.class);
        type(main, R.id.edit_set_password, "abc");
        // "abc" is refused with the password error message, while "secret1" below is accepted.
        click(main, R.id.change_pwd_sign_btn);
        assertEquals(main.getString(R.string.password_error_message), text(main, R.id.new_password_error_msg));
        type(main, R.id.edit_set_password, "secret1");
        click(main, R.id.change_pwd_sign_btn);
        awaitScreen(main, MainFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_account).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sign_in_btn).getVisibility());
        // savedConfig reads custom.cfg from disk, so these checks see what was written to the
        // file, not only what the app holds in memory.
        JSONObject saved = savedConfig();
        assertFalse(saved.getString("userToken").isEmpty());
        assertEquals("alice", saved.getString("userName"));

        click(main, R.id.menu_account);
        assertEquals("alice", text(main, R.id.user_name));
        assertEquals("alice", text(main, R.id.first_name));
        click(main, R.id.logout_btn);
        awaitScreen(main, MainFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_in_btn).getVisibility());
        // Sign-out empties the saved token but keeps the user name, which the next test relies on
        // to prefill the name field.
        assertEquals("", savedConfig().getString("userToken"));
    }

    @Test
    public void knownUserIsAskedForThePasswordWhichCanBeRemembered() throws Exception {
        MainActivity main = AppHost.launchFromLauncher();
        pointServerHere(main);
        signUp(main, "bob", "secret1");
        click(main, R.id.menu_account);
        click(main, R.id.logout_btn);
        awaitScreen(main, MainFragment.class);

        click(main, R.id.sign_in_btn);
        // The name field is prefilled with the user who signed in last, so pressing next goes
        // straight to the password screen.
        assertEquals("bob", text(main, R.id.edit_user_name));
        click(main, R.id.username_next_btn);
        awaitScreen(main, SignInPwdFragment.class);
        type(main, R.id.edit_password, "wrong1");
        click(main, R.id.pwd_sign_btn);
        // A wrong password only raises a toast. Because the toast comes from an async reply, it is
        // polled rather than read once.
        assertTrue(AppHost.await(() -> main.getString(R.string.sign_in_pwd_wrong)
                .equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        assertTrue(screen(main) instanceof SignInPwdFragment);

        View remember = main.findViewById(R.id.switch_remember_pwd);
        // The switch is pressed before the click, as it would be under a finger, so the click
        // counts as a tap.
        remember.setPressed(true);
        remember.performClick();
        type(main, R.id.edit_password, "secret1");
        click(main, R.id.pwd_sign_btn);
        awaitScreen(main, MainFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_account).getVisibility());
        JSONObject stored = savedConfig().getJSONObject("userPwd");
        // The remembered passwords are a JSON object keyed per account. Only one entry exists
        // here, so its first key is the one for bob.
        String key = stored.keys().next();
        String first = stored.getString(key);
        assertFalse(first.contains("secret1"));

        signOutAndBackToThePassword(main);
        assertEquals("secret1", text(main, R.id.edit_password));
        // Saved again, the same password is stored differently.
        click(main, R.id.pwd_sign_btn);
        awaitScreen(main, MainFragment.class);
        // A second save of the same password gives a different stored string, so a stored value
        // cannot be matched against another one.
        assertNotEquals(first, savedConfig().getJSONObject("userPwd").getString(key));

        // An entry that an earlier version saved, in the provider's default AES form, still fills
        // the field.
        Cipher earlier = Cipher.getInstance("AES");
        // Cipher.getInstance("AES") uses the provider's default mode and padding. The result is
        // Base64-encoded with DEFAULT flags and written through CustomSettings, not into the file.
        earlier.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(SignInPwdFragment.PASSWORD_ENC_KEY.getBytes("UTF-8"), "AES"));
        CustomSettings.getInstance(main).getCustomConfig().addUserPwd(key,
                Base64.encodeToString(earlier.doFinal("secret1".getBytes("UTF-8")), Base64.DEFAULT));
        signOutAndBackToThePassword(main);
        assertEquals("secret1", text(main, R.id.edit_password));
    }

    /**
     * Leaves the account and comes back to bob's password screen, which is where the password
     * field gets refilled from the stored entry.
     */
    private static void signOutAndBackToThePassword(MainActivity main) {
        click(main, R.id.menu_account);
        click(main, R.id.logout_btn);
        awaitScreen(main, MainFragment.class);
        click(main, R.id.sign_in_btn);
        click(main, R.id.username_next_btn);
        awaitScreen(main, SignInPwdFragment.class);
    }

    @Test
    public void passwordIsChangedWhenTheServerAsksForIt() throws Exception {
        MainActivity main = AppHost.launchFromLauncher();
        pointServerHere(main);
        signUp(main, "carol", "secret1");
        // The engine stand-in never asks for a change (an account server does, e.g. after an
        // administrator's reset): its verify answer arrives as the service's login result.
        Message asks = Message.obtain();
        // The message is handed straight to the SDK singleton's handleMessage, and idle() then
        // runs the fragment change it posts.
        asks.what = 1329;
        Bundle result = new Bundle();
        // The result travels as the enum's ordinal under the key "loginResult".
        result.putInt("loginResult", SDKLoginResult.AuthNeedChangePassword.ordinal());
        asks.setData(result);
        PolyIXVOVO.getInstance().handleMessage(asks);
        AppHost.idle();
        assertTrue(screen(main) instanceof ChangePwdFragment);

        // A wrong current password gives the same toast as a wrong sign-in password and leaves the
        // change screen open.
        type(main, R.id.edit_current_password, "nope12");
        type(main, R.id.edit_new_password, "secret2");
        click(main, R.id.change_pwd_sign_btn);
        assertTrue(AppHost.await(() -> main.getString(R.string.sign_in_pwd_wrong)
                .equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        awaitScreen(main, ChangePwdFragment.class);

        type(main, R.id.edit_current_password, "secret1");
        type(main, R.id.edit_new_password, "secret2");
        click(main, R.id.change_pwd_sign_btn);
        awaitScreen(main, MainFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_account).getVisibility());
    }

    @Test
    public void settingsStoreTheServerAndTheCallRate() throws Exception {
        MainActivity main = AppHost.launchFromLauncher();
        click(main, R.id.menu_settings);
        click(main, R.id.settings_ip_item);
        Dialog ip = ShadowDialog.getLatestDialog();
        // A value of only spaces counts as empty: the dialog stays open and shows the IP error.
        assertRefused(ip, R.id.server_ip, " ", R.id.server_ip_error_msg);
        ((EditText) ip.findViewById(R.id.server_ip)).setText(HERE);
        ip.findViewById(R.id.confirm_save).performClick();
        AppHost.idle();
        // A valid address closes the dialog and is shown in the settings row and written under
        // "server".
        assertFalse(ip.isShowing());
        assertEquals(HERE, text(main, R.id.server_address));
        assertEquals(HERE, savedConfig().getString("server"));

        click(main, R.id.call_rate_item);
        Dialog rate = ShadowDialog.getLatestDialog();
        // The second rate button is the one checked when nothing has been chosen yet.
        assertTrue(((RadioButton) rate.findViewById(R.id.rate_btn_2)).isChecked());
        rate.findViewById(R.id.rate_btn_3).performClick();
        // Picking a rate closes the dialog without a save button. That happens asynchronously, so
        // it is polled.
        assertTrue(AppHost.await(() -> !rate.isShowing(), Duration.ofSeconds(10)));
        assertEquals(main.getString(R.string.call_rate_text_3), text(main, R.id.call_rate_value));
        // The third rate is stored as the string "2048", not as the label shown in the row.
        assertEquals("2048", savedConfig().getString("callRate"));

        // The test-rate row that a tap on the version shows takes whole numbers only.
        click(main, R.id.settings_version_item);
        // This row only exists after the tap on the version item above.
        click(main, R.id.qa_rate_item);
        assertRefused(ShadowDialog.getLatestDialog(), R.id.test_rate, "  ", R.id.test_rate_error_msg);
        // The refused test rate leaves the stored call rate as the dialog above set it.
        assertEquals("2048", savedConfig().getString("callRate"));
    }

    /** Saves the text in the dialog's field; the dialog stays open and shows the given error. */
    private static void assertRefused(Dialog dialog, int field, String text, int error) {
        ((EditText) dialog.findViewById(field)).setText(text);
        // The click is not followed by idle, so the state checked is the one the save click leaves
        // directly.
        dialog.findViewById(R.id.confirm_save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(error).getVisibility());
    }

    @Test
    public void videoCallIsDialledThroughTheCallScreen() {
        MainActivity main = AppStartTest.home();
        pointServerHere(main);
        click(main, R.id.imageButton_video_call);
        // With the meeting ID empty, only its error shows. started() drains the queue of requested
        // starts, so each check sees only new starts.
        type(main, R.id.meeting_id, "");
        type(main, R.id.device_name, "Bob");
        click(main, R.id.call_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.meeting_id_error_msg).getVisibility());
        assertNull(started(CallActivity.class));
        type(main, R.id.meeting_id, "1234");
        type(main, R.id.device_name, "");
        click(main, R.id.call_btn);
        // With the name empty, the name error shows and no call screen is started either.
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_your_name_error_msg).getVisibility());
        assertNull(started(CallActivity.class));

        type(main, R.id.device_name, "Bob");
        click(main, R.id.call_btn);
        // Only with both fields filled does the call screen start and then reach Connected.
        awaitConnected(CallActivity.class);
    }

    @Test
    public void voiceCallIsDialledThroughTheCallScreen() throws Exception {
        MainActivity main = AppHost.launchFromLauncher();
        pointServerHere(main);
        click(main, R.id.imageButton_voice_call);
        // A click with no press, as a key or an accessibility service makes, turns the switch.
        Switch audio = main.findViewById(R.id.switch_audio);
        // The test reads the switch's starting state instead of assuming one, and expects it
        // flipped.
        boolean on = audio.isChecked();
        audio.performClick();
        assertEquals(!on, audio.isChecked());
        type(main, R.id.meeting_id, "5678");
        type(main, R.id.device_name, "Bob");
        click(main, R.id.call_btn);
        // The audio choice is written to custom.cfg when the call button is pressed, under
        // "audioOn".
        assertEquals(!on, savedConfig().getBoolean("audioOn"));
        awaitConnected(CallActivity.class);
    }

    /**
     * Opens the call screen that the app started, as Android would (the screen places the call
     * that the app handed to the SDK), and waits for the engine to connect it.
     */
    static void awaitConnected(Class<? extends Activity> screen) {
        Intent intent = started(screen);
        // A missing start fails here with the screen's name, not with an NPE inside
        // AppHost.launch.
        assertNotNull(screen.getSimpleName() + " not started", intent);
        AppHost.launch(screen, intent);
        // PolyIXVOVO's call state is polled for ten seconds, because connecting runs off the test
        // thread.
        assertTrue(AppHost.await(() -> PolyIXVOVO.getInstance().getCallState() == SDKCallState.Connected,
                Duration.ofSeconds(10)));
    }

    /** The last start of the given activity that the app asked for; forgets the app's other starts. */
    static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        // The loop empties the whole queue and keeps the first match it meets. Later calls
        // therefore see only starts made after this one.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents with no component (implicit ones) are skipped rather than compared.
            if (found == null && next.getComponent() != null
                    && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /** Signs a new user up through the name and set-password screens; ends on the main screen. */
    static void signUp(MainActivity main, String name, String password) {
        click(main, R.id.sign_in_btn);
        type(main, R.id.edit_user_name, name);
        click(main, R.id.username_next_btn);
        // A fresh name always takes the set-password route, so callers must pass a name not used
        // earlier in the same test.
        awaitScreen(main, SetPwdFragment.class);
        type(main, R.id.edit_set_password, password);
        click(main, R.id.change_pwd_sign_btn);
        awaitScreen(main, MainFragment.class);
    }

    /** Points the conference server at this machine through Settings and its server dialog. */
    static void pointServerHere(MainActivity main) {
        click(main, R.id.menu_settings);
        click(main, R.id.settings_ip_item);
        // The dialog is taken as the latest one Robolectric saw, which is the one the IP item just
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.server_ip)).setText(HERE);
        dialog.findViewById(R.id.confirm_save).performClick();
        // Back returns to MainActivity's main screen, where callers continue.
        click(main, R.id.imageButton_nav_back);
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Every click is followed by idle, so work posted to the main looper by the click has run
        // before the next step.
        AppHost.idle();
    }

    /**
     * Setting the text does not idle; the next click does.
     */
    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Fragment screen(MainActivity main) {
        // The fragment in R.id.container is the screen the user sees.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void awaitScreen(MainActivity main, Class<? extends Fragment> type) {
        // On failure the message names the fragment that was showing.
        assertTrue("on " + screen(main) + ", not " + type.getSimpleName(),
                AppHost.await(() -> type.isInstance(screen(main)), Duration.ofSeconds(10)));
    }

    private static JSONObject savedConfig() throws Exception {
        // The app keeps its settings as a single UTF-8 JSON file named custom.cfg in its files
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "custom.cfg");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
