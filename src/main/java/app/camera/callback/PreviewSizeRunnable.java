/*
 * Sets the handler's surface holder to the handler's preview width and height, read when the
 * runnable runs rather than when it is built.
 */
package app.camera.callback;

import rpm.thunder.app.svc.call.camera.StandardCamera2Handler;

public class PreviewSizeRunnable implements Runnable {
    public final StandardCamera2Handler handler;

    public PreviewSizeRunnable(StandardCamera2Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.holder.setFixedSize(handler.previewWidth, handler.previewHeight);
    }
}
