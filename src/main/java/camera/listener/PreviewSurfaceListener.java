/*
 * Merges the TextureView surface-texture and SurfaceHolder callbacks into one type and adds
 * nothing.
 */
package camera.listener;

import android.view.SurfaceHolder;
import android.view.TextureView;

public interface PreviewSurfaceListener extends TextureView.SurfaceTextureListener, SurfaceHolder.Callback {
}
