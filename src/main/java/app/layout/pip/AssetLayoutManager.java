/*
 * Lays out remote video cells and one screen-share view from a JSON asset that maps a cell count
 * to per-index size and position ratios. The constructor loads the map. arrangeLayout filters
 * visible cells, picks the layout for their count in internalArrangeLayout, then places the local
 * cell as a picture-in-picture window. Two pages share the viewport: with adjustMargin 0 the cells
 * sit on screen and the content sits one width to the left, while with adjustMargin equal to width
 * both move right by a width, bringing the content into view. showContentPage, previousPage and
 * nextPage switch between the pages.
 */
package app.layout.pip;

import android.content.Context;
import android.util.Log;

import common.json.JsonUtil;
import app.svc.call.bitmap.ResolutionHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rpm.thunder.app.svc.call.layout.FileBaseLayout;

/**
 * This layout manager is using json layout configurations to arrange cell
 * layouts. For loading configuration, see
 * {@link #AssetLayoutManager(Context)}
 */
public class AssetLayoutManager extends AbstractLayoutManager {
	/**
	 * Read only in the constructor, so a new value affects only managers built afterwards.
	 */
	public static String layoutFile = "svc_layouts/four_layout.cfg";
	
	public String tag = AssetLayoutManager.class.getSimpleName();

	/**
	 * The quick hashing table of layout for different participants.
	 */
	public Map<String, List<FileBaseLayout>> layouts = null;

	/**
	 * True while the content page is the one shown; paging checks it so that a move to the page
	 * already shown does nothing.
	 */
	public boolean currentContentPage;

	public int adjustMargin = 0; // horizontal offset while the content page is shown

	public boolean hasContent = false;// Whether a content page is available

	/**
	 * Read {@link #layoutFile} from asset folder, and parse it into
	 * {@code layouts}
	 */
	public AssetLayoutManager(Context context) {
		InputStream input = null;
		
		
		final String file = layoutFile;
			
		if (layouts != null) {
			layouts.clear();
		}
		
		// If the asset cannot be read, layouts stays null and internalArrangeLayout places
		// nothing.
		try {
			input = context.getAssets().open(file);
			// Keys are cell counts written as decimal strings; each value lists entries matched to
			// cells by getIndex.
			layouts = JsonUtil.fromJson(input, new LayoutMapToken().getType());
			Log.d(tag, "Loaded layout file :\n" + JsonUtil.toJson(layouts));
		} catch (IOException e) {
			Log.e(tag, "Fail to loading layout file", e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignore) {}
			}
		}
		
