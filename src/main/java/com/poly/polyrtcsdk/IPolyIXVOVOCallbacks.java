/*
 * Declares the notifications an implementer receives: login status and login result, call state
 * with an error string, statistics snapshots, meeting info changes, passcode requests, server
 * video mute and audio unmute, overheat alerts, toolbar audio, video and PIP toggles, roster
 * updates, headset speaker handling and message overlays. Every method returns void, so
 * implementations only react to events and pass nothing back.
 */
package com.poly.polyrtcsdk;

import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.SDKLoginResult;

import rpm.sdk.data.RosterParticipantInfo;

public interface IPolyIXVOVOCallbacks {
    void onLoginStatus(boolean online);

    void onLoginResult(SDKLoginResult result, String reason);

    void onCallStateChanged(int state, String errString);


    void showAudioOnlyIcon(boolean enable);

    void onUpdateStatistics(ChannelStatList channelStatList, boolean toBeContinued);

    void onMeetingInfoChanged(String meetingId, String meetingName);

    void onPasscodeRequest();

    void onServerMuteVideo();

    void onServerUnmuteAudio();


    void onOverheatAlertNotify(boolean overheat);

    void onToolbarAudioMute(boolean mute, boolean micMuted);

    void onToolbarVideoMute(boolean videoMute);

    void onToolBarPIP(boolean openPIP);

    void onRosterStateChanged(RosterParticipantInfo[] participants, boolean changed);

    void handleHeadsetEnableSpeaker(boolean enable);

    void onMessageOverlay(boolean show, String message, int duration, String textColor, String backgroundColor);
}
