/*
 * Kinds of device event: a device was added, removed or lost.
 */
package com.poly.polyrtcsdk.data;

public enum SDKDeviceEvent {
    /**
     *  设备添加
     */
    Added,
    /**
     *  设备移除
     */
    Removed,
    /**
     *  设备丢失
     */
    Lost
}
