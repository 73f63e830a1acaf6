/*
 * Callbacks from confirmation dialogs; HangUpConfirmDlg calls only onClickConfirmHangUp.
 */
package com.quatero.hedumeeting.ui.call;

/**
 * 功能描述：
 * 回调接口
 */

public interface ConfirmDlgListener {
    void onClickConfirmUnmute();
    void onClickConfirmHangUp();
}
