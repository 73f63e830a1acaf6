/*
 * Capture-session callback: on success it hands the session to the handler's updatePreview and
 * sets status 4; on failure it logs and sets status 2.
 */
package app.camera.callback;

import android.hardware.camera2.CameraCaptureSession;
import android.support.annotation.NonNull;
import android.util.Log;

import rpm.thunder.app.svc.call.camera.StandardCamera2Handler;

public class BasicSessionCallback extends CameraCaptureSession.StateCallback {
    public final StandardCamera2Handler handler;
    public BasicSessionCallback(StandardCamera2Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
        handler.updatePreview(session);
        handler.currentStatus = 4;

    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        Log.e("StandardCamera2Handler", "onConfigureFailed: Failed ");
        // 2 is the status set when the device opens, so a failed session drops back to that state.
        handler.currentStatus = 2;
    }
}
