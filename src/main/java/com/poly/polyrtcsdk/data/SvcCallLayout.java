package com.poly.polyrtcsdk.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.camera.callback.StandardCameraCallback;
import app.layout.pip.AssetLayoutManager;
import app.settings.SvcSettings;
import app.svc.call.bitmap.BitmapCache;
import app.svc.call.cell.CellView;
import app.svc.call.cell.RenderTask;
import app.svc.call.cell.SvcBaseCellAdapter;
import app.svc.call.source.SourceInfo;
import app.svc.call.source.SourceListener;
import app.svc.call.source.SourceManager;
import app.svc.cell.camera.CameraDataSource;
import app.util.MessengerWrapper;
import camera.listener.CameraStateListener;
import rpm.sdk.data.LayoutInfo;
import rpm.sdk.data.RosterParticipantInfo;
import rpm.sdk.data.SvcLayoutChangeEvent;
import rpm.thunder.app.svc.call.source.SvcSourceType;
import rpm.thunder.app.svc.call.view.SVCOpenGLES2ViewCellProxy;

/**
 * The call screen's video area. It holds the local camera preview (a SurfaceView cell fed by a
 * StandardCameraCallback) and one GL cell per remote people or content stream, places them with
 * an AssetLayoutManager (grid, content page and local picture-in-picture) and redraws the GL
 * cells with a RenderTask. Stream events from the SDK arrive through the methods PolyIXVOVO
 * calls. Touches are never consumed here, so the call screen's own tap handling still runs.
 */
public class SvcCallLayout extends RelativeLayout {
    private static final String TAG = "SvcCallLayout";
    /** Cells ignore a new placement while they animate, so arranging waits this long for them. */
    private static final int ARRANGE_RETRY_MS = 100;

    private final SourceManager sourceManager;
    private final AssetLayoutManager layoutManager;
    private final List<Cell> peopleCells = new ArrayList<Cell>();
    private final List<Cell> contentCells = new ArrayList<Cell>();
    private final RenderTask<Cell> renderTask;
    private boolean rendering;

    private Cell localCell;
    private StandardCameraCallback cameraCallback;
    private final CameraStateListener cameraListener = new CameraListener();
    private Display display;
    /** Id of the local stream the SDK asked for; null while it is not wanted. */
    private String localSourceId;
    private int cameraRotation = -1;
    private boolean pipShown = true;
    private final Runnable arrangeTask = new Runnable() {
        @Override
        public void run() {
            arrange();
        }
    };

