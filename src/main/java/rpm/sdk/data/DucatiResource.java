package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clock readings of the media processor, in MHz.
 */
public class DucatiResource implements Parcelable {

    public int VDD_MPU;
    public int VDD_IVAHD;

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
        dest.writeInt(VDD_MPU);
        dest.writeInt(VDD_IVAHD);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Parcelable.Creator<DucatiResource> CREATOR
            = new Parcelable.Creator<DucatiResource>() {
        public DucatiResource createFromParcel(Parcel in) {
            DucatiResource inMsg = new DucatiResource();
            inMsg.VDD_MPU = in.readInt();
            inMsg.VDD_IVAHD = in.readInt();
            return inMsg;
        }

        public DucatiResource[] newArray(int size) {
            return new DucatiResource[size];
        }
    };
}
