/*
 * Connects a preview surface to the shared camera controller. The constructor has the controller
 * build a handler of handlerClass; surface callbacks then store the surface and ask for a preview
 * resume. startPreview works out the expected preview size, also setting a rotation transform for
 * a camera2 handler on a TextureView, and posts it with the surface as message 2. startRecording
 * posts the frame handler as message 4, and release stops recording and preview before tearing the
 * controller down.
 */
package app.camera.callback;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import common.text.LogMessageBuilder;

import camera.listener.CameraStateListener;
import camera.preview.CameraFrameHandler;

import rpm.thunder.app.svc.call.camera.StandardCamera2Handler;
import rpm.thunder.app.svc.call.camera.StandardCameraHandler;

public class StandardCameraCallback extends SurfaceCallbackBase {
    public final String TAG = StandardCameraCallback.class.getSimpleName();
    /**
     * Only StandardCamera2Handler.class enables the rotation branch in startPreview; with this
     * default the surface size is used as is.
     */
    public Class<? extends CameraHandler> handlerClass = StandardCameraHandler.class;

    public Display display;
    public CameraFrameHandler eventListener;
    public boolean videoMuted;
    public TextureView textureView;

    public StandardCameraCallback(Context context, CameraStateListener errorListener, Display display) {
        super();
        Log.i(TAG, "StandardCameraCallback");
        if(controller != null) {
            // Field initializers have already run, so handlerClass is the default here; the
            // controller ignores the call if its thread already exists.
            controller.initialize(handlerClass, context, errorListener, display);
        }
        this.display = display;
    }

    public void release(boolean... resetDevice) {
        // Messages 5 and 3 are posted before release destroys the handler, and quitSafely lets
        // them run before the thread stops.
        controller.stopRecordingSignal();
        controller.stopPreview();
        controller.release(resetDevice);
        eventListener = null;
        display = null;
        textureView = null;
    }

