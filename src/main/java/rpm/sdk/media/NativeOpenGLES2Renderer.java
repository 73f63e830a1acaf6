package rpm.sdk.media;

import java.nio.ByteBuffer;

/**
 * The android phone the initialization of openGL ES2 will use the window
 * screen, loading yuv format data into the android phone.Data format for YUV
 * format, converted to RGB by algorithm, Load OPENGL ES2 success.Realize the
 * android device display screen.
 */
public class NativeOpenGLES2Renderer
{
    
    /**
     * nativeObject
     */
    public int nativeObject;
    
    /**
     * dumpFilePath
     */
    public String dumpFilePath;
    
    /**
     * init
     * 
     * @return boolean
     */
    public native boolean init();
    
    /**
     * draw
     * 
     * @param sourceId
     *            String
     * @param width
     *            int
     * @param height
     *            int
     * @return boolean
     */
    public native boolean draw(String sourceId, int width, int height);
    
    /**
     * drawData
     * 
     * @param sourceId
     *            byte[]
     * @param width
     *            int
     * @param height
     *            int
     * @param mode
     *            int
     * @param format
     *            int
     * @return boolean
     */
    public native boolean drawData(byte[] sourceId, int width, int height,
            int mode, int format);
    
    /**
     * drawDataDirect
     * 
     * @param sourceId
     *            ByteBuffer
     * @param width
     *            int
     * @param height
     *            int
     * @param mode
     *            int
     * @param format
     *            int
     * @return boolean
     */
    public native boolean drawDataDirect(ByteBuffer sourceId, int width,
            int height, int mode, int format);
    
    /**
     * uninit
     */
    public native void uninit();
    
    /**
     * jniInit
     */
    public native static void jniInit();
    
    /**
     * Both libraries are loaded before jniInit() runs; calling a native method whose
     * implementation is not yet loaded throws UnsatisfiedLinkError, which fails initialization of
     * this class.
     */
    static
    {
        System.loadLibrary("svce_neon_631");
        System.loadLibrary("svcd_neon_631");
        jniInit();
    }
    
    /**
     * setDumpFilePath
     * 
     * @param dumpFilePath
     *            String
     */
    public void setDumpFilePath(String dumpFilePath)
    {
        // Only stores the path; nothing in this class reads it back, so any use of it lies with
        // the native side.
        this.dumpFilePath = dumpFilePath;
    }
    
}
