/*
 * Plain holder for the settings of one call: number, meeting password, display name, call rate as
 * a string, and flags for audio-only, muted audio and muted video. Nothing is validated. Strings
 * stay null and flags stay false until their setters run.
 */
package com.quatero.hedumeeting.ui.data;

public class SDKCallParam {
    private String callNumber;
    private String meetingPwd;
    private String displayName;
    /**
     * Kept as a string rather than a number, so any parsing is left to whoever reads it.
     */
    private String callRate;
    private boolean isAudioOnly;
    private boolean muteAudio;
    private boolean muteVideo;
    
    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCallNumber() {
        return this.callNumber;
    }

    public void setMeetingPwd(String meetingPwd) {
        this.meetingPwd = meetingPwd;
    }

    public String getMeetingPwd() {
        return meetingPwd;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setCallRate(String callRate) {
        this.callRate = callRate;
    }

    public String getCallRate() {
        return callRate;
    }

    public void setAudioOnly(boolean isAudioOnly) {
        this.isAudioOnly = isAudioOnly;
    }

    /**
     * Getter paired with setAudioOnly; it returns the isAudioOnly flag.
     */
    public boolean getAudioOnlyStaus() {
        return isAudioOnly;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public boolean getMuteAudio() {
        return muteAudio;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }

    public boolean getMuteVideo() {
        return muteVideo;
    }
}
