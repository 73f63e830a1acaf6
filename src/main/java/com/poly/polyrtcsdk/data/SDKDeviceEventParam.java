/*
 * Pairs a device event with the type of device it concerns and a camera ordinal value.
 */
package com.poly.polyrtcsdk.data;

public class SDKDeviceEventParam {
    /**
     * 设备事件
     */
    public SDKDeviceEvent evt;
    /**
     * 设备类型
     */
    public SDKMediaDevType devType;
    /**
     * 设备Ordinal值
     */
    public SDKCameraOrdinal cameraOrdinal;
}
