/*
 * Holds six lists of per-channel statistics, one for each media kind and direction, and carries
 * them across a Parcel. writeToParcel writes the lists in a fixed order, and the CREATOR reads
 * them back in that same order into a new instance, replacing that instance's default lists.
 */
package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.poly.polyrtcsdk.data.ChannelStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-channel media statistics: audio, people video and content video, each receive and
 * transmit. A list missing from the SDK's answer stays empty.
 */
public class MediaStatistics implements Parcelable {

    /**
     * Each list starts empty rather than null, so code reading a new instance can iterate any
     * field without a null check.
     */
    public List<ChannelStatistics> arx = new ArrayList<ChannelStatistics>();
    public List<ChannelStatistics> atx = new ArrayList<ChannelStatistics>();
    public List<ChannelStatistics> pvrx = new ArrayList<ChannelStatistics>();
    public List<ChannelStatistics> pvtx = new ArrayList<ChannelStatistics>();
    public List<ChannelStatistics> cvrx = new ArrayList<ChannelStatistics>();
    public List<ChannelStatistics> cvtx = new ArrayList<ChannelStatistics>();

    /**
     * Implement the Parcelable interface {@hide}
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Implement the Parcelable interface {@hide}
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The lists are written in this order, arx first and cvtx last. createFromParcel reads
        // them in the same order, so adding or moving a list means changing both places together.
        dest.writeTypedList(arx);
        dest.writeTypedList(atx);
        dest.writeTypedList(pvrx);
        dest.writeTypedList(pvtx);
        dest.writeTypedList(cvrx);
        dest.writeTypedList(cvtx);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Parcelable.Creator<MediaStatistics> CREATOR
            = new Parcelable.Creator<MediaStatistics>() {
        public MediaStatistics createFromParcel(Parcel in) {
            MediaStatistics inMsg = new MediaStatistics();
            // Each read builds a new list through ChannelStatistics.CREATOR, replacing the empty
            // list the field initializer made.
            inMsg.arx = in.createTypedArrayList(ChannelStatistics.CREATOR);
            inMsg.atx = in.createTypedArrayList(ChannelStatistics.CREATOR);
            inMsg.pvrx = in.createTypedArrayList(ChannelStatistics.CREATOR);
            inMsg.pvtx = in.createTypedArrayList(ChannelStatistics.CREATOR);
            inMsg.cvrx = in.createTypedArrayList(ChannelStatistics.CREATOR);
            inMsg.cvtx = in.createTypedArrayList(ChannelStatistics.CREATOR);
            return inMsg;
        }

        public MediaStatistics[] newArray(int size) {
            return new MediaStatistics[size];
        }
    };
}
