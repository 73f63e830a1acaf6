/*
 * Describes a layout change as a Parcelable: a layout mode, a count, an optional content cell, an
 * array of layout cells, the active speaker's source id and a string exposed as a pin uuid.
 * writeToParcel and CREATOR.createFromParcel go through the six fields in the same order and must
 * stay in step.
 */
package rpm.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SvcLayoutChangeEvent implements Parcelable {

    public String layoutMode;

    /**
     * Kept apart from layout; nothing in this class ties it to layout.length, so callers must set
     * both.
     */
    public int count;

    public LayoutInfo content;

    public LayoutInfo[] layout;

    public String activeSpeakerSourceId;

    /**
     * Reachable only through getPinUuId and setPinUuid, which read and write this field under a
     * different name.
     */
    public String cellCustomizations;

    public String getLayoutMode() {
        return layoutMode;
    }

    public int getCount() {
        return count;
    }

    public LayoutInfo getContent() {
        return content;
    }

    public LayoutInfo[] getLayout() {
        return layout;
    }

    public String getActiveSpeakerSourceId() {
        return activeSpeakerSourceId;
    }

    public String getPinUuId() {
        return cellCustomizations;
    }

    public void setLayoutMode(String layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setContent(LayoutInfo content) {
        this.content = content;
    }

    public void setLayout(LayoutInfo[] layout) {
        this.layout = layout;
    }

    public void setActiveSpeakerSourceId(String activeSpeakerSourceId) {
        this.activeSpeakerSourceId = activeSpeakerSourceId;
    }

    public void setPinUuid(String cellCustomizations) {
        this.cellCustomizations = cellCustomizations;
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
        dest.writeString(layoutMode);
        dest.writeInt(count);
        // writeParcelable records the class name before the object, which is why the read side
        // passes LayoutInfo's class loader; a null content comes back as null.
        dest.writeParcelable(content, flags);
        // writeTypedArray stores the length (or -1 for null) and then each element, matched on the
        // read side by createTypedArray with LayoutInfo.CREATOR.
        dest.writeTypedArray(layout, flags);
        dest.writeString(activeSpeakerSourceId);
        dest.writeString(cellCustomizations);
    }

    /**
     * Used to make this class parcelable. {@hide}
     */
    public static final Creator<SvcLayoutChangeEvent> CREATOR
            = new Creator<SvcLayoutChangeEvent>() {
        public SvcLayoutChangeEvent createFromParcel(Parcel in) {
            SvcLayoutChangeEvent inMsg = new SvcLayoutChangeEvent();
            inMsg.layoutMode = in.readString();
            inMsg.count = in.readInt();
            inMsg.content = in.readParcelable(LayoutInfo.class.getClassLoader());
            inMsg.layout = in.createTypedArray(LayoutInfo.CREATOR);
            inMsg.activeSpeakerSourceId = in.readString();
            inMsg.cellCustomizations = in.readString();
            return inMsg;
        }

        public SvcLayoutChangeEvent[] newArray(int size) {
            return new SvcLayoutChangeEvent[size];
        }
    };
}
