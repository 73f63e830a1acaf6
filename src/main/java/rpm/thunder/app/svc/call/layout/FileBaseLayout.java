/*
 * Holds one layout entry as an integer index plus size, top and left ratios, kept in public fields
 * that the getters and setters read and store as given, with no range checks or derived values.
 */
package rpm.thunder.app.svc.call.layout;

public class FileBaseLayout {
    public int index;

    public float sizeRatio;

    public float topRatio;

    public float leftRatio;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getSizeRatio() {
        return sizeRatio;
    }

    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public float getTopRatio() {
        return topRatio;
    }

    public void setTopRatio(float top) {
        this.topRatio = top;
    }

    public float getLeftRatio() {
        return leftRatio;
    }

    public void setLeftRatio(float left) {
        this.leftRatio = left;
    }
}
