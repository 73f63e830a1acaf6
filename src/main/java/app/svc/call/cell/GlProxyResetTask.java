/*
 * Runnable that marks the given GL cell proxy's cache as not ready, through the proxy class's
 * static setter.
 */
package app.svc.call.cell;

import rpm.thunder.app.svc.call.view.SVCOpenGLES2ViewCellProxy;

public class GlProxyResetTask implements Runnable {

    public final SVCOpenGLES2ViewCellProxy proxy;

    public GlProxyResetTask(SVCOpenGLES2ViewCellProxy proxy) {
        this.proxy = proxy;
    }

    public void run() {
        SVCOpenGLES2ViewCellProxy.setCacheReady(proxy, false);
    }
}
