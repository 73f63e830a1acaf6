/*
 * Identifies a media device by its name and its ID.
 */
package com.poly.polyrtcsdk.data;

public class SDKMediaDevInfo {
    /**
     * 设备名
     */
    public String devName;
    /**
     * 设备ID
     */
    public String devId;
}
