/*
 * Shows frames of one source on a GLTextureView through a native OpenGL ES 2 renderer. The view
 * installs an ES 2 context factory and a FrameRenderer that shares the view's
 * NativeOpenGLES2Renderer. In the rendering callbacks, onSurfaceCreated sets a dump path and
 * initialises the renderer, onSurfaceChanged records the surface size, and onDrawFrame asks the
 * renderer to draw the current source at that size. Other threads steer drawing only through
 * sourceId, visible and callbackMode, which onDrawFrame reads on every frame.
 */
package rpm.thunder.app.media;

import android.content.Context;
import android.opengl.GLTextureView;
import android.os.Environment;

import java.io.File;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import camera.CameraCallback;
import app.svc.call.cell.CellMarker;
import rpm.sdk.media.NativeOpenGLES2Renderer;

/**
 * The android phone the initialization of openGL ES2 will use the window
 * screen, loading yuv format data into the android phone.Data format for YUV
 * format, converted to RGB by algorithm, Load OPENGL ES2 success.Realize the
 * android device display screen.
 */
public class OpenGLES2View extends GLTextureView
{
    
    /**
     * Volatile because setVisible writes it from the caller's thread while onDrawFrame reads it in
     * the rendering callbacks; drawing happens only while it is true.
     */
    public volatile boolean visible;
    
    /**
     * Source whose frames the renderer draws; while it is null, onDrawFrame draws nothing.
     */
    public volatile String sourceId;
    
    public boolean callbackMode;
    
    /**
     * One native renderer per view, handed to FrameRenderer, which initialises it and draws with
     * it.
     */
    public NativeOpenGLES2Renderer renderer = new NativeOpenGLES2Renderer();
    
    public OpenGLES2View(Context context)
    {
        super(context);
        callbackMode = false;
        init();
    }
    
    /**
     * The context factory and client version are set before setRenderer, and the render mode after
     * it, so the renderer starts with an ES 2 context and draws only when a redraw is requested.
     */
    private void init()
    {
        
        setEGLContextFactory(new EglContextFactory());
        setEGLContextClientVersion(2);
        setRenderer(new FrameRenderer(renderer));
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        
    }
    
    /**
     * Keeps the last surface size from onSurfaceChanged and passes it to each draw; both sizes
     * stay 0 until the first onSurfaceChanged.
     */
    private class FrameRenderer implements GLTextureView.Renderer
    {
        public NativeOpenGLES2Renderer renderer;
        
        public int surfaceWidth;
        
        public int surfaceHeight;
        
        public FrameRenderer(NativeOpenGLES2Renderer renderer)
        {
            this.renderer = renderer;
        }
        
        public void onDrawFrame(GL10 gl)
        {
            // callbackMode takes priority over sourceId and visible, so with it set no native draw
            // happens even for a visible source.
            if (callbackMode)
            {
                onCallbackUnavailable();
                // no frame callback is available in callback mode, so nothing is drawn
            }
            else
                if ((sourceId != null) && visible)
                {
                    
                    renderer.draw(sourceId, surfaceWidth, surfaceHeight);
                }
        }
        
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            surfaceWidth = width;
            surfaceHeight = height;
        }
        
        /**
         * The dump path is set before renderer.init(), so the native side has it as soon as it is
         * initialised.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            File sdCardDir = Environment.getExternalStorageDirectory();//get sdcard absolute path
            renderer.setDumpFilePath(sdCardDir.getAbsolutePath() + "/dumpNV12.yuv"); // set the file write path on sd card
            renderer.init();
        }
    }
    
    /**
     * Builds contexts that ask for client version 2 and destroys them when the view releases its
     * surface.
     */
    private static class EglContextFactory implements GLTextureView.EGLContextFactory
    {
        
        public static int clientVersionAttr = 0x3098;
        
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display,
                EGLConfig eglConfig)
        {
            // The attribute list is a key/value pair (clientVersionAttr, 2) ended by EGL_NONE.
            int[] attribList = new int[]
            {
                    clientVersionAttr, 2, EGL10.EGL_NONE };
            // EGL_NO_CONTEXT means the new context shares objects with no other context.
            return egl.eglCreateContext(display,
                    eglConfig,
                    EGL10.EGL_NO_CONTEXT,
                    attribList);
        }
        
        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display,
                EGLContext context)
        {
            egl.eglDestroyContext(display, context);
        }
        
    }
    
    public void setCallback(CameraCallback callback)
    {
        
    }
    
    /**
     * Not volatile, unlike visible and sourceId; onDrawFrame reads it on every frame.
     */
    public void setCallbackMode(boolean callback)
    {
        this.callbackMode = callback;
    }
    
    public void setMotionEventListener(CellMarker cellMarker)
    {
        
    }
    
    /**
     * getSourceID
     * 
     * @return String
     */
    public String getSourceID()
    {
        
        return sourceId;
    }
    
    /**
     * setSourceID
     * 
     * @param sourceID
     *            String
     */
    public void setSourceID(String sourceID)
    {
        
        this.sourceId = sourceID;
    }
    
    /**
     * setVisible
     * 
     * @param visible
     *            boolean
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    
    private void onCallbackUnavailable()
    {
        
    }
    
}
