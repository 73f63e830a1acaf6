/*
 * Texture view that hands GL ES 2 drawing to a NativeOpenGLES2Renderer. The constructor installs a
 * context factory and a GlRenderer wrapping that renderer, and draws only on request. Fields set
 * from outside are read by GlRenderer on each frame. It either draws the source named by sourceID
 * at the size saved in onSurfaceChanged or, in local preview callback mode, draws the latest
 * camera frame buffer directly.
 */
package rpm.thunder.app.svc.call.view;

import android.content.Context;
import android.opengl.GLTextureView;
import android.os.Environment;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import camera.CameraCallback;
import app.svc.call.cell.CellMarker;
import camera.preview.CameraFrameHandler;
import rpm.sdk.media.NativeOpenGLES2Renderer;

public class OpenGLES2BaseView extends GLTextureView {

    /**
     * The same instance is handed to GlRenderer, so calls made on this field reach the renderer
     * that draws frames.
     */
    public NativeOpenGLES2Renderer renderer;

    /**
     * Volatile so a value set on another thread is seen by onDrawFrame on the render thread; while
     * false, neither drawing branch draws anything.
     */
    public volatile boolean visible;

    private static class EglContextFactory implements GLTextureView.EGLContextFactory {
        public static int contextClientVersionAttr = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            // The attribute list is key-value pairs ended by EGL_NONE; contextClientVersionAttr is
            // paired with 2, and the context shares with no other context.
            int[] contextAttrs = new int[]{contextClientVersionAttr, 2, EGL10.EGL_NONE};
            return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    private class GlRenderer implements GLTextureView.Renderer {
        public NativeOpenGLES2Renderer nativeRenderer;

        /**
         * Surface size from the last onSurfaceChanged, passed to every draw call; both are 0 until
         * the first call.
         */
        public int viewWidth;
        public int viewHeight;

        GlRenderer(NativeOpenGLES2Renderer nativeRenderer) {
            this.nativeRenderer = nativeRenderer;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // In callback mode, raw frames from localPreviewCallback are drawn, or nothing without
            // local preview callback mode. Otherwise the native renderer draws the source named
            // by sourceID.
            if (callbackMode) {
                if (localPreviewCallbackMode) {
                    // Nothing is drawn until a handler with a non-null buffer is set and the view
                    // is visible. The handler is read once, as the UI thread may replace it.
                    CameraFrameHandler callback = localPreviewCallback;
                    if (callback != null
                            && callback.buffer != null
                            && visible) {
                        nativeRenderer.drawDataDirect(callback.buffer,
                                callback.width, callback.height, viewWidth, viewHeight);
                    }
                } else {
                    OpenGLES2BaseView.abortLocalPreview(OpenGLES2BaseView.this);
                }
            } else {

                if (sourceID != null && visible) {
                    nativeRenderer.draw(sourceID, viewWidth, viewHeight);
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs whenever the surface is created, so init runs again on each recreation, always
            // after the dump path under the external storage root has been set.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            nativeRenderer.setDumpFilePath(path + "/dumpNV12.yuv");
            nativeRenderer.init();
        }
    }

    public OpenGLES2BaseView(Context context) {
        super(context);
        renderer = new NativeOpenGLES2Renderer();
        // The context factory and client version are set before setRenderer, the order
        // GLSurfaceView-style views require; frames are then drawn only when a render is
        // requested, such as through requestRedraw in the cell subclasses.
        setEGLContextFactory(new OpenGLES2BaseView.EglContextFactory());
        setEGLContextClientVersion(2);
        setRenderer(new OpenGLES2BaseView.GlRenderer(renderer));
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }


    /**
     * Read by onDrawFrame on the render thread; while null, nothing is drawn outside callback
     * mode.
     */
    public volatile String sourceID;

    public volatile String uuid;

    /**
     * Checked first in onDrawFrame: when true, sourceID is ignored and only the local preview
     * buffer can be drawn, and only if localPreviewCallbackMode is also true.
     */
    public boolean callbackMode = false;

    public boolean localPreviewCallbackMode = false;

    public CameraFrameHandler localPreviewCallback;

    public static void abortLocalPreview(OpenGLES2BaseView openGLES2BaseView) {
    }

    public String getSourceID() {
        return this.sourceID;
    }

    public String getUUID() {
        return uuid;
    }

    public void setCallbackMode(boolean enable) {
        this.callbackMode = enable;
    }

    public void setLocalPreviewCallback(CameraFrameHandler callback) {
        this.localPreviewCallback = callback;
    }

    public void setLocalPreviewCallbackMode(boolean localPreviewCallbackMode) {
        this.localPreviewCallbackMode = localPreviewCallbackMode;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setVisible(boolean enable) {
        this.visible = enable;
    }

    public void setCallback(CameraCallback cameraCallback) {
    }

    public void setMotionEventListener(CellMarker gestureListener) {
    }
}
