/*
 * A custom layout: the layout mode, plus the array of per-stream elements it arranges.
 */
package com.poly.polyrtcsdk.data;

public class SDKCustomLayoutInfo {
    /**
     * 布局类型
     */
    public SDKLayoutMode layoutMode;
    /**
     * layout elements list
     */
    public SDKCustomLayoutElement[] layoutElements;
}
