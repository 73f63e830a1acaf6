package rpm.sdk.data;

/**
 * A far-end camera control request for the SDK; it travels in Message.obj.
 */
public class FECCParam {
}
