package com.quatero.hedumeeting.ui.call;

/**
 * Enumerates all possible user action
 */
final class UserAction {
    /**
     * Cancel from call pop-up dialogs.
     */
    static final int USER_ACTION_CANCEL = 1;
    /**
     * Leaving the call.
     */
    static final int USER_ACTION_HANGUP = 2;
    /**
     * Local participant was muted/un-muted by user.
     */
    static final int USER_ACTION_MUTE = 3;
    /**
     * Local participant's video muted/un-muted by user.
     */
    static final int USER_ACTION_MUTE_VIDEO = 4;
    /**
     * Picture-in-Picture is clicked by user.
     */
    static final int USER_ACTION_PIP = 5;
    /**
     * Roster view is clicked by user.
     */
    static final int USER_ACTION_ROSTER = 6;
}
