package app.camera.callback;

import android.media.Image;
import android.media.ImageReader;

import camera.preview.CameraFrameHandler;
import rpm.thunder.app.svc.call.camera.StandardCamera2Handler;

public class ImageReaderListener implements ImageReader.OnImageAvailableListener {
    public final CameraFrameHandler listener;

    public ImageReaderListener(CameraFrameHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // acquireLatestImage skips older queued frames, and gives null when no newer frame is
        // there. The image is closed after conversion, also when it fails, so the reader can
        // reuse its buffer.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            listener.processFrame(StandardCamera2Handler.YUV_420_888toNV21(image),
                    0, 0);
        } finally {
            image.close();
        }
    }
}
