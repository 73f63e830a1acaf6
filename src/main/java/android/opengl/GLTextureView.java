/*
 * The view is registered as its own surface listener, and the public control methods and surface
 * callbacks only change flags and the pending size under one shared lock. The render thread waits
 * on that same lock. It brings up EGL and calls onSurfaceCreated once. It then loops: it copies
 * the flags and size under the lock, calls onSurfaceChanged only when the size moved, draws, and
 * swaps. The renderer, context factory and client version are read only when a thread starts, so
 * they take effect only if set before the surface becomes available. When the surface is
 * destroyed, the caller blocks until the thread has left its loop and released EGL.
 */
package android.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on its own thread, driven like GLSurfaceView: a
 * Renderer draws, an optional EGLContextFactory makes the context, and in RENDERMODE_WHEN_DIRTY
 * a frame is drawn only after requestRender. The thread runs from onSurfaceTextureAvailable to
 * onSurfaceTextureDestroyed and waits while the view is paused.
 * Where EGL cannot be brought up (a JVM host has no GPU), the renderer is still driven, with a
 * null GL and no buffer swap, so the drawing calls it makes still run.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private static final String TAG = "GLTextureView";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public interface EGLContextFactory {
        EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);

        void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
    }

    private final Object lock = new Object();
    private Renderer renderer;
    private EGLContextFactory contextFactory;
    private int clientVersion;
    /**
     * In the default continuous mode the thread draws frame after frame without waiting for
     * requestRender, as long as the view is not paused.
     */
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private GLThread glThread;
    // Guarded by lock.
    private boolean paused;
    /**
     * Set by requestRender, onResume and both size callbacks, and cleared by the thread before
     * each frame, so several requests made before a frame starts give a single frame.
     */
    private boolean renderRequested;
    /**
     * Lets the thread call onSurfaceChanged once with only the latest size; for example, two size
     * changes before a frame give one call, with the second size.
     */
    private boolean sizeChanged;
    private int surfaceWidth;
    private int surfaceHeight;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        this.contextFactory = factory;
    }

    public void setEGLContextClientVersion(int version) {
        this.clientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            // Without this, a thread waiting in RENDERMODE_WHEN_DIRTY would keep waiting after a
            // switch to continuous mode until some other request woke it.
            lock.notifyAll();
        }
    }

    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    public void onPause() {
        synchronized (lock) {
            // No notify is needed here: a frame already being drawn finishes, and the thread waits
            // when it next checks the flags.
            paused = true;
        }
    }

    public void onResume() {
        synchronized (lock) {
            paused = false;
            // Forces one frame after resuming, so a RENDERMODE_WHEN_DIRTY view is redrawn without
            // an extra requestRender.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            sizeChanged = true;
            // No notify is needed because the thread does not exist yet; these flags make its
            // first pass call onSurfaceChanged and draw, even in RENDERMODE_WHEN_DIRTY.
            renderRequested = true;
        }
        // With no renderer set, no thread starts, and a later setRenderer does not start one until
        // the surface becomes available again.
        if (renderer != null) {
            glThread = new GLThread(surface);
            glThread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            sizeChanged = true;
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GLThread thread = glThread;
        glThread = null;
        if (thread != null) {
            thread.finish();
        }
        // The thread is done with the surface, so the view may release it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private final class GLThread extends Thread {
        private final SurfaceTexture surface;
        /**
         * Guarded by lock, like the view's flags; the loop reads it only inside the synchronized
         * block.
         */
        private boolean exit;
        private EGL10 egl;
        private EGLDisplay display;
        private EGLContext context;
        private EGLSurface eglSurface;
        private EGLConfig chosenConfig;

        GLThread(SurfaceTexture surface) {
            super(TAG);
            this.surface = surface;
        }

        /**
         * If the join is interrupted, this returns early with the interrupt flag restored, and the
         * render thread may still be running.
         */
        void finish() {
            synchronized (lock) {
                exit = true;
                lock.notifyAll();
            }
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            try {
                GL10 gl = null;
                EGLConfig config = null;
                if (startEgl()) {
                    gl = (GL10) context.getGL();
                    config = chosenConfig;
                } else {
                    Log.w(TAG, "EGL is not available; the renderer runs without a GL context");
                }
                // Called once per thread and before any onSurfaceChanged; when EGL is down, both
                // arguments are null.
                renderer.onSurfaceCreated(gl, config);
                while (true) {
                    int width;
                    int height;
                    boolean changed;
                    synchronized (lock) {
                        // The loop, not a single wait, protects against spurious wakeups; exit is
                        // tested first, so finish ends the thread even while the view is paused.
                        while (!exit && (paused || (renderMode == RENDERMODE_WHEN_DIRTY && !renderRequested))) {
                            lock.wait();
                        }
                        if (exit) {
                            return;
                        }
                        // Everything the frame needs is copied here so that the renderer runs
                        // outside the lock, and callers on the UI thread never wait for a draw; a
                        // request made during a draw sets the flag again and gives one more frame.
                        renderRequested = false;
                        changed = sizeChanged;
                        sizeChanged = false;
                        width = surfaceWidth;
                        height = surfaceHeight;
                    }
                    if (changed) {
                        renderer.onSurfaceChanged(gl, width, height);
                    }
                    renderer.onDrawFrame(gl);
                    // eglSurface is null whenever startEgl failed, so the frame is drawn without a
                    // swap.
                    if (eglSurface != null) {
                        egl.eglSwapBuffers(display, eglSurface);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Runs on normal exit and also when a renderer callback throws, so EGL is released
                // either way.
                stopEgl();
            }
        }

        /**
         * Each failure returns with the fields set so far still in place, and stopEgl undoes
         * exactly those; for example, a failed context leaves display set, context null and
         * eglSurface null, so only eglTerminate runs.
         */
        private boolean startEgl() {
            try {
                egl = (EGL10) EGLContext.getEGL();
            } catch (LinkageError e) {
                // No native EGL library in this process.
                return false;
            }
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The two-element array receives the EGL version numbers, which are not used.
            if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
                display = null;
                return false;
            }
            // Asks for 8-bit red, green and blue; the renderable type is the ES2 bit when the
            // client version is 2, and the value 1 otherwise.
            int[] configSpec = {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, clientVersion == 2 ? EGL_OPENGL_ES2_BIT : 1,
                    EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // At most one config is requested; a count of 0 means nothing matched, so EGL stays
            // down.
            if (!egl.eglChooseConfig(display, configSpec, configs, 1, count) || count[0] == 0) {
                return false;
            }
            chosenConfig = configs[0];
            if (contextFactory != null) {
                context = contextFactory.createContext(egl, display, chosenConfig);
            } else {
                // With the default version of 0, no attribute list is passed; with
                // setEGLContextClientVersion(2), the list carries the client-version attribute
                // followed by 2 and EGL_NONE.
                int[] attribs = clientVersion != 0
                        ? new int[]{EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE} : null;
                context = egl.eglCreateContext(display, chosenConfig, EGL10.EGL_NO_CONTEXT, attribs);
            }
            // A factory or EGL result of null or EGL_NO_CONTEXT is treated the same way, and the
            // renderer then runs with a null GL.
            if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                context = null;
                return false;
            }
            eglSurface = egl.eglCreateWindowSurface(display, chosenConfig, surface, null);
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE
                    || !egl.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
                eglSurface = null;
                return false;
            }
            return true;
        }

        private void stopEgl() {
            // A null display means EGL was never initialized here, so there is nothing to release.
            if (display == null) {
                return;
            }
            // Unbinding first means the surface and context are no longer current when they are
            // destroyed.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (eglSurface != null) {
                egl.eglDestroySurface(display, eglSurface);
            }
            if (context != null) {
                if (contextFactory != null) {
                    contextFactory.destroyContext(egl, display, context);
                } else {
                    egl.eglDestroyContext(display, context);
                }
            }
            egl.eglTerminate(display);
        }
    }
}
