/*
 * Outline provider that gives a GL cell proxy rounded corners sized from the proxy, not from the
 * View passed in.
 */
package app.svc.call.cell;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import rpm.thunder.app.svc.call.view.SVCOpenGLES2ViewCellProxy;

public class GlRoundedOutline extends ViewOutlineProvider {

    public final SVCOpenGLES2ViewCellProxy proxy;

    public GlRoundedOutline(SVCOpenGLES2ViewCellProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Radius is one thirtieth of the height, e.g. 720 gives 24.
        outline.setRoundRect(0, 0, proxy.getWidth(), proxy.getHeight(), proxy.getHeight() / 30);
    }
}
