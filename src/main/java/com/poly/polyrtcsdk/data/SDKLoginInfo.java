/*
 * User name and password credentials used for logging in.
 */
package com.poly.polyrtcsdk.data;

public class SDKLoginInfo {
    /**
     * 用户名
     */
    public String userName;
    /**
     * 密码
     */
    public String password;
}
