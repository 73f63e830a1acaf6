/*
 * Process-wide controller holding one camera handler and the background thread whose looper it
 * runs on. initialize builds the handler reflectively from a class with a Looper constructor; the
 * control methods then post numbered messages to it, and most first cancel a still-queued message
 * of the opposite number (1 for 0, 2 for 3, 4 for 5). release destroys the handler and stops the
 * thread, after which initialize can build a new one.
 */
package app.camera.callback;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import common.text.LogMessageBuilder;

import camera.listener.CameraStateListener;

import rpm.thunder.app.svc.call.camera.StandardCamera2Handler;
import rpm.thunder.app.svc.call.camera.StandardCameraHandler;

public class CameraController {
    public static CameraController instance = new CameraController();
    // Constants
    public final String TAG = CameraController.class.getSimpleName();

    // Variables
    public CameraHandler handler;
    public HandlerThread backgroundThread;

    public synchronized void initialize(Class<? extends CameraHandler> handlerClass, Context context, CameraStateListener errorListener, Display display) {
        // Runs only while no background thread exists, so repeated calls are ignored until release
        // clears it.
        if (backgroundThread == null && handlerClass != null) {
            backgroundThread = new HandlerThread("StandardCameraController:background",
                    android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            backgroundThread.start();
            try {
                handler = handlerClass
                        .getDeclaredConstructor(Looper.class)
                        .newInstance(backgroundThread.getLooper());
                if (handler instanceof StandardCamera2Handler) {
                    // Camera2 handlers take the context and display through setCameraManager; the
                    // older handler gets the context field directly.
                    StandardCamera2Handler.class.cast(handler).setCameraManager(context, display);
                }
                if (handler instanceof StandardCameraHandler) {
                    handler.context = context;
                }
                if (errorListener != null) {
                    handler.addCameraErrorListener(errorListener);
                }
            } catch (Exception e) {
                Log.e(TAG, LogMessageBuilder.start("Can not initialize standard camera handler. Exception:").append(e.getMessage()).toString());
            }
        }
    }

    public void reset() {
    }

    public void resumePreview() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.obtainMessage(0).sendToTarget();
        }
    }

    public void stopPreview() {
        if (handler != null) {
            handler.removeMessages(2);
            handler.obtainMessage(3).sendToTarget();
        }
    }

    public void stopRecordingSignal() {
        if (handler != null) {
            handler.removeMessages(4);
            handler.obtainMessage(5).sendToTarget();
        }
    }

    public void switchCamera() {
        Log.i("", "StandardCameraController: switchCameraFrontOrBack");
        if (handler != null) {
            // Unlike the other control calls, no queued message is removed first, so repeated
            // switches all run.
            handler.obtainMessage(8).sendToTarget();
        }
    }

    public void release(boolean... resetDevice) {
        try {
            if (handler != null) {
                handler.destroy();
            }
            handler = null;
            if (backgroundThread != null) {
                // quitSafely still delivers messages already due, such as the one destroy just
                // posted, before the looper stops; join then waits for the thread to finish.
                backgroundThread.quitSafely();
                backgroundThread.join();
                backgroundThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
