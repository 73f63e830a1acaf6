package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the SDK's answer to a recent-call query. It carries no fields of its own.
 */
public class RecentCallList implements Parcelable {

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
    public static final Creator<RecentCallList> CREATOR = new Creator<RecentCallList>() {
        public RecentCallList createFromParcel(Parcel in) {
            return new RecentCallList();
        }

        public RecentCallList[] newArray(int size) {
            return new RecentCallList[size];
        }
    };
}
