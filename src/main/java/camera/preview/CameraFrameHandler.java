package camera.preview;

import android.hardware.Camera;

import capture.frame.FrameProcessor;

import java.nio.ByteBuffer;

public class CameraFrameHandler implements Camera.PreviewCallback, FrameProcessor {

    public int width;
    public int height;

    public int length = 0;

    public ByteBuffer buffer;

    public String deviceName;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // length stays 0 unless it is set elsewhere, so processFrame gets that value, not
        // data.length.
        processFrame(data, 0, length);
        // The buffer goes back to the camera only after processing, since the camera may refill
        // it.
        camera.addCallbackBuffer(data);
    }

    public void processFrame(byte[] data, int offset, int length) {
    }

    public void setWidth(int width) {}

    public void setHeight(int height) {}

    public void setFormat(int format) {}

    public void setZoom(float zoom) {}

    public void setRotation(int rotation) {}
}
