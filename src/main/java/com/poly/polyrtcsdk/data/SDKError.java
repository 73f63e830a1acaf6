/*
 * Error codes: no error, an invalid external ID, a network or server error, not logged in, or an
 * operation attempted in the wrong state.
 */
package com.poly.polyrtcsdk.data;

public enum SDKError {
    /**
     * 没有错误
     */
    NoError,
    /**
     * 无效外部ID
     */
    InvalidExtId,
    /**
     * 网络错误
     */
    NetworkError,
    /**
     * 服务器错误
     */
    ServerError,
    /**
     * 未登录
     */
    NotLoggedIn,
    /**
     * 操作状态错误
     */
    WrongState;

    public void SDKError() {
    }
}
