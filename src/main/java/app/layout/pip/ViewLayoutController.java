/*
 * Contract for sizing, positioning, animating, scaling and hiding a view; the trailing boolean
 * varargs on both animate methods let callers leave out the immediate flag.
 */
package app.layout.pip;

public interface ViewLayoutController {

	public abstract void animateChangeView(int width, int height, int x, int y, boolean... isImmediately);

	public abstract void animateCreateView(int width, int height, int x, int y, boolean... isImmediately);

	public abstract void setPIPView(int width, int height, int x, int y);

	public abstract boolean isVisible();

	public abstract void hiddenView();

	public abstract boolean isViewRendered();

	public abstract void setScale(float scale);

}
