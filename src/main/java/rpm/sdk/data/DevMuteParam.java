package rpm.sdk.data;

/**
 * The SDK's device mute notice; it travels in Message.obj.
 */
public class DevMuteParam {
    public boolean mute;

    public boolean getMute() {
        return mute;
    }
}
