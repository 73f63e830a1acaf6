/*
 * Lays visible remote cells side by side in a strip of slots sized for one sixth of the viewport.
 * It scrolls the strip by one width/6 step per pageOffset and centres the presentation view below
 * it. When only the local cell exists, that cell fills the screen instead. arrangeLayout and the
 * paging methods call filterVisibleCells first, because placement and paging read the cellCount it
 * sets.
 */
package app.layout.pip;

import app.svc.call.bitmap.ResolutionHelper;

import java.util.List;

public class SlidingLayoutManager extends AbstractLayoutManager {
	/**
	 * Count of scroll steps; clampOffset keeps at least six cells from this offset on, or lowers
	 * the offset to 0.
	 */
	public int pageOffset = 0;
	
	public int slotWidth, slotHeight;
	
	/**
	 * Set while the local cell is full screen; the next arrangeLayout with other cells hides the
	 * local cell once and clears the flag.
	 */
	public boolean resetPending;
	
	@Override
	public void showContentPage(boolean show) {
		
	}

	@Override
	public <T extends ViewLayoutController> void setPipLeft(T cell, boolean pipLeft) {
	}

	public <T extends ViewLayoutController> void placeCellsInGrid(final List<T> resultList, final List<T> contents, T presentation) {
		// Layout logic
		final int[] location = new int[2];
		location[1] = 0;
		
		if (resultList != null) {
			for (int i = 0; i < resultList.size(); i++) {
				
				if (resultList.get(i) == null || !resultList.get(i).isVisible()) {
					continue;
				}

				// Six or more cells line up from x 0, while fewer are centred: width 1280, slot
				// 200 and three cells give x 340, 540 and 740.
				if (cellCount >= 6) {
					location[0] = i * slotWidth;
				} else if(cellCount == 0) {
					location[0] = 0;
				} else {
					location[0] = width / 2 - slotWidth / 2 * cellCount + i * slotWidth;
				}

				// Each step shifts the cells left by width/6, which is 213 pixels at width 1280.
				location[0] -= width/6 * pageOffset;
				if (resultList.get(i).isViewRendered()) {
					resultList.get(i).animateChangeView(slotWidth, slotHeight, location[0], location[1]);
				} else {
					// Scale 0 keeps the icons' own size while no slot size is known.
					resultList.get(i).setScale(slotWidth == 0 ? 0 : (float) width / slotWidth);
					resultList.get(i).animateCreateView(slotWidth, slotHeight, location[0], location[1]);
				}
			}
		}
		
		if (presentation != null && presentation.isVisible()) {
			// The presentation is four slots wide and four tall, centred horizontally, with its
			// top at 1.4 slot heights.
			int w = slotWidth * 4;
			int h = slotHeight * 4;
			int x = (width - w) / 2;
			int y = (int) (slotHeight * 1.4);
			if (presentation.isViewRendered()) {
				presentation.animateChangeView(w, h, x, y);
			} else {
				presentation.setScale((float)width / w);
				presentation.animateCreateView(w, h, x, y);
			}
		}
	}

	@Override
	public synchronized <T extends ViewLayoutController> void arrangeLayout(T local, List<T> peoples, List<T> contents, T presentation) {
		if (local == null || (peoples != null && peoples.size() != 0) || (contents != null && contents.size() != 0)) {
			notifySizeChanged(false);
			if (resetPending && local != null) {
				resetPending = false;
				hideCell(local);
			}
			final List<T> result = filterVisibleCells(local, peoples, contents, presentation);
			
			clampOffset();
			
			placeCellsInGrid(result, contents, presentation);

		} else {
			resetPending = true;
			notifySizeChanged(true);
			if (!local.isVisible()) {
				hideCell(local);
			} else if (local.isViewRendered()) {
				local.animateChangeView(width, height, 0, 0);
			} else {
				// Both setScale calls give 1 for any positive width.
				local.setScale(width / (width + 0));
				local.animateCreateView(width, height, 0, 0);
				local.setScale((float)width / (width - 0));
			}
		}		
	}

	@Override
	public synchronized <T extends ViewLayoutController> void previousPage(T local, List<T> peoples, List<T> contents, T presentation) {
		final List<T> result = filterVisibleCells(local, peoples, contents, presentation);
		if (canGoBack()) {
			if (pageOffset >= 1) {
				pageOffset--;
			} else {
				pageOffset = 0;
			}
		} else {
			clampOffset();
		}
		// Cells are repositioned only when more than one is visible.
		if (result.size() > 1) {
			placeCellsInGrid(result, contents, presentation);
		}
	}
	
	/**
	 * With 8 cells and offset 4, the offset drops to 2, where six cells remain; with fewer than
	 * six cells it drops to 0.
	 */
	public void clampOffset() {
		if (this.cellCount - this.pageOffset < 6) {
			while (this.pageOffset > 0 && this.cellCount - this.pageOffset < 6) {
				this.pageOffset--;
			}
		}
	}

	public synchronized boolean canGoBack() {
		return this.pageOffset > 0 && this.cellCount - this.pageOffset >= 6;
	}
	
	/**
	 * With 8 cells this holds at offsets 0 and 1, so nextPage stops at offset 2.
	 */
	public synchronized boolean canGoForward() {
		return this.cellCount - this.pageOffset > 6;
	}

	@Override
	public synchronized <T extends ViewLayoutController> void nextPage(T local, List<T> peoples, List<T> contents, T presentation) {
		final List<T> result = filterVisibleCells(local, peoples, contents, presentation);
		if (canGoForward()) {
			final int n = this.cellCount - this.pageOffset - 6;
			if (n >= 1) {
				this.pageOffset++;
			} else {
				this.pageOffset+=n;
			}
		} else {
			clampOffset();
		}
		
		if (result.size() > 1) {
			placeCellsInGrid(result, contents, presentation);
		}
	}
	
	/**
	 * In strip mode the listener is told the viewport width, a height of slotHeight and a top of
	 * 0.2 slot heights.
	 */
	@Override
	public void notifySizeChanged(boolean wholeScreen) {
		if (sizeListener != null) {
			if (wholeScreen) {
				sizeListener.onSizeChanged(this.width, height, 0, 0);
			} else {
				sizeListener.onSizeChanged(this.width, slotHeight, 0, (int)(slotHeight * 0.2));
			}
		}
	}
	
	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// A null pick keeps the previous slot size, which starts at 0.
		int[] sizes = ResolutionHelper.pickResolution(this.width, this.height, 6);
		if (sizes != null) {
			slotWidth = sizes[0];
			slotHeight = sizes[1];
		}		
	}
	

}
