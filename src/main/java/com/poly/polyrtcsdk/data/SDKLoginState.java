/*
 * Login states: logged in and logged out, plus the transitional logging-in and logging-out states.
 */
package com.poly.polyrtcsdk.data;

public enum SDKLoginState {
    /**
     * 已登录
     */
    LoggedIn,
    /**
     * 正在登录中
     */
    LoggingIn,
    /**
     * 正在登出中
     */
    LoggingOut,
    /**
     * 未登录
     */
    LoggedOut;

    public void SDKLoginState() {
    }
}
