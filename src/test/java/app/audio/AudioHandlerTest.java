/*
 * Robolectric tests of how AudioHandler routes a meeting call's audio across the speaker, a wired
 * headset, Bluetooth SCO, and a pause for a phone call. Before each test an SDK instance is
 * registered with an SdkScreen. Each test then places a call through placeCall and drives the
 * handler with system broadcasts sent by send, checking AudioManager state and the notices named
 * in screen.expect, such as "speaker false". After each test, any call still up is dropped and the
 * screen's process is ended.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.SdkScreen;
import com.poly.polyrtcsdk.data.SDKCallParam;
import com.poly.polyrtcsdk.data.SDKCallState;
import com.quatero.hedumeeting.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Where a call's audio goes, as the call screens' AudioHandler decides it. */
@RunWith(RobolectricTestRunner.class)
public class AudioHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private final SdkScreen screen = new SdkScreen();
    private PolyIXVOVO sdk;

    /**
     * A fresh SDK instance for each test; every test and helper below works through this field.
     */
    @Before
    public void connect() {
        sdk = screen.register();
    }

    @After
    public void endProcess() {
        // Dropping is needed only while a call is still up; the drop is followed by the same
        // notice phoneCallPausesTheMeetingAudio waits for after its own drop.
        if (sdk.getCallState() != SDKCallState.Disconnected) { // the call ends with the test
            sdk.dropCall();
            screen.expect("call 2 localhost");
        }
        screen.endProcess();
    }

    @Test
    public void speakerIsUsedUnlessAWiredHeadsetIsPlugged() {
        placeCall();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());

        // Plug state 1 means a headset is plugged in and 0 means it is unplugged; the speaker is
        // expected to take the opposite value each time.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertFalse(audio.isSpeakerphoneOn());
        screen.expect("speaker false");
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(audio.isSpeakerphoneOn());
        screen.expect("speaker true");

        // The user's switch turns the speaker from on to off here, because the unplug just before
        // turned it on.
        sdk.onUserSpeakerSwitch();
        assertFalse(audio.isSpeakerphoneOn());
        screen.expect("speaker false");
    }

    @Test
    public void callStartedWithAHeadsetPluggedKeepsTheSpeakerOff() {
        // The headset is marked as plugged before the call, so the handler has to read the current
        // state when the call starts; no plug broadcast is sent.
        audio.setWiredHeadsetOn(true);
        placeCall();
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void bluetoothHeadsetTakesTheAudioUntilItGoes() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is enabled and the headset profile connected before the call, so the handler
        // finds them when the call starts.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        placeCall();
        // Handling the CONNECTING broadcast must return within one second (1_000_000_000 ns), so
        // the handler may not block the main thread waiting for SCO.
        long start = System.nanoTime();
        send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTING));
        assertTrue("SCO connecting held the main thread", System.nanoTime() - start < 1_000_000_000L);
        send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());
        screen.expect("speaker false");

        // The shadow's profile state changes together with the broadcast, so a handler that
        // rechecks the adapter also sees the headset gone.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
        send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());
        screen.expect("speaker true");
    }

    /**
     * A phone call pauses the meeting's audio and gives it back, with the meeting's mute; once the
     * meeting ended, nothing touches it.
     */
    @Test
    public void phoneCallPausesTheMeetingAudio() {
        placeCall();
        // Waiting for this notice makes sure both streams exist before they are checked.
        screen.expect("roster Ann"); // the last of the events that connect the call
        AudioHandler handler = sdk.audioHandler;
        assertNotNull(handler.captureStream);
        assertNotNull(handler.playbackStream);
        // Muting before the phone call shows whether the mute survives the pause: the rebuilt
        // capture stream must come back muted.
        sdk.muteLocalAudio(true);

        // RINGING releases both streams (the fields become null), and IDLE creates new ones.
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertNull(handler.captureStream);
        assertNull(handler.playbackStream);
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull(handler.captureStream);
        assertNotNull(handler.playbackStream);
        assertTrue(handler.captureStream.muted);

        // After the drop, the same ringing and idle sequence must not recreate any stream.
        sdk.dropCall();
        screen.expect("call 2 localhost");
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertNull(handler.captureStream);
        assertNull(handler.playbackStream);
        // The log is cleared so the check below sees only what this plug broadcast causes: with no
        // call, the speaker must stay on and no "speaker false" notice may appear.
        screen.log.clear();
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(screen.log.toString(), screen.log.contains("speaker false"));
    }

    /** A capture stopped while another app still holds the microphone lets go of its recorder. */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void captureStoppedWhileTheMicrophoneIsBusyReleasesTheRecorder() {
        placeCall();
        screen.expect("roster Ann");
        // The capture object is kept here so its recorder can still be checked after the handler
        // lets go of it on ringing.
        AudioCapture capture = sdk.audioHandler.captureStream;
        assertNotNull(capture.recorder);
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertNull(capture.recorder);
    }

    /** The microphone of another app: no recorder initializes. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        /**
         * Returning AudioRecord.ERROR from native setup makes every AudioRecord in this test fail
         * to initialize. The parameter list must match the native method Robolectric shadows for
         * the SDK level it runs.
         */
        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int format, int bufferSize, int[] session, Parcel source,
                long nativeRecord, int maxSharedHistoryMs, int halInputFlags) {
            return AudioRecord.ERROR;
        }
    }

    private void placeCall() {
        // The name Ann is the one the "roster Ann" notice reports later; openCall then brings the
        // call up on the screen.
        sdk.makeCall(new SDKCallParam("1234", "Ann", "1024", false, false, false));
        SdkScreen.openCall(sdk);
    }

    private void phone(int state) {
        // The broadcast carries no extras, so the call state has to be set on the TelephonyManager
        // shadow before it is sent.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    private void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // The caller's assertions come right after send and expect the broadcast's effects to be
        // in place, so idle is run before returning.
        AppHost.idle();
    }
}
