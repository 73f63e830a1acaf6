/*
 * Records microphone audio as 16-bit mono PCM at 48 kHz on a background thread and passes it on in
 * 20 ms frames. startCapture sizes the frame buffer, creates the AudioRecord and starts an
 * AudioCaptureRunnable. That runnable reads the public fields buffer, bufferSize, recorder,
 * running and muted directly. stopCapture clears running and waits for the thread, and the thread
 * itself stops and releases the recorder.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.ntp.NtpService;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class AudioCapture {
  public final static Logger logger = Logger.getLogger(AudioCapture.class.getName());

  public byte[] buffer;
  public int audioSource = MediaRecorder.AudioSource.MIC;
  public int sampleRate = 48000;
  public AudioRecord recorder = null;
  public int bufferSize = 0;
  public Thread captureThread = null;
  public AtomicBoolean running = new AtomicBoolean(false);
  /**
   * volatile because setMute writes it on the caller's thread while the capture thread reads it on
   * every loop pass.
   */
  public volatile  boolean muted = false;
  public String sourceId;


  @SuppressLint("InlinedApi")
  public AudioCapture(String sid) {
    logger.info("AudioCapture constructor sourceId: " + sid);

    sampleRate = 48000;
    // Replaces the MIC default. The constructor only configures; nothing records until
    // startCapture.
    audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    sourceId = sid;
  }

  public synchronized void stopCapture() {
    logger.info("Enter stopCapture");

    if (captureThread == null) {
      return;
    }

    running.set(false);

    try {
      // Waits at most 2 s. The recorder is released by the capture thread, not here.
      captureThread.join(2000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    captureThread = null;
  }

  public synchronized void setMute(boolean mute) {
    logger.info("Set AudioCapture Mute: " + mute);

    muted = mute;
  }

  public synchronized void startCapture() {
    if (captureThread != null && captureThread.isAlive()) {
      return;
    }

    sampleRate = 48000;
    logger.info("startCapture sampleRate = " + sampleRate);

    int msecFrame = 20;
    int bytesPerSample = 2;
    // One 20 ms frame is 48 samples per ms × 2 bytes × 20 ms = 1920 bytes.
    bufferSize = (sampleRate / 1000) * bytesPerSample * msecFrame;

    buffer = new byte[bufferSize];

    // This array is never written, so it stays all zeros and is sent as silence while muted.
    final byte[] dummyBuffer = new byte[bufferSize];
    int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    // The record buffer is always larger than the platform minimum. A minimum of 1000 becomes 1000
    // + 1920 = 2920, and a minimum of 4000 becomes 8000.
    if (bufferSize > minBufferSize) {
      minBufferSize += bufferSize;
    } else {
      minBufferSize *= 2;
    }

    NtpService.getInstance().postPair("dolby.audio.HDMIaudio", "0");

    recorder = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

    logger.info("startCapture, AudioRecord object created, recorder = " + recorder);

    captureThread = new Thread(new AudioCaptureRunnable(this, dummyBuffer), "AudioSource Thread");

    // Set before the thread starts, so the thread's loops see running as true.
    running.compareAndSet(false, true);
    captureThread.start();
  }
}
