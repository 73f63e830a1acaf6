/*
 * Operations that CellView forwards to its drawing back end, with one implementation for each
 * render type CellView can build. The implementation owns the Android View returned by
 * getVideoView. CellView also calls layout, sizing, visibility and bringToFront on that View
 * directly. The operator also receives the cell's CellStateListener and layout data.
 */
package app.svc.call.cell;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import app.layout.pip.LayoutStub;
import camera.listener.PreviewSurfaceListener;

public interface CellViewOperator {
    
    String getUuid();

    void setUuid(String uuid);

    String getSourceId();

    boolean isAvailable();
    
    void setSourceId(String sourceId);

    View getVideoView();

    void setActive(boolean forceRefresh);
    
    void setVisible(boolean visibile);

    boolean getSourceAvailable();

    void requestRender();

    boolean isVisible();

    void setVideoCallback(PreviewSurfaceListener callback);

    void setLayoutData(LayoutStub layoutData);

    void setLoadingPic(boolean showLoadingPic);

    void setCellMuteState(boolean closeMute);

    void setCellPinState(boolean pinState);

    void setCellEventListener(CellView.CellStateListener listener);

    void setSourceAvailable(boolean available);

    void animate(int parentWidth, int parentHeight, RectF rect);

    void setDisplayName(String text);
    
    void hideNameView();

    void onPause();

    void onResume();

    void destroy(ViewGroup parent);

    void showContentWaterView(boolean show, String text);

    boolean getAudioMode();

    void setAudioMode(boolean audioMode);

    void setMuteMode(boolean mode);

}
