package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Waits for SCO audio to connect, calling startBluetoothSco again after 1 s on any other state. On
 * connect it routes to SCO, turns the speaker off and unregisters itself, so it acts only once.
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
    } else {
      try {
        // This sleep blocks the thread delivering the broadcast for 1 s.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      audioManager.startBluetoothSco();
    }
  }
}
