/*
 * Layout modes: one main picture split with N others, an M-by-N grid of stream windows, or
 * Multi720P.
 */
package com.poly.polyrtcsdk.data;

public enum SDKLayoutMode {
    /**
     * 主画面分屏
     */
    Layout_1_Plus_N,
    /**
     * M个码流窗口--排列分屏
     */
    Layout_M_by_N,
    /**
     * MultisitePluse
     */
    Layout_Multi720P,
}
