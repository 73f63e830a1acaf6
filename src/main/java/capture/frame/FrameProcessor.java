package capture.frame;

/**
 * Receives the bytes of each captured camera frame.
 */
public interface FrameProcessor {
    void processFrame(byte[] data, int length, int rotation);
}
