/*
 * Keeps the current preview target, either a SurfaceTexture or a SurfaceHolder, and its size from
 * both TextureView and SurfaceHolder callbacks, for subclasses to read; each instance uses the
 * shared CameraController singleton. A destroyed surface is set to null, and surfaceCreated stores
 * only the holder, leaving its size to surfaceChanged.
 */
package app.camera.callback;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import camera.listener.PreviewSurfaceListener;

public abstract class SurfaceCallbackBase implements PreviewSurfaceListener {
    /**
     * Volatile so a change made on one thread is seen by readers on another.
     */
    public volatile Object surface;
    public int surfaceWidth;
    public int surfaceHeight;
    public CameraController controller;

    public SurfaceCallbackBase() {
        this.controller = CameraController.instance;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = surface;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Preview frame updated
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.surface = null;
        // True tells the TextureView to release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    public void onPreviewReady() {
    }
}
