package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of a recent-call query sent to the SDK. It carries no fields of its own.
 */
public class RecentCallQueryParam implements Parcelable {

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
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<RecentCallQueryParam> CREATOR = new Creator<RecentCallQueryParam>() {
        public RecentCallQueryParam createFromParcel(Parcel in) {
            return new RecentCallQueryParam();
        }

        public RecentCallQueryParam[] newArray(int size) {
            return new RecentCallQueryParam[size];
        }
    };
}
