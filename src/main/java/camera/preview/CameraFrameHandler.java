/*
 * Receives camera preview frames and passes each one, with its byte count and the stored rotation,
 * to processFrame. It then gives the array back to the camera. Only setRotation stores a value.
 * The other setters and processFrame are empty here.
 */
package camera.preview;

import android.hardware.Camera;

import capture.frame.FrameProcessor;

import java.nio.ByteBuffer;

public class CameraFrameHandler implements Camera.PreviewCallback, FrameProcessor {

    public int width;
    public int height;

    public int length = 0;

    public int rotation;

    public ByteBuffer buffer;

    public String deviceName;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // CameraDataSource reads the arguments as (array, length, rotation).
        processFrame(data, data == null ? 0 : data.length, rotation);
        // Requeues the same array as a callback buffer so the camera can write a later frame into
        // it. This happens only after processFrame has returned.
        camera.addCallbackBuffer(data);
    }

    public void processFrame(byte[] data, int length, int rotation) {
    }

    public void setWidth(int width) {}

    public void setHeight(int height) {}

    public void setFormat(int format) {}

    public void setZoom(float zoom) {}

    /**
     * The value stored here is read by onPreviewFrame for every frame that follows.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
