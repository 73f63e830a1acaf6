package rpm.thunder.app.svc.call.source;

/**
 * The declaration order fixes each ordinal, so new types should be appended at the end wherever
 * ordinals are stored or compared.
 */
public enum SvcSourceType {
    UNKNOWN,
    LOCAL_PREVIEW,    // local camera preview
    REMOTE_PEOPLE,    // remote people
    HDMI_IN_CONTENT,
    REMOTE_CONTENT,   // remote people share content
    CONTENT_APP_CONTENT,
}
