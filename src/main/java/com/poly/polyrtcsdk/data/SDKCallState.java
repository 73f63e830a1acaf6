/*
 * Call states: connected and disconnected, plus the two transitional connecting and disconnecting
 * states.
 */
package com.poly.polyrtcsdk.data;

public enum SDKCallState {
    /**
     * 已接通
     */
    Connected,
    /**
     *  已断开
     */
    Disconnected,
    /**
     *  正在接通
     */
    Connecting,
    /**
     *  正在断开
     */
    Disconnecting
}
