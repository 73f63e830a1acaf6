/*
 * Keeps call audio routed to a wired headset, a Bluetooth SCO headset or the loudspeaker, and owns
 * the capture and playback streams of a call. The nativeMode flag, fixed at construction, picks
 * AudioCapture and AudioPlayer or the OpenSL ES input and output objects. The constructor records
 * the current audio mode and speaker state, registers HeadsetReceiver for wired plug and Bluetooth
 * headset events, and applies an initial route. Later events reroute audio and report through the
 * sdk whether the speaker is on. The handle methods start, replace and stop streams, and
 * handlePhoneCall uses them to suspend and resume both directions.
 */
package app.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.poly.polyrtcsdk.PolyIXVOVO;

import java.util.logging.Logger;

import rpm.sdk.media.NativeOpenSLESInput;
import rpm.sdk.media.NativeOpenSLESOutput;

public class AudioHandler {
  public final static Logger logger = Logger.getLogger(AudioHandler.class.getName());

  public Context context = null;
  public String sourceId;
  public String outputSourceId;

  /**
   * Read by every handle method that creates a stream: true selects the OpenSL ES objects, false
   * selects AudioCapture and AudioPlayer.
   */
  public boolean nativeMode = false;
  public AudioCapture captureStream = null;
  public AudioPlayer playbackStream = null;
  public NativeOpenSLESInput nativeInput = null;
  public NativeOpenSLESOutput nativeOutput = null;
  /**
   * Kept so that capture streams created later start with the current mute.
   */
  public boolean muted = false;
  
  public PolyIXVOVO sdk;
  
  /**
   * Mode in effect before this handler changed it, captured in the constructor together with
   * speakerphoneWasOn.
   */
  public int savedAudioMode;
  
  /**
   * As an inner class it reaches its handler through AudioHandler.this. Actions other than a wired
   * plug or a Bluetooth headset connection change are ignored.
   */
  public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      logger.info(("onReceive: Bluetooth action:" + intent.getAction()));
      final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

      if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
        int state = intent.getIntExtra("state", 0);
        logger.info(("onReceive: Wired Headset state:" + state + "  name:" + intent.getStringExtra("name")));
        // State 1 means plugged. Speaker and SCO are both turned off and the mode set to normal,
        // so the wired headset carries the audio.
        if (state == 1) {
          logger.info("wire headset connected");

          // Don't use speaker, and can not switch to bluetooth device if any.
          audioManager.setSpeakerphoneOn(false);
          setBluetoothMono(AudioHandler.this, false);
        } else if (state == 0) {
          // On unplug, audio goes to a connected Bluetooth headset over SCO, otherwise to the
          // loudspeaker.
          if (!isBluetoothConnected(AudioHandler.this)) {
            logger.info("wire headset disconnected while no bluetooth dev.");
            audioManager.setSpeakerphoneOn(true);
          } else {
            logger.info("wire headset disconnected while bluetooth dev connected.");
            setBluetoothMono(AudioHandler.this, true);
          }
        }

