package app.layout.pip;

public interface ViewLayoutController {

	/**
	 * isImmediately is varargs, so callers may omit it and implementations then receive an empty
	 * array.
	 */
	public abstract void animateChangeView(int left, int top, int width, int height, boolean... isImmediately);

	public abstract void animateCreateView(int left, int top, int width, int height, boolean... isImmediately);

	public abstract void setPIPView(int l, int t, int z, int b);

	public abstract boolean isVisible();

	public abstract void hiddenView();

	public abstract boolean isViewRendered();

	public abstract void setScale(float v);

}