    public void startPreview() {
        Log.i(TAG, LogMessageBuilder.start("startPreviewing() previewDisplay = ").append(surface).toString());
        // Without a surface nothing is posted; surfaceCreated calls this again once a holder
        // arrives.
        if (surface != null) {
            int previewExpectedWidth = surfaceWidth, previewExpectedHeight = surfaceHeight;
            if (StandardCamera2Handler.class == handlerClass && surface instanceof SurfaceTexture) {
                int width = surfaceWidth;
                int height = surfaceHeight;
                // Sensor orientation counts as 0 when the controller's handler is not a camera2
                // handler.
                int sensorOrientation = controller.handler instanceof StandardCamera2Handler ?
                        StandardCamera2Handler.class.cast(controller.handler).getSensorOrientation() : 0;
                int[] dimensions = {width, height};
                if (textureView != null) {
                    boolean swappedDimensions;

                    // Dimensions swap when display and sensor are a quarter turn apart, such as
                    // ROTATION_0 with sensor 90, or ROTATION_90 with sensor 0.
                    switch (display.getRotation()) {
                        case Surface.ROTATION_0:
                        case Surface.ROTATION_180:
                            if (sensorOrientation == 90 || sensorOrientation == 270) {
                                swappedDimensions = true;
                            } else {
                                swappedDimensions = false;
                            }
                            break;
                        case Surface.ROTATION_90:
                        case Surface.ROTATION_270:
                            if (sensorOrientation == 0 || sensorOrientation == 180) {
                                swappedDimensions = true;
                            } else {
                                swappedDimensions = false;
                            }
                            break;
                        default:
                            Log.e(TAG, LogMessageBuilder.start("Display rotation is invalid: ")
                                    .append(display.getRotation()).toString());
                            swappedDimensions = false;
                    }

                    int maxPreviewWidth;
                    int maxPreviewHeight;
                    // Net effect after the copy below: swapped gives a size of (height, width),
                    // otherwise (width, height); a 1080x1920 surface at ROTATION_0 with sensor 90
                    // expects 1920x1080.
                    if (swappedDimensions) {
                        maxPreviewWidth = width;
                        maxPreviewHeight = height;
                    } else {
                        maxPreviewWidth = height;
                        maxPreviewHeight = width;
                    }
                    int rotation = display.getRotation();
                    Matrix matrix = new Matrix();
                    RectF viewRect = new RectF(0, 0, width, height);
                    RectF bufferRect = new RectF(0, 0, maxPreviewWidth, maxPreviewHeight);
                    float centerX = viewRect.centerX();
                    float centerY = viewRect.centerY();
                    // For a quarter-turn display the buffer rect is centred on the view and the
                    // view is mapped onto it, then scaled by the larger of the two ratios so the
                    // image covers the view. It is then rotated by 90*(rotation-2): -90 for
                    // ROTATION_90 (1), +90 for ROTATION_270 (3).
                    if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                        bufferRect.offset(
                                centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                        float scale;
                        // Example: a 1920x1080 view at ROTATION_90 with sensor 90 gives a
                        // 1080x1920 buffer; both ratios are 1, so the else branch sets scale 1.
                        if (height / (float)maxPreviewWidth > width / (float)maxPreviewHeight) {
                            scale = height / (float)maxPreviewWidth;
                            matrix.postScale(scale, scale, centerX, centerY);
                        } else {
                            scale = width / (float)maxPreviewHeight;
                            matrix.postScale(scale, scale, centerX, centerY);
                        }
                        matrix.postRotate(90 * (rotation - 2), centerX, centerY);
                        Log.d("matrix","matrix:\n" + matrix);
                    } else if (Surface.ROTATION_180 == rotation) {
                        matrix.postRotate(180, centerX, centerY);
                        Log.d("matrix","matrix:\n" + matrix);
                    }
                    // Also applied at ROTATION_0, where the identity matrix clears any transform
                    // set earlier.
                    textureView.setTransform(matrix);
                    dimensions[0] = maxPreviewHeight;
                    dimensions[1] = maxPreviewWidth;
                }
                previewExpectedWidth = dimensions[0];
                previewExpectedHeight = dimensions[1];
            }
            Log.i(TAG, "Start preview. width= " + previewExpectedWidth + ", height= " + previewExpectedHeight);
            Object previewDisplay = surface;
            Handler handler = controller.handler;
            if (handler != null) {
                // arg1 and arg2 carry the expected width and height and obj carries the surface;
                // nothing is sent when the controller has no handler, as after release or a failed
                // initialize.
                Message message = handler.obtainMessage(2);
                message.arg1 = previewExpectedWidth;
                message.arg2 = previewExpectedHeight;
                message.obj = previewDisplay;
                message.sendToTarget();
            }
        }
    }

    /**
     * The result only tells whether a frame handler is set; the message is posted only if the
     * controller has a handler.
     */
    public boolean startRecording() {
        if (eventListener != null) {
            Log.i(TAG, LogMessageBuilder.start("Start record. width= ").
                    append(eventListener.width).append(", height= ").append(eventListener.height).toString());
            Handler handler = controller.handler;
            if (handler != null) {
                Message message = handler.obtainMessage(4);
                message.obj = eventListener;
                message.sendToTarget();
            }
            return true;
        }
        else return false;
    }

    public void stopRecording() {
        Log.i(TAG, "stopRecording");
        controller.stopRecordingSignal();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The base call stores the surface and size first, so a later startPreview sees them; only
        // a resume is requested here, not a startPreview.
        super.onSurfaceTextureAvailable(surface, width, height);
        Log.i(TAG, LogMessageBuilder.start(">>> Surface (texture) onSurfaceTextureAvailable isVideoMuted = ").append(videoMuted).toString());
        if (!videoMuted) {
            controller.resumePreview();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, ">>> Surface destroyed");
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        Log.d(TAG, LogMessageBuilder.start(">>> Surface (holder) created isVideoMuted = ").append(videoMuted).toString());
        // At creation the size fields still hold what surfaceChanged last stored, since the holder
        // reports its size after creation.
        if (!videoMuted) {
            controller.resumePreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        Log.d(TAG, ">>> Surface destroyed");
        this.surface = null;
    }
}
