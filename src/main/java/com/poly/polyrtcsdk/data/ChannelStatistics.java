/*
 * A Parcelable that carries one channel's figures across a binder. The parcel holds the values
 * without their names, so writeToParcel and CREATOR must keep the same field order and types.
 */
package com.poly.polyrtcsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Statistics of one media channel. pipeName is ARX, ATX, PVRX, PVTX, CVRX or CVTX;
 * packageLostRate is a percentage.
 */
public class ChannelStatistics implements Parcelable {
    public String participantName;
    public String pipeName;
    public String codec;
    public String resolution;
    public int rtp_settingBitRate;
    public int rtp_actualBitRate;
    public int frameRate;
    public int packageLost;
    public int packageLostRate;
    public int jitter;
    public String lprState;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is four strings, six ints and one string; a new field has to go in at the same
        // position in both methods.
        dest.writeString(participantName);
        dest.writeString(pipeName);
        dest.writeString(codec);
        dest.writeString(resolution);
        dest.writeInt(rtp_settingBitRate);
        dest.writeInt(rtp_actualBitRate);
        dest.writeInt(frameRate);
        dest.writeInt(packageLost);
        dest.writeInt(packageLostRate);
        dest.writeInt(jitter);
        dest.writeString(lprState);
    }

    /**
     * Builds a fresh object and reads the fields back in write order; strings that were written as
     * null come back as null.
     */
    public static final Creator<ChannelStatistics> CREATOR = new Creator<ChannelStatistics>() {
        @Override
        public ChannelStatistics createFromParcel(Parcel source) {
            ChannelStatistics stat = new ChannelStatistics();
            stat.participantName = source.readString();
            stat.pipeName = source.readString();
            stat.codec = source.readString();
            stat.resolution = source.readString();
            stat.rtp_settingBitRate = source.readInt();
            stat.rtp_actualBitRate = source.readInt();
            stat.frameRate = source.readInt();
            stat.packageLost = source.readInt();
            stat.packageLostRate = source.readInt();
            stat.jitter = source.readInt();
            stat.lprState = source.readString();
            return stat;
        }

        @Override
        public ChannelStatistics[] newArray(int size) {
            // The returned array is filled with nulls.
            return new ChannelStatistics[size];
        }
    };
}
