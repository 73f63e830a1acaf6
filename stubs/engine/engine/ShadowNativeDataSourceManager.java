/*
 * Stand-in for the native SDK engine's media buffers: a Robolectric shadow for
 * rpm.sdk.media.NativeDataSourceManager. Captured audio and camera frames are taken and dropped;
 * playback gets one frame of far-end audio per frame period of real time, silence, since no far
 * end is connected to the stand-in engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import rpm.sdk.media.NativeDataSourceManager;

@Implements(NativeDataSourceManager.class)
public class ShadowNativeDataSourceManager {
    /** Per playback source, when its next frame is due (System.nanoTime). */
    private static final Map<String, Long> nextFrame = new ConcurrentHashMap<>();

    @Implementation
    protected static boolean putAudioData(String sourceId, byte[] pcm, int length, int sampleRate) {
        return pcm != null && length > 0;
    }

    /** Waits until the next 16-bit mono frame of length bytes is due, as a jitter buffer does. */
    @Implementation
    protected static boolean getAudioData(String sourceId, byte[] out, int length, int sampleRate, int pipelineBytes) {
        if (out == null || length <= 0 || sampleRate <= 0) {
            return false;
        }
        long period = TimeUnit.SECONDS.toNanos(length) / (2L * sampleRate);
        long now = System.nanoTime();
        Long due = nextFrame.get(String.valueOf(sourceId));
        // A reader that fell behind by more than a second starts again from now.
        if (due == null || now - due > TimeUnit.SECONDS.toNanos(1)) {
            due = now;
        }
        if (due > now) {
            LockSupport.parkNanos(due - now);
        }
        nextFrame.put(String.valueOf(sourceId), due + period);
        Arrays.fill(out, 0, Math.min(length, out.length), (byte) 0);
        return true;
    }

    @Implementation
    protected static boolean putVideoData(String sourceId, byte[] frame, int length, int width, int height,
                                          int rotation, int frameLength) {
        return frame != null && length > 0;
    }

    @Resetter
    public static void reset() {
        nextFrame.clear();
    }
}
