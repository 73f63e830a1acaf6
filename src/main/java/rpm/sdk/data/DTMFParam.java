package rpm.sdk.data;

/**
 * A DTMF key request for the SDK; it travels in Message.obj.
 */
public class DTMFParam {
}
