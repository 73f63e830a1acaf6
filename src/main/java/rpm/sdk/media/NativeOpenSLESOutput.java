/*
 * Native hooks to start and stop output for a source ID; loading the class runs jniInit once,
 * before any instance method is used.
 */
package rpm.sdk.media;

/**
 * Play local audio
 */
public class NativeOpenSLESOutput
{
    
    public native boolean start(String sourceId);
    
    public native boolean stop();
    
    public native static void jniInit();
    
    static
    {
        jniInit();
    }
    
}