		currentContentPage = false;
	}

	/**
	 * Moves to the content page only when content exists and the grid page is shown, laying the
	 * cells out again with the new margin. pagingListener must be set, since it is called without
	 * a null check. Nothing happens when there are no remote cells.
	 */
	@Override
	public <T extends ViewLayoutController> void previousPage(T local, List<T> peoples, List<T> contents, T presentation) {
		if (peoples == null || peoples.size() == 0) {
			return;
		}

		Log.i(tag, "previousPage currentContentPage = " + currentContentPage + " hasContent = " + hasContent);
		if(hasContent && !currentContentPage) {
			adjustMargin = width;
			final List<T> result = filterVisibleCells(local, peoples, contents, presentation);
			internalArrangeLayout(result, contents);
			currentContentPage = true;
			pagingListener.onPagingChanged(false, true);
		}

	}
	
	@Override
	public <T extends ViewLayoutController> void nextPage(T local, List<T> peoples, List<T> contents, T presentation) {
		if (peoples == null || peoples.size() == 0) {
			return;
		}

		Log.i(tag, "nextPage currentContentPage = " + currentContentPage + " hasContent = " + hasContent);
		// Returns from the content page to the grid page; in any other state nothing changes.
		if(currentContentPage) {
			adjustMargin = 0;
			final List<T> result = filterVisibleCells(local, peoples, contents, presentation);
			internalArrangeLayout(result, contents);
			currentContentPage = false;
			pagingListener.onPagingChanged(true, false);
		}
	}

    	@Override
	public <T extends ViewLayoutController> void arrangeLayout(T local, List<T> peoples, List<T> contents, T presentation) {
    		Log.i(tag, "arrangeLayout is invoked.");
		notifySizeChanged(true);
		// Only local cell exists.
		if (local != null && (peoples == null || peoples.size() == 0) && (contents == null || contents.size() == 0)) {
			Log.i(tag, "Only local cell exist.");
			if (!local.isVisible()) {
				hideCell(local);
			} else {
				handleLocalCellLayout(local, peoples, contents);
			}

		} else {
			Log.i(tag, "arrangeLayout ...");
			final List<T> result = filterVisibleCells(local, peoples, contents,
					presentation);
			internalArrangeLayout(result, contents);

			// The local cell is not in the filtered list, so it is placed separately after the
			// others, when there is one.
			if (local != null) {
				handleLocalCellLayout(local, peoples, contents);
			}
		}
	}

    	/**
    	 * Stores the side and moves the cell to the picture-in-picture spot at once, e.g. 256x144
    	 * at x 1024 and y -144 for 1280x720 with pipLeft false.
    	 */
    	@Override
	public <T extends ViewLayoutController> void setPipLeft(T cell, boolean pipLeft) {
		this.pipLeft = pipLeft;
		if(pipLeft){
			cell.setPIPView(width / 5, height / 5, width * 4 / 5 , 0);
		} else {
			cell.setPIPView(width / 5, height / 5, width * 4 / 5, -height / 5);
		}
	}

	/**
	 * Only sets the page state; cells move on the next arrangeLayout or paging call.
	 */
	@Override
	public void showContentPage(boolean show) {
		Log.i(tag, "showContentPage show = " + show);
		this.hasContent = show;
		if(show) {
			adjustMargin = width;
			currentContentPage = true;
		} else {
			adjustMargin = 0;
			currentContentPage = false;
		}
	}
	
	/**
	 * Places up to four cells by the layout for their count, then the first content view. Without
	 * a matching layout the content is centred on screen instead. Returns at once on a null list
	 * or when no layouts were loaded.
	 */
	public <T extends ViewLayoutController> void internalArrangeLayout(List<T> resultList, List<T> contents) {

		if (resultList == null || layouts == null) {
			return;
		}
		
		final int count = resultList.size();

		final List<FileBaseLayout> layoutFileBase;
		List<FileBaseLayout> matchingLayouts = null;
		
		if (layouts != null) {
			// With keys 1, 2 and 4, a count of 3 gets the layouts for 2 and a count of 5 gets
			// those for 4; a count below the smallest key finds none.
			matchingLayouts = layouts.get(String.valueOf(count));
			if (matchingLayouts == null) {
				// Binary search for most appropriate layouts
				final Set<String> kset = layouts.keySet();
				final ParseIntFunction toInt = new ParseIntFunction();
				// Keys are parsed to integers so they sort numerically; a non-numeric key throws.
				final List<Integer> ks = Lists.newArrayList(Collections2.transform(kset, toInt));
				Collections.sort(ks);
				
				final int pos = Collections.binarySearch(ks, count);
				if (pos < 0) {
					final int it = Math.abs(pos) - 1;
					
					// Fall back to the layout of the nearest smaller count
					if (it > 0 && it <= ks.size()) {
						int idown = ks.get(it - 1);
						matchingLayouts = layouts.get(String.valueOf(idown));
					}
				}
			}
		}
		layoutFileBase = matchingLayouts;

		final int[] location = new int[2];
		location[1] = 0;

		double aspectRatio = (double)width / height;


		if (layoutFileBase != null) {
			Log.d(tag, "Count of cells are " + resultList.size() + " adjustMargin = " + adjustMargin);
			Log.d(tag, "Count of layouts are " + layoutFileBase.size());
			for (int i = 0; i < resultList.size(); i++) {
				// Cells from index 4 on are not placed here; they are hidden, so none stays over a placed one.
				if(i >= 4) {
					hideCell(resultList.get(i));
					continue;
				}
				
				FileBaseLayout config = null;
				// A cell's entry is the one whose getIndex equals the cell's position; cells with
				// no entry are not moved.
				if (i < layoutFileBase.size()) {
					for (final FileBaseLayout l : layoutFileBase) {
						if (l != null && i == l.getIndex()) {
							config = l;
							break;
						}
					}
				}
				
				if (config != null) {
					// set video size
					int[] sizes = ResolutionHelper.pickResolution(width, height, (int)(1f / config.getSizeRatio()));
					if (sizes != null && sizes.length > 0) {
						// pickResolution's values are replaced by an even division, in a copy, as
						// its arrays are the shared standard sizes. For example, 1280x720 with
						// ratio 0.5 gives 640x360.
						sizes = sizes.clone();
						sizes[0] = width / (int)(1f / config.getSizeRatio());
						sizes[1] = height / (int)(1f / config.getSizeRatio());

						// Left is sizes[0] times leftRatio/sizeRatio, plus half the width left
						// over. With width 1366 and ratio 0.25, sizes[0] is 341, leftRatio 0.25
						// gives 341, and 1366 % 341 = 2 adds 1.
						location[0] = (int)(sizes[0] * (config.getLeftRatio() / config.getSizeRatio()));
						location[0] = location[0] + ((width > sizes[0] && sizes[0]>0) ? (width % sizes[0]) / 2 : 0);

						location[1] = (int)(sizes[1] * (config.getTopRatio() / config.getSizeRatio()));
						location[1] = location[1] + ((height > sizes[1] && sizes[1]>0) ? (height % sizes[1]) / 2 : 0);

						Log.d(tag, "" + i + " of cell's width are " + sizes[0]);
						Log.d(tag, "" + i + " of cell's height are " + sizes[1]);
						Log.d(tag, "" + i + " of cell's marginLeft " + location[0]);

						if (resultList.get(i).isViewRendered()) {
							resultList.get(i).animateChangeView(sizes[0], sizes[1], location[0] + adjustMargin, location[1]);
						} else {
							Log.i(tag, "internalArrangeLayout adjustMargin = " + adjustMargin);
							// Integer division: a 1280-wide viewport with 640-wide cells gives
							// scale 2.
							resultList.get(i).setScale(width / sizes[0]);
							resultList.get(i).animateCreateView(sizes[0], sizes[1], location[0] + adjustMargin, location[1]);
						}
					}
				}
			}
			// screen share layout
			if(contents != null && contents.size() > 0 ) {
				if(contents.get(0).isViewRendered()) {
					// Wider than 16:9, the content fills the height and is 16:9 wide. On the
					// content page it is centred, e.g. 2000x720 gives 1280 wide at x 360; on the
					// grid page it sits at x -2000.
					if (aspectRatio > (16.0 / 9.0)) {
						contents.get(0).animateChangeView(height * 16 / 9, height, adjustMargin == 0 ? adjustMargin - this.width : (adjustMargin - (height * 16 / 9))/2, 0);
					} else if (aspectRatio < (16.0 / 9.0)) {
						// Narrower than 16:9, it fills the width, is centred vertically, and sits
						// at x 0 on the content page or at -width on the grid page.
						contents.get(0).animateChangeView(width, width * 9 / 16, adjustMargin - this.width, (height - (width * 9 / 16))/2);
					} else {
						contents.get(0).animateChangeView(this.width, this.height, adjustMargin - this.width, 0);
					}
				} else {// screen share is not rendered
					// Placed as the rendered content above: off screen unless the content page is shown.
					if (aspectRatio > (16.0 / 9.0)) {
						contents.get(0).animateCreateView(height * 16 / 9, height, adjustMargin == 0 ? adjustMargin - this.width : (adjustMargin - (height * 16 / 9))/2, 0);
					} else if (aspectRatio < (16.0 / 9.0)) {
						contents.get(0).animateCreateView(width, width * 9 / 16, adjustMargin - this.width, (this.height - (width * 9 / 16)) / 2);
					} else {
						contents.get(0).animateCreateView(this.width, this.height, adjustMargin - this.width, 0);
					}
				}
			}
		} else {
			if(contents != null && contents.size() > 0 ) {
				Log.i(tag, "contents.get(0).isViewRendered() = " + contents.get(0).isViewRendered());
				if(contents.get(0).isViewRendered()) {
					if (aspectRatio > (16.0 / 9.0)) {
						contents.get(0).animateChangeView(height * 16 / 9, height, (this.width - (height * 16 / 9))/2, 0);
					} else if (aspectRatio < (16.0 / 9.0)) {
						contents.get(0).animateChangeView(width, width * 9 / 16, 0, (this.height - (width * 9 / 16))/2);
					} else {
						contents.get(0).animateChangeView(this.width, this.height, 0,0);
					}

					// A rendered content view placed here switches the state to the content page.
					adjustMargin = width;
					currentContentPage = true;

				} else {
					if (aspectRatio > (16.0 / 9.0)) {
						contents.get(0).animateCreateView(height * 16 / 9, height, (this.width - (height * 16 / 9)) / 2, 0);
					} else if (aspectRatio < (16.0 / 9.0)) {
						contents.get(0).animateCreateView(width, width * 9 / 16,0, (this.height - (width * 9 / 16)) / 2);
					} else {
						contents.get(0).animateCreateView(this.width, this.height, 0, 0);
					}
				}
			}
		}
	}
	
}
