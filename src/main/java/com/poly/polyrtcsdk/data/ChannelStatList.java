/*
 * Bundles media, signalling, system and ducati statistics for one channel so they can be sent
 * across the Android Parcel mechanism as a single object. writeToParcel flattens the four fields
 * and CREATOR rebuilds a new instance from them, so both sides must handle the fields in the same
 * order.
 */
package com.poly.polyrtcsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import rpm.sdk.data.DucatiResource;
import rpm.sdk.data.MediaStatistics;
import rpm.sdk.data.SignalStatistics;
import rpm.sdk.data.SystemStatistics;

public class ChannelStatList implements Parcelable {
    /**
     * 媒体信息，包括音视频方向编解码等信息
     */
    public MediaStatistics media_statistics;
    /**
     * 信令状态信息，表明当前通道与平台的连接状态
     */
    public SignalStatistics signal_statistics;
    /**
     * 系统信息，包括CPU、内存等信息
     */
    public SystemStatistics system_statistics;
    /**
     * Ducati资源
     */
    public DucatiResource ducati_resource;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four fields are written in a fixed order that createFromParcel reads back one for
        // one; adding, removing or reordering a field on only one side would hand each value to
        // the wrong field.
        dest.writeParcelable(media_statistics, flags);
        dest.writeParcelable(signal_statistics, flags);
        dest.writeParcelable(system_statistics, flags);
        dest.writeParcelable(ducati_resource, flags);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract requires this static CREATOR; the platform calls it to rebuild a
     * ChannelStatList from a parcel.
     */
    public static final Creator<ChannelStatList> CREATOR = new Creator<ChannelStatList>() {
        @Override
        public ChannelStatList createFromParcel(Parcel source) {
            ChannelStatList statList = new ChannelStatList();
            // Each read passes the class loader of the expected type so the platform can find that
            // class while rebuilding it; a field written as null comes back as null.
            statList.media_statistics = source.readParcelable(MediaStatistics.class.getClassLoader());
            statList.signal_statistics = source.readParcelable(SignalStatistics.class.getClassLoader());
            statList.system_statistics = source.readParcelable(SystemStatistics.class.getClassLoader());
            statList.ducati_resource = source.readParcelable(DucatiResource.class.getClassLoader());
            return statList;
        }

        @Override
        public ChannelStatList[] newArray(int size) {
            return new ChannelStatList[size];
        }
    };
}
