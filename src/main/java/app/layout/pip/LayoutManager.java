package app.layout.pip;

import java.util.List;

public interface LayoutManager {
	
	public static interface SizeChangeListener {
		public void onSizeChanged(int width, int height, int left, int top);
	}
	
	public static interface PagingListener {
		public void onPagingChanged(boolean next, boolean pre);
	}

	/**
	 * Every position is derived from these dimensions, so this must run before arranging.
	 */
	void setSize(int width, int height);
	/**
	 * Arrange video views layout on the viewport.
	 * 
	 * @param local
	 *            The local person's video view.
	 * @param peoples
	 *            The remote participants view list
	 * @param contents
	 *            Content from screen sharing
	 * @param presentation
	 * 			  Presentation view
	 */
	<T extends ViewLayoutController> void arrangeLayout(T local, List<T> peoples, List<T> contents, T presentation);

	/**
	 * Set the next page of view controllers.
	 */
	<T extends ViewLayoutController> void nextPage(T local, List<T> peoples, List<T> contents, T presentation);

	/**
	 * Set the previous page of view controllers.
	 */
	<T extends ViewLayoutController> void previousPage(T local, List<T> peoples, List<T> contents, T presentation);

	<T extends ViewLayoutController> void setPipLeft(T cell, boolean pipLeft);

	/**
	 * The sliding layout ignores this. The asset layout also switches to or from the content page.
	 */
	void showContentPage(boolean show);
}
