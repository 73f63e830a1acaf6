/*
 * Results of authentication requests. Beyond login and logout success, it covers user checks
 * (valid, not existing, or an admin who must log in through the web version), demands to set or
 * change a password and whether setting one worked, a login that was reset, an invalid or expired
 * token, a wrong password, connection errors and unknown errors.
 */
package com.poly.polyrtcsdk.data;

public enum SDKLoginResult {
    /**
     * 登陆成功
     */
    AuthLoginSuccess,
    /**
     * 登出成功
     */
    AuthLogoutSuccess,
    /**
     * 用户名合法
     */
    AuthUserValid,
    /**
     * 用户名不存在
     */
    AuthUserNotExist,
    /**
     * 需要设置密码
     */
    AuthNeedSetPassword,
    /**
     * 需要更改密码
     */
    AuthNeedChangePassword,
    /**
     * 用户是管理员，请使用网页版登陆
     */
    AuthUserIsAdmin,
    /**
     * 设置密码成功
     */
    AuthSetPasswordSuccess,
    /**
     * 设置密码失败
     */
    AuthSetPasswordFailed,
    /**
     * 登陆被重置，需要重新登陆
     */
    AuthLoginReseted,
    /**
     * token无效或者过期
     */
    AuthInvalidToken,
    /**
     * 密码错误
     */
    AuthInvalidPassword,
    /**
     * 连接错误，认证服务器可能离线，请检查网络连接
     */
    AuthConnectionError,
    /**
     * 未知错误
     */
    AuthUnknownError,
}
