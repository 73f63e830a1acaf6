/*
 * Selects the first or second video stream, with None as the default.
 */
package com.poly.polyrtcsdk.data;

public enum SDKCameraOrdinal {
    /**
     *  缺省值
     */
    None,
    /**
     *  第一路视频
     */
    First,
    /**
     *  第二路视频
     */
    Second,
}
