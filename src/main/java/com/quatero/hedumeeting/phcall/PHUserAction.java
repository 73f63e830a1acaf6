/*
 * Holds integer codes for user actions, grouped by comment. The call, meet and window codes count
 * up from 1 to 6, and the camera, more, raise-hand and like codes count up from 100 to 103.
 */
package com.quatero.hedumeeting.phcall;

final class PHUserAction {
    /* call category */
    final static int USER_ACTION_CANCEL = 1;
    final static int USER_ACTION_HANGUP = USER_ACTION_CANCEL + 1;

    /* meet category */
    final static int USER_ACTION_MUTE = USER_ACTION_HANGUP + 1;
    final static int USER_ACTION_MUTE_VIDEO = USER_ACTION_MUTE + 1;

    /* window category */
    final static int USER_ACTION_PIP = USER_ACTION_MUTE_VIDEO + 1;
    final static int USER_ACTION_ROSTER = USER_ACTION_PIP + 1;

    /* camera category */
    final static int USER_ACTION_CAMERA_SWITCH = 100;

    /* more category */
    final static int USER_ACTION_MORE= USER_ACTION_CAMERA_SWITCH + 1;

    /* action like */
    final static int USER_ACTION_RAISE_HAND= USER_ACTION_MORE + 1;
    final static int USER_ACTION_LIKE= USER_ACTION_RAISE_HAND + 1;
}
