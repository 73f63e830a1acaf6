/*
 * Checks the camera handlers, which are driven by messages posted to the main looper. The tests
 * read back each handler's status, chosen preview size and open/close lock. Robolectric's camera
 * shadows supply the devices and the sizes they offer, and await polls the main looper until a
 * condition holds. The last test runs ImageReaderListener once on an empty reader. It then feeds
 * the NV21 conversion a YUV_420_888 image built from FakeImage and FakePlane, whose planes carry
 * set strides and bytes.
 */
package rpm.thunder.app.svc.call.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.util.Size;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import app.camera.callback.ImageReaderListener;
import app.settings.SvcSettings;
import camera.preview.CameraFrameHandler;

@RunWith(RobolectricTestRunner.class)
public class StandardCameraHandlerTest {
    /** A 4:3 camera has no 16:9 size up to 1280x720: the smallest size at least as large is taken. */
    @Test
    public void withoutA720pSizeThePreviewTakesTheNextLargerOne() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front facing; the probe opened on it is used only to set the
        // preview sizes it offers.
        ShadowCamera.addCameraInfo(0, info);
        Camera probe = Camera.open(0);
        ShadowCamera.ShadowParameters sizes = Shadow.extract(probe.getParameters());
        // Starts a new supported-size list, so only the four 4:3 sizes below are offered.
        sizes.initSupportedPreviewSizes();
        for (int[] s : new int[][] {{320, 240}, {640, 480}, {1280, 960}, {1600, 1200}}) {
            sizes.addSupportedPreviewSize(s[0], s[1]);
        }
        // Set on the settings singleton before the handler runs its messages.
        SvcSettings.getInstance(RuntimeEnvironment.getApplication()).callId = -1;
        StandardCameraHandler handler = new StandardCameraHandler(Looper.getMainLooper());
        handler.context = RuntimeEnvironment.getApplication();

        // Messages 0 and 2 are queued back to back; message 2 carries 1280 and 720 as arg1 and
        // arg2, plus a surface holder. The single idle below runs both in order.
        handler.obtainMessage(0).sendToTarget();
        handler.obtainMessage(2, 1280, 720, new ShadowSurfaceView.FakeSurfaceHolder()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, handler.currentStatus);
        Camera.Size size = handler.camera.getParameters().getPreviewSize();
        // None of 320x240, 640x480, 1280x960 and 1600x1200 is 16:9. The first two are smaller than
        // 1280x720, and 1280x960 is the smallest that covers it.
        assertEquals("1280x960", size.width + "x" + size.height);
        handler.close();
    }

    /** The front Camera2 camera offers 16:9 sizes: the preview takes the largest up to 1280x720. */
    @Test
    public void camera2PreviewStartsOnItsFirstRequestAndAFailedOpenGivesTheLockBack() {
        Context context = RuntimeEnvironment.getApplication();
        // CameraManager.openCamera needs the CAMERA permission, so it is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(front);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        characteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        // Both offered sizes are 16:9. 1920x1080 is larger than 1280x720, so 960x540 is the
        // largest within it and is the size expected below.
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(960, 540)).build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        StandardCamera2Handler handler = new StandardCamera2Handler(Looper.getMainLooper());
        handler.setCameraManager(context, ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());

        handler.obtainMessage(0).sendToTarget();
        // Polled rather than idled once, because the open's result comes through callbacks that a
        // single idle may not have run yet.
        await(() -> handler.currentStatus == 2);
        handler.obtainMessage(2, 1280, 720, new SurfaceTexture(0)).sendToTarget();
        await(() -> handler.currentStatus == 3);
        assertEquals("960x540", handler.previewWidth + "x" + handler.previewHeight);
        handler.close();

        // A camera that can not be opened leaves the lock free for the next open and for close.
        handler.currentCamera2Id = "2";
        handler.obtainMessage(0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handler.currentStatus);
        // One free permit means the failed open gave back the lock it took.
        assertEquals(1, handler.mCameraOpenCloseLock.availablePermits());
        handler.mBackgroundThread.quitSafely();
    }

    /** Camera2 frames: none when no newer one is there, and padded rows lose their padding in NV21. */
    @Test
    public void camera2FramesBecomeNv21() {
        // The reader has no image queued, so the listener gets none and must return without a
        // frame; the test passes as long as nothing is thrown.
        new ImageReaderListener(new CameraFrameHandler())
                .onImageAvailable(ImageReader.newInstance(4, 2, ImageFormat.YUV_420_888, 1));

        // 4x2, Y rows 8 bytes apart; U and V one 2-byte row each.
        Image image = new FakeImage(4, 2, new FakePlane(8, 1, 1, 2, 3, 4, 0, 0, 0, 0, 5, 6, 7, 8),
                new FakePlane(2, 1, 20, 21), new FakePlane(2, 1, 10, 11));
        // Y rows of stride 8 keep only 4 bytes each, giving 1 to 4 and 5 to 8. NV21 then
        // interleaves chroma V first, taking V from the third plane (10, 11) and U from the second
        // (20, 21), which gives 10, 20, 11, 21.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21},
                StandardCamera2Handler.YUV_420_888toNV21(image));
    }

    private static void await(BooleanSupplier condition) {
        // Polls for up to 5 s. Each pass idles the main looper and sleeps 10 ms, so work on other
        // threads can post back.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Later sleeps then throw at once, so the loop runs
                // on without pausing until the condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more after the loop, so a condition met right at the deadline still passes
        // and a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * An Image.Plane with a fixed row stride and pixel stride over the given bytes, each one
     * truncated to a byte.
     */
    private static final class FakePlane extends Image.Plane {
        final int rowStride;
        final int pixelStride;
        final ByteBuffer buffer;

        FakePlane(int rowStride, int pixelStride, int... bytes) {
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
            buffer = ByteBuffer.allocate(bytes.length);
            for (int b : bytes) {
                buffer.put((byte) b);
            }
            // The puts leave the position at the end; rewinding lets readers start from the first
            // byte.
            buffer.rewind();
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /**
     * An Image that reports YUV_420_888 with the given size and planes; timestamp, transform and
     * scaling mode are all 0, and close does nothing.
     */
    private static final class FakeImage extends Image {
        final int width;
        final int height;
        final Plane[] planes;

        FakeImage(int width, int height, Plane... planes) {
            this.width = width;
            this.height = height;
            this.planes = planes;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
