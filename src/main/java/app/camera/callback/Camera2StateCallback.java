/*
 * Camera device callback that records the opened device on the handler and keeps its status in
 * step: 2 once open, and 1 after a disconnect or error, when the device is also closed and
 * cleared. Every path releases the handler's open/close lock, so anything waiting on it is freed
 * whatever the outcome.
 */
package app.camera.callback;

import android.hardware.camera2.CameraDevice;
import android.support.annotation.NonNull;

import rpm.thunder.app.svc.call.camera.StandardCamera2Handler;

public class Camera2StateCallback extends CameraDevice.StateCallback {
    public final StandardCamera2Handler handler;

    public Camera2StateCallback(StandardCamera2Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onOpened(@NonNull CameraDevice camera) {
        // This method is called when the camera is open.
        handler.currentCameraDevice = camera;
        handler.currentStatus = 2;
        handler.mCameraOpenCloseLock.release();
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice camera) {
        handler.mCameraOpenCloseLock.release();
        camera.close();
        handler.currentCameraDevice = null;
        handler.currentStatus = 1;
    }

    @Override
    public void onError(@NonNull CameraDevice camera, int error) {
        handler.mCameraOpenCloseLock.release();
        camera.close();
        handler.currentCameraDevice = null;
        handler.currentStatus = 1;
        if (handler.cameraEventListener != null) {
            // The listener always gets error state 1 here; the device's own error code is not
            // passed on.
            handler.cameraEventListener.onErrorStateChanged(handler.currentCameraId, 1);
        }
    }
}