    public SvcCallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sourceManager = new SourceManager(context, new Sources());
        layoutManager = new AssetLayoutManager(context);
        renderTask = new RenderTask<Cell>(new Handler(Looper.getMainLooper()), null, contentCells, peopleCells);
    }

    /**
     * Creates the local preview cell and the camera callback that opens the camera once the
     * cell's surface exists. All cells live in this view, so the screen's containers and the
     * service messenger are left as they are.
     */
    public void init(MessengerWrapper messenger, ViewGroup previewContainer, ViewGroup remoteContent, ImageView dualImageLayout) {
        Log.i(TAG, "init");
        display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        cameraCallback = new StandardCameraCallback(getContext(), cameraListener, display);
        localCell = new Cell(getContext(), CellView.VT_SURFACEVIEW, BitmapCache.instance.bitmaps);
        localCell.setVideoCallback(cameraCallback);
        localCell.setVisible(true);
        addView(localCell.getVideoView(), new RelativeLayout.LayoutParams(0, 0));
        arrange();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutManager.setSize(w, h);
        // Cells are resized after this layout pass, not inside it.
        post(arrangeTask);
    }

    public void onLayoutData(SvcLayoutChangeEvent event) {
        final List<String> order = new ArrayList<String>();
        if (event.getLayout() != null) {
            for (LayoutInfo info : event.getLayout()) {
                if (info != null) {
                    order.add(info.sourceId);
                    applyName(info);
                }
            }
        }
        if (event.getContent() != null) {
            applyName(event.getContent());
        }
        String speaker = event.getActiveSpeakerSourceId();
        String pinUuid = event.getPinUuId();
        for (Cell cell : peopleCells) {
            cell.setActive(cell.getSourceId().equals(speaker));
            cell.setCellPinState(pinUuid != null && pinUuid.equals(cell.getUuid()));
        }
        // People cells take the SDK's order; cells it does not list keep theirs, after the others.
        Collections.sort(peopleCells, new Comparator<Cell>() {
            @Override
            public int compare(Cell a, Cell b) {
                return rank(order, a) - rank(order, b);
            }
        });
        arrange();
    }

    public void onCallConnected() {
        startRendering();
    }

    public void onCallDisconnected() {
        stopRendering();
        onVideoStreamReleased(localSourceId);
        for (Cell cell : peopleCells) {
            cell.destroy(this);
        }
        for (Cell cell : contentCells) {
            cell.destroy(this);
        }
        peopleCells.clear();
        contentCells.clear();
        sourceManager.peopleSources.clear();
        sourceManager.contentSources.clear();
        layoutManager.showContentPage(false);
        arrange();
    }

    public void onVideoMuteFinished(Boolean muted) {
        if (localCell != null) {
            localCell.setMuteMode(muted);
        }
    }

    /**
     * Roster entries are matched to cells by uuid; a cell without one takes the uuid of the entry
     * with its display name.
     */
    public void setCellMuteState(RosterParticipantInfo[] participants) {
        if (participants == null) {
            return;
        }
        for (Cell cell : peopleCells) {
            for (RosterParticipantInfo info : participants) {
                boolean sameName = cell.getUuid() == null && info.getDisplayName() != null
                        && info.getDisplayName().equals(cell.displayName);
                if (sameName || (info.getUuid() != null && info.getUuid().equals(cell.getUuid()))) {
                    cell.setUuid(info.getUuid());
                    cell.setCellMuteState(Boolean.parseBoolean(info.getAudioMuted()));
                    break;
                }
            }
        }
    }

    public void onDisplayNameChanged(String sourceId, String displayName) {
        Cell cell = findCell(sourceId);
        if (cell != null) {
            cell.setDisplayName(displayName);
        }
    }

    public void onVideoStreamFrozed(String sourceId, Boolean frozen) {
        Cell cell = findCell(sourceId);
        if (cell != null) {
            cell.setLoadingPic(frozen);
        }
    }

    /**
     * A remote stream arrived: the first time for a source its cell is created.
     */
    public void onVideoStreamReceived(String sourceId, int width, int height) {
        Log.i(TAG, "onVideoStreamReceived " + sourceId + " " + width + "x" + height);
        SvcSourceType type = sourceManager.getSourceType(sourceId);
        SourceListener sources = sourceManager.listener;
        if (SvcSourceType.REMOTE_PEOPLE.equals(type)) {
            if (sourceManager.peopleSources.put(sourceId, new SourceInfo(type, sourceId)) == null) {
                sources.addPeople(sourceId, width, height);
            } else {
                sources.updatePeople(sourceId, width, height);
            }
        } else if (sourceManager.isContentSource(sourceId)) {
            if (sourceManager.contentSources.put(sourceId, new SourceInfo(type, sourceId)) == null) {
                sources.addContent(sourceId, width, height);
            } else {
                sources.updateContent(sourceId, width, height);
            }
        } else if (SvcSourceType.LOCAL_PREVIEW.equals(type)) {
            sources.addLocalPreview(sourceId, width, height, (float) width / height, 0, false);
        }
    }

    /**
     * The SDK stopped taking the local stream.
     */
    public void onVideoStreamReleased(String sourceId) {
        if (sourceId != null && sourceId.equals(localSourceId)) {
            localSourceId = null;
            if (cameraCallback != null) {
                cameraCallback.eventListener = null;
                cameraCallback.stopRecording();
            }
        }
    }

    public void onVideoStreamRemoved(String sourceId) {
        sourceManager.removeSource(sourceId);
    }

    /**
     * The SDK asks for the local camera stream: frames go to the native source of that id once
     * the preview runs. Local content is not captured here.
     */
    public void onVideoStreamRequested(String sourceId, int width, int height, float framerate, int bitrate, Boolean profile) {
        Log.i(TAG, "onVideoStreamRequested " + sourceId + " " + width + "x" + height + " " + framerate + "fps " + bitrate);
        if (isContentSource(sourceId) || cameraCallback == null) {
            return;
        }
        localSourceId = sourceId;
        localCell.setSourceId(sourceId);
        cameraCallback.eventListener = new CameraDataSource(sourceId);
        cameraCallback.startRecording();
    }

    public boolean isContentSource(String sourceId) {
        return sourceManager.isContentSource(sourceId);
    }

    public void setPreviewMuteMode(boolean mute) {
        setCameraStatus(mute);
        if (localCell != null) {
            localCell.setMuteMode(mute);
        }
    }

    /**
     * Hang-up: the camera is released and redrawing stops.
     */
    public void onFinish() {
        stopRendering();
        if (cameraCallback != null) {
            cameraCallback.release();
        }
    }

    public void stopCamera() {
        if (cameraCallback != null) {
            cameraCallback.videoMuted = true;
            cameraCallback.release();
        }
    }

    /**
     * Brings the camera back after stopCamera: the controller is set up again, the camera opened
     * and, if the surface is there, the preview started; recording follows from onCameraOpened.
     */
    public void startCamera() {
        if (cameraCallback == null) {
            return;
        }
        cameraCallback.videoMuted = false;
        if (cameraCallback.controller.handler == null) {
            cameraCallback.controller.initialize(cameraCallback.handlerClass, getContext(), cameraListener, display);
            cameraCallback.display = display;
            if (cameraRotation >= 0) {
                setCameraOrientation(cameraRotation);
            }
        }
        if (localSourceId != null) {
            cameraCallback.eventListener = new CameraDataSource(localSourceId);
        }
        cameraCallback.controller.resumePreview();
        cameraCallback.startPreview();
    }

    /**
     * While muted, a new preview surface does not open the camera.
     */
    public void setCameraStatus(boolean muted) {
        if (cameraCallback != null) {
            cameraCallback.videoMuted = muted;
        }
    }

    public void onResume(boolean mute) {
        setCameraStatus(mute);
        for (Cell cell : allCells()) {
            cell.onResume();
        }
        startRendering();
    }

    public void onPause() {
        stopRendering();
        for (Cell cell : allCells()) {
            cell.onPause();
        }
    }

    /**
     * The switch leaves the new camera open; the preview is started again on it.
     */
    public void setSwitchCameraFrontOrBack() {
        if (cameraCallback != null) {
            cameraCallback.controller.switchCamera();
            cameraCallback.startPreview();
        }
    }

    /**
     * rotation is a Surface.ROTATION_* value; the frames being recorded carry it from now on.
     */
    public void setCameraOrientation(int rotation) {
        cameraRotation = rotation;
        if (cameraCallback != null && cameraCallback.eventListener != null) {
            cameraCallback.eventListener.setRotation(rotation);
        }
        Handler handler = cameraCallback != null ? cameraCallback.controller.handler : null;
        if (handler != null) {
            handler.obtainMessage(9, rotation, 0).sendToTarget();
        }
    }

    public void showDisplayName() {
        for (Cell cell : allCells()) {
            if (cell.cellViewOperator instanceof SVCOpenGLES2ViewCellProxy) {
                ((SVCOpenGLES2ViewCellProxy) cell.cellViewOperator).showDisplayName(true);
            }
        }
    }

    public void hideDisplayNameView() {
        for (Cell cell : allCells()) {
            cell.hideNameView();
        }
    }

    /**
     * Shows or hides the local picture-in-picture. With no remote cell the local preview fills
     * the area either way.
     */
    public void arrangePIPLayout(boolean shouldPIP) {
        pipShown = shouldPIP;
        arrange();
    }

    private void arrange() {
        removeCallbacks(arrangeTask);
        if (localCell == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (Cell cell : allCells()) {
            if (cell.isAnimationRunning()) {
                postDelayed(arrangeTask, ARRANGE_RETRY_MS);
                return;
            }
        }
        if (pipShown || (peopleCells.isEmpty() && contentCells.isEmpty())) {
            layoutManager.arrangeLayout(localCell, peopleCells, contentCells, null);
        } else {
            layoutManager.internalArrangeLayout(
                    layoutManager.filterVisibleCells(localCell, peopleCells, contentCells, null), contentCells);
            layoutManager.hideCell(localCell);
        }
    }

    private void startRendering() {
        if (!rendering) {
            rendering = true;
            renderTask.handler.post(renderTask);
        }
    }

    private void stopRendering() {
        rendering = false;
        renderTask.handler.removeCallbacks(renderTask);
    }

    private List<Cell> allCells() {
        List<Cell> cells = new ArrayList<Cell>(peopleCells);
        cells.addAll(contentCells);
        if (localCell != null) {
            cells.add(localCell);
        }
        return cells;
    }

    private Cell findCell(String sourceId) {
        for (Cell cell : allCells()) {
            if (sourceId != null && sourceId.equals(cell.getSourceId())) {
                return cell;
            }
        }
        return null;
    }

    private void applyName(LayoutInfo info) {
        Cell cell = findCell(info.sourceId);
        if (cell != null && info.displayName != null) {
            cell.setDisplayName(info.displayName);
        }
    }

    private static int rank(List<String> order, Cell cell) {
        int index = order.indexOf(cell.getSourceId());
        return index < 0 ? order.size() : index;
    }

    private Cell addCell(List<Cell> cells, String sourceId) {
        Cell cell = new Cell(getContext(), CellView.VT_GLTEXCTUREVIEW, BitmapCache.instance.bitmaps);
        cell.setSourceId(sourceId);
        cell.setVisible(true);
        if (!SvcSettings.getInstance(getContext()).overlayVisible) {
            cell.hideNameView();
        }
        addView(cell.getVideoView(), new RelativeLayout.LayoutParams(0, 0));
        cells.add(cell);
        startRendering();
        return cell;
    }

    private void removeCell(List<Cell> cells, String sourceId) {
        for (Cell cell : cells) {
            if (sourceId.equals(cell.getSourceId())) {
                cells.remove(cell);
                cell.destroy(this);
                break;
            }
        }
    }

    /**
     * A video cell of this layout. A double tap on a cell switches between the content page and
     * the people page while content is shown.
     */
    private final class Cell extends SvcBaseCellAdapter {
        String displayName;

        Cell(Context context, int renderType, Map<Integer, Bitmap> bitmaps) {
            super(context, renderType, bitmaps);
        }

        @Override
        public void init() {
        }

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
            super.setDisplayName(displayName);
        }

        @Override
        public void onViewClick(CellView view) {
            if (!contentCells.isEmpty()) {
                layoutManager.showContentPage(!layoutManager.currentContentPage);
                arrange();
            }
        }
    }

    private final class Sources implements SourceListener {
        @Override
        public void addPeople(String id, int width, int height) {
            addCell(peopleCells, id);
            arrange();
        }

        @Override
        public void removePeople(String id) {
            removeCell(peopleCells, id);
            arrange();
        }

        @Override
        public void updatePeople(String id, int width, int height) {
            // The cell keeps its place; a new resolution needs no new layout.
        }

        @Override
        public void addContent(String id, int width, int height) {
            Cell cell = addCell(contentCells, id);
            SvcSettings settings = SvcSettings.getInstance(getContext());
            cell.showContentWaterView(settings.watermarkEnabled, settings.selfName);
            layoutManager.showContentPage(true);
            arrange();
        }

        @Override
        public void removeContent(String id) {
            removeCell(contentCells, id);
            if (contentCells.isEmpty()) {
                layoutManager.showContentPage(false);
            }
            arrange();
        }

        @Override
        public void updateContent(String id, int width, int height) {
        }

        @Override
        public void addLocalPreview(String sourceId, int width, int height, float aspectRatio, int color, boolean mirror) {
            if (localCell != null) {
                localCell.setSourceId(sourceId);
            }
        }

        @Override
        public void removeLocalPreview(String sourceId) {
            onVideoStreamReleased(sourceId);
        }
    }

    private final class CameraListener implements CameraStateListener {
        /**
         * Runs on the camera thread once the preview is up, also after a camera switch or a
         * restart, so the requested stream is recorded again.
         */
        @Override
        public void onCameraOpened(int cameraId) {
            StandardCameraCallback callback = cameraCallback;
            if (callback != null) {
                callback.startRecording();
            }
        }

        /**
         * cameraOpenFailed is the flag that PolyIXVOVO reads for each requested stream.
         */
        @Override
        public void onErrorStateChanged(int cameraId, int errorCode) {
            Log.i(TAG, "camera " + cameraId + " state " + errorCode);
            if (errorCode != 0) {
                SvcSettings.getInstance(getContext()).cameraOpenFailed = true;
            }
        }
    }
}
