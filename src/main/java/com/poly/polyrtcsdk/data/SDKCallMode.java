/*
 * Two call modes, choosing between audio with video and audio alone.
 */
package com.poly.polyrtcsdk.data;

public enum SDKCallMode {
    /**
     *  呼叫模式音视频
     */
    AudioVideo,
    /**
     *  呼叫模式仅音频
     */
    AudioOnly
}
