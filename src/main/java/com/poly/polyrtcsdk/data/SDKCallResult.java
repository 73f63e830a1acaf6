/*
 * Outcomes of a call request: success, a meeting ID that does not exist, a rejection by the
 * server, or a general failure.
 */
package com.poly.polyrtcsdk.data;

public enum SDKCallResult {
    /**
     *  呼叫接口是否成功
     */
    CallSuccess,
    /**
     *  会议ID不存在
     */
    CallMeetingNotExist,
    /**
     *  服务器拒绝呼叫
     */
    CallRejected,
    /**
     *  呼叫失败
     */
    CallFailed
}
