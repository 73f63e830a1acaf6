/*
 * Carries the parameters of a call (number, display name, rate as a string, audio-only flag, and
 * audio and video mute flags) and can be sent through an Android Parcel. writeToParcel and CREATOR
 * must agree on the field order, which is three strings followed by three booleans stored as ints.
 */
package com.poly.polyrtcsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SDKCallParam implements Parcelable {
    public String callNumber;
    public String displayName;
    public String callRate;
    public boolean isAudioOnly;
    public boolean muteAudio;
    public boolean muteVideo;

    /**
     * Stores every argument as given, with no checks, so null or empty strings are kept unchanged.
     */
    public SDKCallParam(String callNumber, String displayName, String callRate, boolean isAudioOnly, boolean muteAudio, boolean muteVideo) {
        this.callNumber = callNumber;
        this.displayName = displayName;
        this.callRate = callRate;
        this.isAudioOnly = isAudioOnly;
        this.muteAudio = muteAudio;
        this.muteVideo = muteVideo;
    }

    public boolean getAudioOnly()
    {
        return isAudioOnly;
    }
    public String getCallNumber()
    {
        return callNumber;
    }
    public String getCallRate()
    {
        return callRate;
    }
    public String getDisplayName()
    {
        return displayName;
    }
    public boolean getMuteAudio()
    {
        return muteAudio;
    }
    public boolean getMuteVideo()
    {
        return muteVideo;
    }

    public void setAudioOnly(boolean audioOnly) {
        isAudioOnly = audioOnly;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public void setCallRate(String callRate) {
        this.callRate = callRate;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }

    /**
     * The Parcelable contract requires this static CREATOR; the platform calls createFromParcel to
     * rebuild an SDKCallParam from data written by writeToParcel.
     */
    static final public Parcelable.Creator<com.poly.polyrtcsdk.data.SDKCallParam> CREATOR = new Parcelable.Creator<com.poly.polyrtcsdk.data.SDKCallParam>() {
        @Override
        public com.poly.polyrtcsdk.data.SDKCallParam createFromParcel(Parcel source) {
            String callNumber = source.readString();
            String displayName = source.readString();
            String callRate = source.readString();
            // Booleans travel as ints: writeToParcel stores true as 1 and false as 0, and any
            // positive value reads back as true. For example, muteAudio true is written as 1, and
            // 1 > 0 reads back as true, while 0 gives false.
            boolean isAudioOnly = source.readInt() > 0;
            boolean muteAudio = source.readInt() > 0;
            boolean muteVideo = source.readInt() > 0;
            return new com.poly.polyrtcsdk.data.SDKCallParam(callNumber, displayName, callRate, isAudioOnly, muteAudio, muteVideo);
        }

        @Override
        public com.poly.polyrtcsdk.data.SDKCallParam[] newArray(int size) {
            return new com.poly.polyrtcsdk.data.SDKCallParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go first, in the order createFromParcel reads them; a null string is written
        // as null and reads back as null.
        dest.writeString(callNumber);
        dest.writeString(displayName);
        dest.writeString(callRate);

        dest.writeInt(isAudioOnly ? 1 : 0);
        dest.writeInt(muteAudio ? 1 : 0);
        dest.writeInt(muteVideo ? 1 : 0);
    }
}
