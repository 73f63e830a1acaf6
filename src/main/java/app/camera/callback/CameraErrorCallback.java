/*
 * Legacy camera error callback that logs the error, closes the camera through the handler, marks
 * it status 1 and forwards the camera id and raw error code to the listener, if there is one.
 */
package app.camera.callback;

import android.hardware.Camera;
import android.util.Log;

import common.text.LogMessageBuilder;

import rpm.thunder.app.svc.call.camera.StandardCameraHandler;

public class CameraErrorCallback implements Camera.ErrorCallback {
    public final StandardCameraHandler handler;

    public CameraErrorCallback(StandardCameraHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onError(int error, Camera camera) {
        Log.d("StandardCameraHandler",
                LogMessageBuilder.start("Camera ").append(handler.currentCameraId)
                        .append(" error, code : ").append(error).toString());
        // Android requires the camera to be released after an error; close sets status 1.
        handler.close();
        handler.currentStatus = 1;
        // Unlike the camera2 callback, the listener gets the platform's own error code rather than
        // a fixed 1.
        if (handler.cameraEventListener != null) {
            handler.cameraEventListener.onErrorStateChanged(
                    handler.currentCameraId,
                    error);
        }
    }
}
