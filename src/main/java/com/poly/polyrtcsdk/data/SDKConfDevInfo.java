/*
 * Describes a conference device: devType 0 means local and 1 means ducati, in which case deviceId
 * holds the device ID.
 */
package com.poly.polyrtcsdk.data;

public class SDKConfDevInfo {
    /**
     * 0表示local 1表示ducati
     */
    public int devType;
    /**
     * 当为ducati设备时，表示设备id
     */
    public String deviceId;
}
