/*
 * Describes an incoming call: whether the SDK handles it, plus the remote side's name and number.
 */
package com.poly.polyrtcsdk.data;

public class SDKIncomingCallInfo {
    /**
     * 当前呼叫是否SDK处理
     */
    public boolean isSdkHandled;
    /**
     * 远端名字
     */
    public String remoteName;
    /**
     * 远端号码
     */
    public String remoteNumber;
}
