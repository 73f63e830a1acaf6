/*
 * Carries three strings (dial string, meeting name and display name) between Android components as
 * a Parcelable. writeToParcel and CREATOR.createFromParcel must use the same order, dialString
 * then meetingName then displayName. A new field has to be added at the same position on both
 * sides, or values land in the wrong fields.
 */
package com.quatero.hedumeeting.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Para implements Parcelable{

    private String dialString;
    private String meetingName;
    private String displayName;

    public String getDialString() {
        return dialString;
    }

    public void setDialString(String dialString) {
        this.dialString = dialString;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order here defines the read order in createFromParcel; null strings are written and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dialString);
        dest.writeString(meetingName);
        dest.writeString(displayName);
    }

    /**
     * Rebuilds a Para by reading the strings back in the order writeToParcel wrote them; swapping
     * two reads would silently exchange their values.
     */
    public static final Creator<Para> CREATOR = new Creator<Para>() {

        @Override
        public Para createFromParcel(Parcel source) {
            Para para = new Para();
            para.dialString = source.readString();
            para.meetingName = source.readString();
            para.displayName = source.readString();
            return para;
        }

        @Override
        public Para[] newArray(int size) {
            return new Para[size];
        }
    };

}
