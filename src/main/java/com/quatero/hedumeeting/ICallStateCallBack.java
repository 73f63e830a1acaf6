package com.quatero.hedumeeting;

/**
 * Told by PolyHsMeetingApp's call-state poller how a call started from the web UI went.
 */
public interface ICallStateCallBack {
    void onMakeCallResult(boolean result);

    void onDropCall();
}
