/*
 * Outline provider that gives a surface view cell rounded corners, sized from the cell's own width
 * and height.
 */
package app.svc.call.cell;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import rpm.thunder.app.svc.call.view.SVCSurfaceViewCell;

public class SurfaceRoundedOutline extends ViewOutlineProvider {

    public final SVCSurfaceViewCell cell;

    public SurfaceRoundedOutline(SVCSurfaceViewCell cell) {
        this.cell = cell;
    }
    
    public void getOutline(View view, Outline outline) {
        // Radius is one thirtieth of the cell height, e.g. 540 gives 18.
        outline.setRoundRect(0, 0, cell.getWidth(), cell.getHeight(), cell.getHeight() / 30);
    }
    
}
