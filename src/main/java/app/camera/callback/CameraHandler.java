/*
 * Base for camera handlers that run on a looper thread: control requests arrive as messages and
 * reach handleControlMessage only while the status is nonzero. Subclasses implement the preview,
 * recording and close steps, and the shared fields hold the selected camera and the listener that
 * callbacks report to.
 */
package app.camera.callback;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import camera.listener.CameraStateListener;

public abstract class CameraHandler extends Handler {
    public static final Point DEFAULT_CAPTURE_SIZE = new Point(1280, 720);
    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    public final String TAG = this.getClass().getSimpleName();

    public Context context = null;
    public int currentCameraId = -1;
    // Camera 2
    public String currentCamera2Id;

    public CameraStateListener cameraEventListener;

    // States: '0' drops control messages, '1' is closed, '2' is opened, '3' is previewing, '4' is recording
    public volatile int currentStatus = 0;

    public CameraHandler(Looper looper) {
        super(looper);
    }

    public void addCameraErrorListener(CameraStateListener errorListener) {
        this.cameraEventListener = errorListener;
    }

    public void destroy() {
        currentCamera2Id = null;
        context = null;
        currentCameraId = -1;
        cameraEventListener = null;
        removeMessages(0);
        // The fields are cleared before message 1 is posted, so by the time it is handled there is
        // no listener or camera id; a pending message 0 is dropped first.
        obtainMessage(1).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (currentStatus != 0) {
                handleControlMessage(msg);
        }
    }

    public abstract void handleControlMessage(Message msg);

    public abstract void startPreview(Object preview, int previewExpectedWidth, int previewExpectedHeight);

    public abstract void stopPreview();

    public abstract void startRecording(Object previewCallback);

    public abstract void stopRecording();

    public abstract void close();
}
