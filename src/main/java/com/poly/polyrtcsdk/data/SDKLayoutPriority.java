/*
 * Priority levels for a layout stream, from high through normal to low, with an unknown level as a
 * fourth value.
 */
package com.poly.polyrtcsdk.data;

public enum SDKLayoutPriority {
    /**
     * 高优先级
     */
    LayoutPriorityHigh,
    /**
     * 普通优先级
     */
    LayoutPriorityNormal,
    /**
     * 低优先级
     */
    LayoutPriorityLow,
    /**
     * 未知优先级
     */
    LayoutPriorityUnknown,
}
