/*
 * Body of the capture thread. It waits for the AudioRecord to initialize, starts it, and then
 * pushes one frame per pass to NativeDataSourceManager until running is cleared. At the end it
 * stops and releases the recorder and clears the AudioCapture's reference to it. While muted it
 * sends the zero-filled buffer instead of reading the microphone.
 */
package app.audio;

import android.media.AudioRecord;

import rpm.sdk.media.NativeDataSourceManager;

public class AudioCaptureRunnable implements Runnable {
  public final AudioCapture capture;
  public final byte[] buffer;


  public AudioCaptureRunnable(AudioCapture c, byte[] buf) {
    capture = c;
    buffer = buf;
  }

  @Override
  public void run() {
    int waitMilliSecond = 3000;

    AudioCapture.logger.info("Recording Thread Enter");
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

    // Polls every 50 ms for up to 3000 ms, which is 60 tries. A stop during the wait ends the loop
    // with time left, so the give-up branch below runs only on timeout.
    while (capture.running.get() && capture.recorder.getState() != AudioRecord.STATE_INITIALIZED
           && waitMilliSecond > 0) {
      waitMilliSecond -= 50;
      try {
        Thread.sleep(50);
      } catch (InterruptedException ie) {
      }
    }

    if (waitMilliSecond <= 0) {
      capture.recorder.release();
      capture.recorder = null;
      AudioCapture.logger.severe("Recording Thread Exit. Recorder start Error, force exit.");
      return;
    }

    if (capture.running.get()) {
      // Skipped when a stop came during the wait; the loop below then exits at once.
      capture.recorder.startRecording();
    }

    AudioCapture.logger.info("Recording started");

    while (capture.running.get()) {
      int readTotal = 0;

      if (capture.muted) {
        NativeDataSourceManager.putAudioData(capture.sourceId, buffer, buffer.length, capture.sampleRate);

        try {
          // Sleeping one frame length keeps silent frames at about the real-time rate of 50 per
          // second.
          Thread.sleep(20);
        } catch(final InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        // Blocks until the recorder supplies data. A zero or negative result sends nothing and
        // backs off 10 ms before the next pass.
        readTotal = capture.recorder.read(capture.buffer, 0, capture.bufferSize);

        if (readTotal > 0) {
          NativeDataSourceManager.putAudioData(capture.sourceId, capture.buffer, capture.buffer.length, capture.sampleRate);
        } else {
          try {
            Thread.sleep(10);
          } catch(final InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }

    // A recorder that never initialized, as when the stop came during the wait, cannot be
    // stopped, but is still released.
    if (capture.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
      capture.recorder.stop();
    }
    capture.recorder.release();
    capture.recorder = null;

    AudioCapture.logger.info("Recording Thread Exit");
  }
}
