/*
 * States of shared content: idle with nothing shared, sending, receiving, or in error.
 */
package com.poly.polyrtcsdk.data;

public enum SDKContentState {
    /**
     *  共享内容空闲中，无共享发生
     */
    Idle,
    /**
     *  共享内容发送中
     */
    Sending,
    /**
     *  共享内容接收中
     */
    Receiving,
    /**
     *  共享内容错误
     */
    Error
}
