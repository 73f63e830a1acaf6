package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Signalling statistics. call_rate is in kbps, or tx * 100000 + rx when the two directions
 * differ.
 */
public class SignalStatistics implements Parcelable {

    public int call_rate;
    public String call_type;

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
        dest.writeInt(call_rate);
        dest.writeString(call_type);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Parcelable.Creator<SignalStatistics> CREATOR
            = new Parcelable.Creator<SignalStatistics>() {
        public SignalStatistics createFromParcel(Parcel in) {
            SignalStatistics inMsg = new SignalStatistics();
            inMsg.call_rate = in.readInt();
            inMsg.call_type = in.readString();
            return inMsg;
        }

        public SignalStatistics[] newArray(int size) {
            return new SignalStatistics[size];
        }
    };
}
