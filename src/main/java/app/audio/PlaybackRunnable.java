/*
 * Body of the playback thread. It repeatedly asks NativeDataSourceManager for one 20 ms frame and
 * writes it to the player's AudioTrack until running is cleared, then stops and releases the
 * track. With each request it passes how many written bytes the track has not yet played.
 */
package app.audio;

import android.util.Log;

import rpm.sdk.media.NativeDataSourceManager;

public class PlaybackRunnable implements Runnable {
  public final AudioPlayer player;

  public PlaybackRunnable(AudioPlayer p) {
    player = p;
  }

  @Override
  public void run() {
    long requestRecvedBytes = 0;

    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

    Log.i("AudioPlay", "Enter audio tracking thread, id: " + player.getPlaybackThread().getId() + ", priority: " + player.getPlaybackThread().getPriority());

    int sampleRatePerSecond = player.getSampleRate() * player.getChannelCount();
    int renderBufferSize = (sampleRatePerSecond * player.getFrameDurationMs() / 1000);
	byte[] renderBuffer = new byte[renderBufferSize];
		
	player.resetPosition(0);
    while(player.getRunning().get()) {
	  try {
        // how many bytes are new received but currently in driver's audio software buffer pipeline.
        long pipelineBytes = requestRecvedBytes - player.getTrack().getPlaybackHeadPosition() * 2;
        if (!NativeDataSourceManager.getAudioData(player.getSourceId(), renderBuffer, renderBufferSize, player.getSampleRate(), (int)pipelineBytes)) {
          // no new audio frame received from JNI layer, try again.
          continue;
        }
        // Counted only for frames actually obtained, in step with the write below.
        requestRecvedBytes += renderBufferSize;

        player.getTrack().write(renderBuffer, 0, renderBuffer.length);
      } catch (Exception e) {
        Log.e("AudioPlay", "audioTracker.write failed");
        e.printStackTrace();
      }
    }

    // Runs once the loop ends, so the track is stopped and released on this thread. Any error here
    // is only logged.
    try {
      player.getTrack().stop();
      player.getTrack().release();
      player.setTrack(null);
    } catch(Exception e) {
      e.printStackTrace();
    }

    Log.i("AudioPlay", "Exit audio tracking thread");
  }
}
