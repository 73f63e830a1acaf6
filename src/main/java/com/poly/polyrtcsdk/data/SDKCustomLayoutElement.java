/*
 * One stream in a custom layout: its width and height in the stream, its priority and quality, and
 * the participant ID it belongs to.
 */
package com.poly.polyrtcsdk.data;

public class SDKCustomLayoutElement {
    /**
     * 码流宽
     */
    public int width;
    /**
     * 码流高
     */
    public int height;
    /**
     * 码流优先级
     */
    public SDKLayoutPriority priority;
    /**
     * 质量
     */
    public SDKVideoQuality quality;
    /**
     * Participant ID
     */
    public int participantId;
}
