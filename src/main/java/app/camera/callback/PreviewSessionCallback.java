/*
 * Capture-session callback for preview: on success it passes the session to updatePreview, sets
 * status 3 and tells the listener the camera is open with error state 0; on failure it logs, drops
 * back to status 2 and reports error state 1.
 */
package app.camera.callback;

import android.hardware.camera2.CameraCaptureSession;
import android.support.annotation.NonNull;
import android.util.Log;

import rpm.thunder.app.svc.call.camera.StandardCamera2Handler;

public class PreviewSessionCallback extends CameraCaptureSession.StateCallback {
    public final StandardCamera2Handler handler;

    public PreviewSessionCallback(StandardCamera2Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
        handler.updatePreview(session);
        handler.currentStatus = 3;
        if (handler.cameraEventListener != null) {
            handler.cameraEventListener.onCameraOpened(handler.currentCameraId);
            // Reporting 0 after a success replaces any earlier error state 1 sent for the same
            // camera id.
            handler.cameraEventListener.onErrorStateChanged(handler.currentCameraId, 0);
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        Log.e("StandardCamera2Handler", "onConfigureFailed: Failed ");
        handler.currentStatus = 2;
        if (handler.cameraEventListener != null) {
            handler.cameraEventListener.onErrorStateChanged(handler.currentCameraId, 1);
        }
    }
}
