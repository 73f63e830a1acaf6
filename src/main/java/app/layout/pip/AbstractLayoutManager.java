/*
 * Base for layout managers that position video cells in a viewport of width by height. Subclasses
 * call filterVisibleCells to drop and hide unusable remote cells, which also sets cellCount. They
 * call handleLocalCellLayout to put the local cell either full screen or in a small
 * picture-in-picture window. All positions come from width and height, so setSize must run before
 * any layout call.
 */
package app.layout.pip;

import android.os.Handler;
import android.util.Log;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractLayoutManager implements LayoutManager {

    /**
     * cellCount holds the number of visible remote cells found by the last filterVisibleCells
     * call.
     */
    public int width, height, cellCount = 0;

    /**
     * Selects the vertical picture-in-picture offset: true places the window at y 0, false at y
     * -height/5.
     */
    public boolean pipLeft = true;

    public SizeChangeListener sizeListener;

    public PagingListener pagingListener;


    /**
     * Only peoples feeds the result. Null entries are dropped, and non-null invisible ones are
     * hidden and dropped. Null peoples yields an empty list and cellCount 0.
     */
    public <T extends ViewLayoutController> List<T> filterVisibleCells(T local, final List<T> peoples, final List<T> contents, T presentation) {
        // Remove invisible cell
        final List<T> result = Lists.newArrayList();

        if (peoples != null) {
            result.addAll(peoples);
        }

        for (Iterator<T> it = result.iterator(); it.hasNext(); ) {
            final T cell = it.next();
            if (cell == null || !cell.isVisible()) {
                if (cell != null) {
                    hideCell(cell);
                }
                it.remove();
            }
        }
        cellCount = result.size();

        return result;
    }


    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * wholeScreen is not read here; the listener always gets the full viewport at 0,0.
     */
    public void notifySizeChanged(boolean wholeScreen) {
        if (sizeListener != null) {
            sizeListener.onSizeChanged(width, height, 0, 0);
        }
    }

    public <T extends ViewLayoutController> void hideCell(T cell) {
        cell.hiddenView();
        cell.setScale(0);
    }

    public <T extends ViewLayoutController> void handleLocalCellLayout(T local, final List<T> peoples, final List<T> contents) {
        Log.i("AbstractLayoutManager", "handleLocalCellLayout local.isViewRendered() = " + local.isViewRendered());
        if (local.isViewRendered()) {
            if ((peoples != null && peoples.size() > 0)) {
                Log.i("AbstractLayoutManager","peoples.size() = " + peoples.size());
                if (pipLeft) {
                    // For a 1280x720 viewport this is a 256x144 window at x 1024.
                    local.setPIPView(width / 5, height / 5, width * 4 / 5, 0 );
                } else {
                    local.setPIPView(width / 5, height / 5, width * 4 / 5, - height / 5);
                }
            } else {
                Log.i("AbstractLayoutManager","peoples  = " + peoples);

                if(contents != null && contents.size() > 0 ) {
                    if (pipLeft) {
                        local.setPIPView(width / 5, height / 5, width * 4 / 5, 0);
                    } else {
                        local.setPIPView(width / 5, height / 5, width * 4 / 5, -height / 5);
                    }
                } else {
                    local.animateChangeView(width, height, 0, 0);
                }

            }


        } else {
            local.animateCreateView(width, height, 0, 0);

            // Shrink the local view to PIP after the create animation
            if(peoples != null && peoples.size()>0 ) {
                Handler handler = new Handler();
                handler.postDelayed(new PipLayoutRunnable(this, local), 500);
                }

        }
    }

}
