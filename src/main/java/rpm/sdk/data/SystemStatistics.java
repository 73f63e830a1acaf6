/*
 * Carries four int readings, cpu, memory, low_free and slab, across a Parcel; the fields are
 * public and have no accessors.
 */
package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemStatistics implements Parcelable {

    public int cpu;
    public int memory;
    public int low_free;
    public int slab;

    /**
     * Implement the Parcelable interface {@hide}
     */
    public int describeContents() {
        // Returns 0 because only plain ints are written, with no file descriptors.
        return 0;
    }

    /**
     * Implement the Parcelable interface {@hide}
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order that createFromParcel reads them; the parcel stores no field
        // names, so reordering either side would mix up the values.
        dest.writeInt(cpu);
        dest.writeInt(memory);
        dest.writeInt(low_free);
        dest.writeInt(slab);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Parcelable.Creator<SystemStatistics> CREATOR
            = new Parcelable.Creator<SystemStatistics>() {
        public SystemStatistics createFromParcel(Parcel in) {
            SystemStatistics inMsg = new SystemStatistics();
            inMsg.cpu = in.readInt();
            inMsg.memory = in.readInt();
            inMsg.low_free = in.readInt();
            inMsg.slab = in.readInt();
            return inMsg;
        }

        public SystemStatistics[] newArray(int size) {
            return new SystemStatistics[size];
        }
    };

}
