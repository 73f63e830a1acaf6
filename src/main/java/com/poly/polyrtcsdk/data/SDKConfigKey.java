/*
 * Configuration keys; the only entry is the server address, given as an IP address or a domain
 * name.
 */
package com.poly.polyrtcsdk.data;

public enum SDKConfigKey {
    /**
     *  服务器地址，IP或者域名
     */
    CFG_SERVER_ADDR,
}
