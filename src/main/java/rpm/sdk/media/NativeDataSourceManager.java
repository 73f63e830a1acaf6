package rpm.sdk.media;

/**
 * jni audio and video data operation class
 */
public class NativeDataSourceManager
{
    /**
     * putAudioData
     * 
     * @param sourceID
     *            String
     * @param data
     *            byte[]
     * @param offSet
     *            int
     * @param audioDataLen
     *            int
     * @return boolean
     */
    public static native boolean putAudioData(String sourceID, byte[] data,
            int offSet, int audioDataLen);
    
    /**
     * getAudioData
     * 
     * @param sourceID
     *            String
     * @param data
     *            byte[]
     * @param offSet
     *            int
     * @param len
     *            int
     * @param timeOut
     *            int
     * @return boolean
     */
    public static native boolean getAudioData(String sourceID, byte[] data,
            int offSet, int len, int timeOut);
    
    /**
     * putVideoData
     * 
     * @param sourceID
     *            String
     * @param data
     *            byte[]
     * @param pts
     *            int
     * @param frameLength
     *            int
     * @param width
     *            int
     * @param height
     *            int
     * @param format
     *            int
     * @return boolean
     */
    public static native boolean putVideoData(String sourceID, byte[] data,
            int pts, int frameLength, int width, int height, int format);
}
