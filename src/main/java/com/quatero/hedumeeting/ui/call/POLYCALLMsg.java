/*
 * Non-instantiable holder of string constants; the nested MsgKeys groups keys such as EXTRA_PEER.
 */
package com.quatero.hedumeeting.ui.call;

/**
 * 功能描述：
 * Msg constants
 */

public final class POLYCALLMsg {
    private POLYCALLMsg() {}

    public static final class MsgKeys {
        public static final String EXTRA_PEER = "com.quatero.hedumeeting.ui.call.POLYCALLMsg.PEER";

        private MsgKeys() {
        }
    }
}
