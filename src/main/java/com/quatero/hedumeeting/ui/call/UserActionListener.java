/*
 * Callback receiving a user action code or a passcode from the call UI.
 */
package com.quatero.hedumeeting.ui.call;

public interface UserActionListener {
    void onUserAction(int action);
    void sendPasscode(String passcode);
}
