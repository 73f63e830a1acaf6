package com.poly.polyrtcsdk.data;

/**
 * monitorName stays null until it is assigned.
 */
public class SDKMonitorInfo {
    /**
     * Slave screen name.
     */
    public String monitorName;
}
