package rpm.sdk.data;

/**
 * Call type; only its ordinal travels in MakeCallParam.callType.
 */
public enum CallType {
    CALL_TYPE_SVC
}