        // Reports the current speaker state. When SCO was requested, BluetoothScoReceiver reports
        // again once the link is up.
        dispatchHeadsetSpeaker(AudioHandler.this, audioManager.isSpeakerphoneOn());
      } else if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        logger.info(("onReceive: Bluetooth Headset state:" + state));
        // Connecting and disconnecting states change nothing. On connect, BluetoothScoReceiver
        // reports the speaker state once SCO is up.
        if (state == BluetoothProfile.STATE_CONNECTED) {
          logger.info("BluetoothProfile.STATE_CONNECTED");

          setBluetoothMono(AudioHandler.this, true);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
          logger.info("BluetoothProfile.STATE_DISCONNECTED");
          setBluetoothMono(AudioHandler.this, false);
          // The loudspeaker is chosen only when no wired headset remains.
          if (!audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(true);
          }

          dispatchHeadsetSpeaker(AudioHandler.this, audioManager.isSpeakerphoneOn());
        }
      }
    }
  }

  public HeadsetReceiver headsetReceiver = new HeadsetReceiver();
  public boolean speakerphoneWasOn = false;

  public AudioHandler(final Context c, boolean mode) {
    context = c;
    nativeMode = mode;

    logger.info("initAudioMode");

    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    savedAudioMode = audioManager.getMode();
    speakerphoneWasOn = audioManager.isSpeakerphoneOn();

    final IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

    context.registerReceiver(headsetReceiver, headsetFilter);

    setAudioModeIfHeadsetPlugged();

    sdk = PolyIXVOVO.getInstance();
  }

  /**
   * Does the same as notifySpeakerState; it does nothing when no sdk instance was obtained.
   */
  public static void dispatchHeadsetSpeaker(final AudioHandler handler, boolean bEnableSpeaker) {
    if (handler.sdk != null) {
      handler.sdk.dispatchHeadsetEnableSpeaker(bEnableSpeaker);
    }
  }

  public static void setBluetoothMono(AudioHandler h, boolean bEnable) {
    h.setBluetoothMonoState(bEnable);
  }

  public static boolean isBluetoothConnected(AudioHandler h) {
    return h.isBluetoothHeadsetConnected();
  }

  /**
   * Enabling switches to communication mode, registers a new BluetoothScoReceiver and asks for the
   * SCO link. Routing to SCO and turning the speaker off happen only when that receiver sees the
   * link connect, and it then unregisters itself. Each enable registers one more receiver.
   * Disabling returns to normal mode and drops SCO at once.
   */
  @SuppressWarnings("deprecation")
  public final void setBluetoothMonoState(boolean enable) {
    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    logger.info("setBluetoothMonoState to " + enable + " current SCO state is " + audioManager.isBluetoothScoOn());

    if (enable) {
      AudioManager audioManagerLocal;

      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
      audioManagerLocal =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

      // Register to receive notifications about changes in the Bluetooth Headset Profile SCO connection state (headset has either connected or disconnected).
      final IntentFilter BTfilter =
          new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
      BluetoothScoReceiver receiver = new BluetoothScoReceiver(this);
      context.registerReceiver(receiver, BTfilter);

      // Start the SCO channel using the AudioManager API.
      audioManagerLocal.startBluetoothSco();
    } else {
     audioManager.setMode(AudioManager.MODE_NORMAL);
     audioManager.stopBluetoothSco();
     audioManager.setBluetoothScoOn(false);
    }
  }

  /**
   * Applies the initial route. A Bluetooth headset wins; next an A2DP device or wired headset with
   * the speaker off; otherwise the loudspeaker. The speaker state is reported here except in the
   * Bluetooth case, where the SCO receiver reports it.
   */
  public void setAudioModeIfHeadsetPlugged() {
    logger.info("setAudioModeIfHeadsetPlugin");

    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

    if (isBluetoothHeadsetConnected()) {
      setBluetoothMonoState(true);
    } else {
      if (audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn()) {
        audioManager.setSpeakerphoneOn(false);
      } else {
        audioManager.setSpeakerphoneOn(true);
      }
      notifySpeakerState(audioManager.isSpeakerphoneOn());
    }
  }

  /**
   * Applies to whichever capture object exists, Java or native, and the value is also kept for
   * ones created later.
   */
  public void setMute(boolean muted) {
    this.muted = muted;

    if (captureStream != null) {
      captureStream.setMute(this.muted);
    }

    if (nativeInput != null) {
      nativeInput.setMute(this.muted);
    }
  }

  public final void notifySpeakerState(boolean bEnable) {
    if (sdk != null) {
      sdk.dispatchHeadsetEnableSpeaker(bEnable);
    }
  }

  /**
   * Returns false when there is no adapter or Bluetooth is off. Otherwise it is true only for the
   * connected state, not while connecting.
   */
  public final boolean isBluetoothHeadsetConnected() {
    BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter btAdapter = bluetoothManager.getAdapter();

    if (btAdapter == null || !btAdapter.isEnabled()) {
      logger.info("Bluetooth is disabled");
      return false;
    }

    int connectState = btAdapter.getProfileConnectionState(1);    // connection state of the headset profile
    logger.info("Bluetooth adapter connectState:" + connectState);

    return (connectState == BluetoothProfile.STATE_CONNECTED);
  }

  /**
   * Any existing stream of the same kind is stopped before the new one replaces it, so at most one
   * capture runs per handler. The new one keeps the handler's mute.
   */
  public void handleAudioStreamRequested(String sid) {
    logger.info("AudioHandler handleAudioStreamRequested sourceId = " + sid);

    // Stored so handlePhoneCall can restart capture with the same id.
    sourceId = sid;

    if (!nativeMode) {
      if (captureStream != null) {
        captureStream.stopCapture();
      }

      captureStream = new AudioCapture(sourceId);
      captureStream.setMute(muted);
      captureStream.startCapture();
    } else {
      if (nativeInput != null) {
        nativeInput.stop();
      }
      nativeInput = new NativeOpenSLESInput();
      nativeInput.start(sourceId);
      // The native input gets the mute after it starts, the Java capture before.
      nativeInput.setMute(muted);
    }
  }

  /**
   * Stops both kinds of capture whatever the mode; sid is only logged.
   */
  public void handleAudioStreamReleased(String sid) {
    logger.info("AudioHandler handleAudioStreamReleased sourceId = " + sid);

    if (captureStream != null) {
      captureStream.stopCapture();
      captureStream = null;
    }

    if (nativeInput != null) {
      nativeInput.stop();
      nativeInput = null;
    }
  }

  public void handleAudioStreamReceived(String sid) {
    logger.info("AudioHandler handleAudioStreamReceived sourceId = " + sid);

    // Stored so handlePhoneCall can restart playback with the same id.
    outputSourceId = sid;

    if (!nativeMode) {
      if (playbackStream != null) {
        playbackStream.stop();
      }
      playbackStream = new AudioPlayer();
      playbackStream.sourceId = outputSourceId;
      // Java playback always runs at 48 kHz.
      playbackStream.start(48000);
    } else {
      if (nativeOutput != null) {
        nativeOutput.stop();
      }

      nativeOutput = new NativeOpenSLESOutput();
      nativeOutput.start(outputSourceId);
    }
  }

  /**
   * Stops both kinds of playback whatever the mode; sid is only logged.
   */
  public void handleAudioStreamRemoved(String sid) {
    logger.info("AudioHandler handleAudioStreamRemoved sourceId = " + sid);

    if (playbackStream != null) {
      playbackStream.stop();
      playbackStream = null;
    }

    if (nativeOutput != null) {
      nativeOutput.stop();
      nativeOutput = null;
    }
  }

  /**
   * While a call is active, both directions are stopped. Afterwards both are recreated with the
   * last stored ids, which are null if no stream was ever requested or received.
   */
  public void handlePhoneCall(boolean isIncomingCallActive) {
    logger.info("AudioHandler handlePhoneCall isInCall = " + isIncomingCallActive);

    if (isIncomingCallActive) {
      handleAudioStreamReleased(sourceId);
      handleAudioStreamRemoved(outputSourceId);
    } else {
      handleAudioStreamRequested(sourceId);
      handleAudioStreamReceived(outputSourceId);
    }
  }
}
