package rpm.sdk.data;

/**
 * Call states reported by the SDK, by constant name. Clients switch on ordinal(): 4 is connecting
 * (the ring tone stops), 5 connected and 6 disconnected, so the order must stay.
 */
public enum CallState {
    CALL_STATE_IDLE,
    CALL_STATE_DIALING,
    CALL_STATE_INCOMING,
    CALL_STATE_RINGING,
    CALL_STATE_CONNECTING,
    CALL_STATE_CONNECTED,
    CALL_STATE_DISCONNECTED
}
