/*
 * Drives an Android camera through a small state machine in response to handler messages, where
 * status 1 is closed, 2 open, 3 previewing and 4 delivering frames into reusable buffers.
 * handleControlMessage routes each message code to an open, close, preview, recording, front/back
 * switch or rotation step, and each of these steps acts only from its expected status. Opening
 * stores the camera's Parameters per camera id; setConfig later tunes them with NV21, a focus mode
 * and a preview size chosen by area. The chosen captureSize then sizes the callback buffers and is
 * handed to a CameraFrameHandler. Steps must run as open, preview, recording, and unwind in
 * reverse.
 */
package rpm.thunder.app.svc.call.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import lib.common.util.collect.Buffers;

import camera.preview.CameraFrameHandler;

import app.camera.callback.CameraErrorCallback;
import app.camera.callback.CameraHandler;
import app.camera.callback.CameraPreviewSizeFilter;
import app.settings.SvcSettings;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StandardCameraHandler extends CameraHandler {
    /**
     * Number of frame buffers queued with the camera at once; the camera fills them in turn for
     * setPreviewCallbackWithBuffer.
     */
    public static final int TOTAL_CALLBACK_BUFFERS = 4;
    public Camera camera;
    public byte[][] captureBuffers;
    public final String TAG = "StandardCameraHandler";
    public int cameraCount = 0;
    /**
     * Preview size picked by setConfig; it sizes the callback buffers and is copied to the frame
     * handler.
     */
    public Point captureSize = new Point();

    /**
     * Indexed by camera id and filled by tryOpen, so an entry is non-null only for a camera that
     * has been opened.
     */
    public Parameters[] params;

    public int failedRetryCount;
    public int failedRetryDelay;
    public int backCameraId = -1;
    public int frontCameraId = -1;
    /**
     * Display rotation used to pick the camera display orientation; it is kept even while no
     * camera is open.
     */
    public int mRotation = Surface.ROTATION_90;

    public StandardCameraHandler(Looper looper) {
        super(looper);
        Log.i(TAG, "StandardCameraHandler***");
        this.cameraCount = Camera.getNumberOfCameras();
        // When several cameras share a facing, the later id wins, and currentCameraId ends on the
        // last front or back camera found.
        for (int i = 0; i < this.cameraCount; i++) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                Log.d(this.TAG, "Front camera is found, camera id = " + i);
                this.frontCameraId = i;
                this.currentCameraId = i;
            } else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                Log.d(this.TAG, "Back camera is found, camera id = " + i);
                this.backCameraId = i;
                this.currentCameraId = i;
            }
        }
        if (this.currentCameraId >= 0) {

            int savedId = SvcSettings.getInstance(context).callId;
            Log.i(TAG, "StandardCameraHandler savedId = "+savedId);
            // A saved id from an earlier successful open replaces the scanned choice, so the same
            // camera is reopened.
            if ( savedId != -1) { // -1: no camera id saved, keep the last camera found
                this.currentCameraId = savedId;
            }
            // The buffer and parameter arrays are allocated only in this branch, and every later
            // step indexes into them.
            this.captureBuffers = new byte[TOTAL_CALLBACK_BUFFERS][];
            this.params = new Parameters[this.cameraCount];
            this.failedRetryCount = 3;
            this.failedRetryDelay = 1000;
            this.currentStatus = 1;
        }
    }

    private void addCallbackBuffers() {
        int preview_format = this.params[this.currentCameraId].getPreviewFormat();
        // Bytes per frame are bits per pixel times pixel count over 8; with NV21 at 12 bits and
        // 640x480 this gives 12*307200/8 = 460800. It needs setConfig to have run first.
        int buffSize = (ImageFormat.getBitsPerPixel(preview_format) * (this.captureSize.x * this.captureSize.y)) / 8;
        for (int i = 0; i < TOTAL_CALLBACK_BUFFERS; i++) {
            this.captureBuffers[i] = new byte[buffSize];
            this.camera.addCallbackBuffer(this.captureBuffers[i]);
        }
    }
    /**
     * Only ROTATION_270 turns the display by 180 degrees, and every other rotation uses 0. With no
     * camera open the value is only stored, and setConfig applies it later.
     */
    private void setCameraRotation(int rotation) {
        Log.i(TAG, "setCameraRotation rotation = " + rotation + ", camera = " + this.camera);
        this.mRotation = rotation;
        if (this.camera != null) {
            if (this.mRotation == Surface.ROTATION_90) {
                this.camera.setDisplayOrientation(0);
            } else if (this.mRotation == Surface.ROTATION_270) {
                this.camera.setDisplayOrientation(180);
            } else {
                this.camera.setDisplayOrientation(0);
            }
        }
    }

    private void setConfig() {
        if (this.currentCameraId >= 0 && this.camera != null) {
            Parameters param = this.params[this.currentCameraId];
            // NV21 is set before the size is chosen, so the buffer size formula reads this format
            // back.
            param.setPreviewFormat(ImageFormat.NV21);
            List<String> supportedFocusModes = param.getSupportedFocusModes();
            if (supportedFocusModes != null && supportedFocusModes.size() > 0) {
                // prefer continuous video focus, else the first supported mode
                if (supportedFocusModes.contains("continuous-video")) {
                    param.setFocusMode("continuous-video");
                } else {
                    param.setFocusMode(supportedFocusModes.get(0));
                }
            }
            // These string keys are passed straight into the parameter set for video-style
            // capture.
            param.set("recording-hint", "true");
            param.set("mode", "video-mode");
            Size bestPreviewSize = findBestResolutionFromCamera(param, CameraHandler.DEFAULT_CAPTURE_SIZE);
            this.captureSize.x = bestPreviewSize.width;
            this.captureSize.y = bestPreviewSize.height;
            Log.d(this.TAG, "prefer size width:" + bestPreviewSize.width + " height:" + bestPreviewSize.height);
            param.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

            // Parameters go to the camera before orientation is set, and must be set before
            // preview starts in startPreview.
            this.camera.setParameters(param);
            if (this.mRotation == Surface.ROTATION_90) {
                this.camera.setDisplayOrientation(0);
            } else if (this.mRotation == Surface.ROTATION_270) {
                this.camera.setDisplayOrientation(180);
            } else {
                this.camera.setDisplayOrientation(0);
            }
        }
    }

    @Override
    public void close() {
        // Closing does nothing when no camera is held. Otherwise buffers are dropped and status
        // returns to 1 so tryOpen can run again.
        if (this.camera != null) {
            this.camera.release();
            freeCallbackBuffers();
            this.camera = null;
            this.currentStatus = 1;
        }
    }

    private void freeCallbackBuffers() {
        for (int i = 0; i < TOTAL_CALLBACK_BUFFERS; i++) {
            this.captureBuffers[i] = null;
        }
    }

    @Override
    public void handleControlMessage(Message msg) {
        int what = msg.what;
        Log.i(TAG, "handleControlMessage: msg.what = " + what);
        switch (what) {
            case 0:
                tryOpen();
                return;
            // Close acts only in status 2, so a camera in preview or recording must first be
            // stopped with messages 5 and 3.
            case 1:
                if (this.currentStatus == 2) {
                    close();
                    return;
                }
                return;
            case 2:
                startPreview(msg.obj, msg.arg1, msg.arg2);
                return;
            case 3:
                stopPreview();
                return;
            case 4:
                startRecording(msg.obj);
                return;
            case 5:
                stopRecording();
                return;
            case 8:
                switchCameraFrontOrBack(); //执行切换
                return;
            case 9:
                setCameraRotation(msg.arg1);
                return;
            default:
                return;
        }
    }

    /**
     * Opens only from status 1. When no id is chosen it falls back to front, then back, and
     * returns false if neither exists.
     */
    private boolean tryOpen() {
        Log.i(this.TAG, "tryOpen() enter, currentStatus = " + this.currentStatus);
        if (this.currentStatus == 1) {
            Log.d(this.TAG, "tryOpen() currentCameraId = " + this.currentCameraId);
            if (this.currentCameraId < 0) {
                if (this.frontCameraId >= 0) {
                    this.currentCameraId = this.frontCameraId;
                } else if (this.backCameraId >= 0) {
                    this.currentCameraId = this.backCameraId;
                } else {
                    Log.d(this.TAG, "tryOpen() exit. No camera is available");
                    return false;
                }
            }
            try {
                this.camera = Camera.open(this.currentCameraId);
                Parameters param = this.camera.getParameters();
                // Each open replaces the stored Parameters for this id, so setConfig always tunes
                // a fresh copy.
                this.params[this.currentCameraId] = param;
                Log.d(this.TAG, "selected camera is " + this.camera);
                this.currentStatus = 2;
                Log.d(this.TAG, "current status is STATUS_OPEN");
                this.camera.setErrorCallback(new CameraErrorCallback(this));
                Log.d(this.TAG, "@@@@@@currentCameraId = " + this.currentCameraId);
                Log.i(this.TAG, "@@@@@@context =" + context);

                // The opened id is saved so the constructor can restore it next time.
                SvcSettings.getInstance(context).callId = this.currentCameraId;//记录当前拍照id
                Log.d(this.TAG, "tryOpen() exit. Open camera successfully.");
                return true;
            } catch (Exception e) {
                Log.e(this.TAG, "Camera open error", e);
                this.currentStatus = 1;
                if (this.cameraEventListener != null) {
                    Log.e(this.TAG, "= = = = = = onErrorStateChanged: OPEN_ERROR, Camera open error: ", e);
                    // Error state 20 reports a failed open, and status stays 1 so a later open
                    // message can retry.
                    this.cameraEventListener.onErrorStateChanged(this.currentCameraId, 20);
                }
            }
        }
        Log.d(this.TAG, "tryOpen() exit. Open camera failed!");
        return false;
    }

    /**
     * Needs more than one camera. It closes the current one, toggles between the front and back
     * ids, and reopens, leaving status 2 with no preview running. An id matching neither is
     * reopened unchanged.
     */
    private void switchCameraFrontOrBack() { //前后置切换
        if (this.cameraCount <= 1) {
            Log.i(this.TAG, "switchCameraFrontOrBack: Can't switch camera, camera count = " + this.cameraCount);
            return;
        }
        close();
        if (this.currentCameraId == this.frontCameraId && this.backCameraId >= 0) {
            Log.d(this.TAG, "switchCameraFrontOrBack: switch to back camera");
            this.currentCameraId = this.backCameraId;
        } else if (this.currentCameraId == this.backCameraId && this.frontCameraId >= 0) {
            Log.d(this.TAG, "switchCameraFrontOrBack: switch to front camera");
            this.currentCameraId = this.frontCameraId;
        }
        tryOpen();
    }

    /**
     * Orders sizes by pixel area and then by width. 1280x720 and 960x960 both have 921600 pixels,
     * so the width difference 1280-960 = 320 puts 1280x720 after.
     */
    final class AreaComparator implements Comparator {
        public AreaComparator() {
        }

        public final int area(Size s) {
            return s.height * s.width;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            Size left = (Size) lhs;
            Size right = (Size) rhs;
            int rc = area(left) - area(right);
            return rc == 0 ? left.width - right.width : rc;
        }
    }

    /**
     * Keeps the sizes the filter accepts for the target and returns the largest of them by area.
     * If none pass, it falls back to the nearest size by area.
     */
    private Size findBestResolutionFromCamera(Parameters p, Point target) {
        List<Size> selectedResoSet = p.getSupportedPreviewSizes();
        Log.d(this.TAG, "supportedPreviewSizes:");

        for (Size s : selectedResoSet) {
            Log.d(this.TAG, "supportedPreviewSizes:" + s.width + "*" + s.height);
        }
        // The filter's rule comes from CameraPreviewSizeFilter, and only its result is used here.
        List<Size> reso = Buffers.toList(Buffers.filter(selectedResoSet, new CameraPreviewSizeFilter(target)));
        if (reso.size() > 0) {
            Collections.sort(reso, new AreaComparator());
            return reso.get(reso.size() - 1);
        }
        return findResolution(p, new Point(target.x, target.y));
    }

    private Size findResolution(Parameters p, Point target) {
        List<Size> reso = p.getSupportedPreviewSizes();
        AreaComparator c = new AreaComparator();
        Collections.sort(reso, c);
        // The key is built through the open camera, so this runs only while a camera is held, as
        // setConfig ensures.
        Size key = this.camera.new Size(target.x, target.y);
        Log.i(TAG, "supportedPreviewSizes:" + reso);
        // With areas 76800, 307200 and 921600, a 800x600 target (480000) gives idx -3, so index 2
        // (1280x720) is used. A 1920x1080 target gives idx -4, and its insertion point 3 is
        // clamped to the last index 2.
        int idx = Collections.binarySearch(reso, key, c);
        // binarySearch returns -(insertion point) - 1 when the key is absent, so Math.abs(idx) - 1
        // is the insertion point: the smallest larger size. If that reaches the list size, the
        // largest size is used.
        Size retSize = reso.get((idx >= 0 ? idx : Math.abs(idx) - 1 >= reso.size() ? reso.size() - 1 : Math.abs(idx) - 1));
        if (idx < 0) {
            Log.i(this.TAG, String.format("target preview size (%d, %d) doesn't support, using (%d, %d)", target.x, target.y, retSize.width, retSize.height));
        }
        return retSize;
    }

    @Override
    public void startPreview(Object preview, int width, int height) {

        Log.d(TAG, "ready to start preview when status is " + this.currentStatus);
        Log.d(TAG, "Surface is " + preview);
        Log.d(TAG, "Surface class is " + preview.getClass());
        // Preview starts only from status 2; in any other status the call does nothing.
        if (this.currentStatus == 2) {
            setConfig();
            try {
                if (preview instanceof SurfaceTexture) {
                    this.camera.setPreviewTexture((SurfaceTexture) preview);
                    Log.d(this.TAG, "setPreviewTexture ");
                } else if (preview instanceof SurfaceHolder) {
                    this.camera.setPreviewDisplay((SurfaceHolder) preview);
                    Log.d(this.TAG, "setPreviewDisplay ");
                } else {
                    Log.e(this.TAG, "cannot startPreview, preview is " + preview);
                    // An unsupported preview object returns without changing status, so the camera
                    // stays open in status 2.
                    return;
                }
                this.camera.startPreview();
                Log.d(this.TAG, "preview is started");
                this.currentStatus = 3;
                Log.d(this.TAG, "current status is STATUS_PREVIEW");
                if (this.cameraEventListener != null) {
                    this.cameraEventListener.onCameraOpened(this.currentCameraId);
                    // Error state 0 tells the listener the camera is working again after an
                    // earlier error report.
                    this.cameraEventListener.onErrorStateChanged(this.currentCameraId, 0);
                }
            } catch (Exception e) {
                // A failure releases the camera (status 1) and is reported as error state 1.
                close();
                if (this.cameraEventListener != null) {
                    this.cameraEventListener.onErrorStateChanged(this.currentCameraId, 1);
                }
            }
        }
    }

    @Override
    public void startRecording(Object previewCallback) {
        // Recording needs status 3 and a PreviewCallback. A non-callback object in status 3 is
        // ignored without a log, and only a wrong status is logged.
        if (this.currentStatus == 3) {
            if (previewCallback instanceof PreviewCallback) {
                Log.d(this.TAG, "startRecording");
                // Buffers are queued before the callback is attached, so the first frames have
                // memory to fill.
                addCallbackBuffers();
                PreviewCallback callback = (PreviewCallback) previewCallback;
                this.camera.setPreviewCallbackWithBuffer(callback);
                this.currentStatus = 4;
                Log.d(this.TAG, "current status is STATUS_RECORDING");
                // Only a CameraFrameHandler is told the frame size and rotation; any other
                // callback must find out the frame layout on its own.
                if (callback instanceof CameraFrameHandler) {
                    CameraFrameHandler handler = (CameraFrameHandler) callback;
                    // The frame handler is given the size the buffers were allocated for, and
                    // the camera's rotation.
                    handler.width = this.captureSize.x;
                    handler.height = this.captureSize.y;
                    handler.setRotation(this.mRotation);
                    Log.d(this.TAG, "real capture size :" + this.captureSize.x + " x " + this.captureSize.y);
                    return;
                }
                return;
            }
            return;
        }
        Log.e(this.TAG, "cannot startRecording, preview callback is " + previewCallback);
    }

    @Override
    public void stopPreview() {
        // Acts only in status 3, so during recording stopRecording must run first. The texture and
        // display are both cleared because either could have been set.
        if (this.currentStatus == 3) {
            try {
                if (this.camera != null) {
                    this.camera.stopPreview();
                    this.camera.setPreviewTexture(null);
                    this.camera.setPreviewDisplay(null);
                }
                // Status drops to 2 only when the calls succeed; after an exception it stays 3
                // even though the log reports STATUS_OPEN.
                this.currentStatus = 2;
            } catch (Exception e) {
                Log.e(this.TAG, "fail to stop preview.", e);
            }
            Log.d(this.TAG, "current status is STATUS_OPEN");
        }
    }

    @Override
    public void stopRecording() {
        if (this.currentStatus == 4) {
            if (this.camera != null) {
                // The callback is detached before the buffers are dropped, so the camera stops
                // handing out frames from them.
                this.camera.setPreviewCallbackWithBuffer(null);
            }
            freeCallbackBuffers();
            this.currentStatus = 3;
            Log.d(this.TAG, "current status is STATUS_PREVIEW");
        }
    }
}
