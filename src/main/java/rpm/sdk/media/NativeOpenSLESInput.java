package rpm.sdk.media;

/**
 * OpenSLESInput
 */
public class NativeOpenSLESInput
{
    /**
     * start
     * 
     * @param sourceID
     *            String
     * @return boolean
     */
    public native boolean start(String sourceID);
    
    /**
     * stop
     * 
     * @return boolean
     */
    public native boolean stop();
    
    public native boolean setMute(boolean mut);
    
    /**
     * jniInit
     */
    public native static void jniInit();
    
    /**
     * No library is loaded here; jniInit() links only if its native library is already loaded.
     */
    static
    {
        
        jniInit();
    }
    
}
