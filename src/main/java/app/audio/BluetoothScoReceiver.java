package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Waits for SCO audio to connect, calling startBluetoothSco again 1 s after SCO drops to
 * disconnected. On connect it routes to SCO, turns the speaker off and unregisters itself, so it
 * acts only once.
 */
public class BluetoothScoReceiver extends BroadcastReceiver {

  public final AudioHandler handler;

  public BluetoothScoReceiver(AudioHandler h) {
    handler = h;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
    AudioHandler.logger.info("onReceive: SCO Audio state : " + scoState);
    if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoState) {
      audioManager.setBluetoothScoOn(true);
      audioManager.setSpeakerphoneOn(false);
      AudioHandler.dispatchHeadsetSpeaker(handler, false);
      context.unregisterReceiver(this);
    } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoState && !isInitialStickyBroadcast()) {
      // The restart waits 1 s without holding the thread delivering the broadcast. The state
      // given at registration and the other states change nothing.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          audioManager.startBluetoothSco();
        }
      }, 1000);
    }
  }
}
