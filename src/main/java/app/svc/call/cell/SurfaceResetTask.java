/*
 * Runnable that marks the given surface cell's cache as not ready, through a static setter.
 */
package app.svc.call.cell;

import rpm.thunder.app.svc.call.view.SVCSurfaceViewCell;

public class SurfaceResetTask implements Runnable {

    public final SVCSurfaceViewCell cell;

    public SurfaceResetTask(SVCSurfaceViewCell cell) {
        this.cell = cell;
    }

    public void run() {
        SVCSurfaceViewCell.setCacheReady(cell, false);
    }
}
