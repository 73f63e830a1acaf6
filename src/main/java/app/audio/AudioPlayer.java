/*
 * Plays received call audio as 16-bit mono PCM on the voice-call stream. start creates and starts
 * an AudioTrack and a PlaybackRunnable thread, which pulls frames and writes them to the track
 * through this object's getters. stop clears running and waits for that thread, which stops and
 * releases the track and sets it to null. A start while the thread is still alive does nothing.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import device.DeviceMatcher;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlayer {
  static {
    DeviceMatcher.matchesDevice(DeviceMatcher.primaryMatcherName);
    DeviceMatcher.matchesDevice(DeviceMatcher.tabletMatcherName);
    DeviceMatcher.matchesDevice(DeviceMatcher.manufacturerMatcherName);
  }

  public AudioTrack track = null;
  public Thread playbackThread = null;
  public AtomicBoolean running = new AtomicBoolean(false);

  public String sourceId = "";

  public int sampleRate = 48000;
  /**
   * With a mono 16-bit track this acts as bytes per sample. PlaybackRunnable's frame is 48000 × 2
   * × 20 / 1000 = 1920 bytes, which is 960 samples or 20 ms.
   */
  public int channelCount = 2;
  public int frameDurationMs = 20;

  public AudioPlayer() {
  }

  public synchronized void start(int sampleRate) {
    Log.i("AudioPlay", "start play, sampleRate: " + sampleRate);

    if (playbackThread != null && playbackThread.isAlive()) {
      Log.i("AudioPlay", "start play, previous thread is still alive!");
      return;
    }

    this.sampleRate = sampleRate;

    int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // The smallest buffer the platform accepts for this format, passed to the track as is.
    int bufsize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig,audioFormat);

    try {
      // Voice-call stream, so output follows call routing such as earpiece or SCO. On failure
      // the track is released, running stays false and no thread starts.
      track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, this.sampleRate, channelConfig, audioFormat, bufsize, AudioTrack.MODE_STREAM);
      track.play();
    } catch (Exception e) {
      e.printStackTrace();
      if (track != null) {
        track.release();
        track = null;
      }
      return;
    }

    Log.i("AudioPlay", "AudioTrack object created : " + track);

    // Set before the thread starts so its loop runs.
    running.set(true);
    playbackThread = new Thread(new PlaybackRunnable(this), "audio track");

    playbackThread.start();
  }

  public synchronized void stop() {
    Log.i("AudioPlay", "stop play");

    if (playbackThread == null) {
      return;
    }

    running.set(false);

    try {
      // Waits at most 2 s. The track is stopped and released by the playback thread, not here.
      playbackThread.join(2000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    playbackThread = null;
  }

  // The position is not stored; the given value is returned unchanged.
  public long resetPosition(long pos) {
    return (pos);
  }

  public AtomicBoolean getRunning() { return this.running; }
  public AudioTrack getTrack() { return this.track; }
  public AudioTrack setTrack(AudioTrack track) { this.track = track; return track; }
  public String getSourceId() { return sourceId; }
  public int getSampleRate() { return sampleRate; }
  public int getChannelCount() { return channelCount; }
  public int getFrameDurationMs() { return frameDurationMs; }
  public Thread getPlaybackThread() { return playbackThread; }
}
