package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of the SDK's content state notice. contentState holds one of the
 * ISdkJniWrap.CONTENT_STATE_* values.
 */
public class ContentStatus implements Parcelable {
    public String contentState;
    public boolean hdmiContent;

    public String getContentState() {
        return contentState;
    }

    public boolean isHDMIContent() {
        return hdmiContent;
    }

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
        dest.writeString(contentState);
        dest.writeInt(hdmiContent ? 1 : 0);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<ContentStatus> CREATOR = new Creator<ContentStatus>() {
        public ContentStatus createFromParcel(Parcel in) {
            ContentStatus inMsg = new ContentStatus();
            inMsg.contentState = in.readString();
            inMsg.hdmiContent = in.readInt() != 0;
            return inMsg;
        }

        public ContentStatus[] newArray(int size) {
            return new ContentStatus[size];
        }
    };
}
