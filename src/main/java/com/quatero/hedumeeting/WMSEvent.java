/*
 * Holds one decoded WebSocket message: its type, a user id and a user name, each defaulting to an
 * empty string. The setters ignore input that StringUtility.isBlank rejects, so a field keeps its
 * previous value instead. The constants name the type strings that callers compare with
 * getMsgType.
 */
package com.quatero.hedumeeting;

import com.quatero.hedumeeting.util.StringUtility;

public class WMSEvent {
    /* MsgType类型 */
    public static final String Value_MsgType_RAISE_HAND = "RAISE_HAND";
    public static final String Value_MsgType_CLICK_LIKE = "CLICK_LIKE";
    public static final String Value_MsgType_ALLOW_RECORD = "ALLOW_RECORD";
    public static final String Value_MsgType_REJECT_RECORD = "REJECT_RECORD";
    public static final String Value_MsgType_RECORD_REQUEST = "RECORD_REQUEST";

    /*
    * {"msgType":"RAISE_HAND","useruuid":"00000000-0000-0000-0000-000000000000"}
    * {"msgType":"CLICK_LIKE","useruuid":"00000000-0000-0000-0000-000000000000","userName":"哈哈"}
    * {"msgType":"ALLOW_RECORD","useruuid":"00000000-0000-0000-0000-000000000000"}
    * {"msgType":"REJECT_RECORD","useruuid":"00000000-0000-0000-0000-000000000000"}
    * {"msgType":"RECORD_REQUEST","useruuid":"00000000-0000-0000-0000-000000000000"}
    * */

    private String msgType = "";
    private String useruuid = "";
    private String userName = "";

    /**
     * The guard keeps msgType non-null, which WMSEventHandler relies on when it calls
     * contentEquals on getMsgType without a null check.
     */
    public void setMsgType(String aMsgType) {
        if ( StringUtility.isBlank(aMsgType) )   return;
        msgType = aMsgType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setUseruuid(String aUuid) {
        if ( StringUtility.isBlank(aUuid) )   return;
        useruuid = aUuid;
    }

    public String getUseruuid() {
        return useruuid;
    }

    public void setUserName(String aName) {
        if ( StringUtility.isBlank(aName) )   return;
        userName = aName;
    }

    public String getUserName() {
        return userName;
    }

}
