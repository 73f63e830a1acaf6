/*
 * Lists four video quality levels. Ordinals follow the declaration order, so VideoQualityHigh is 0
 * and VideoQualityUnknown is 3.
 */
package com.poly.polyrtcsdk.data;

public enum SDKVideoQuality {
    VideoQualityHigh,
    VideoQualityNormal,
    VideoQualityBase,
    VideoQualityUnknown,
}
