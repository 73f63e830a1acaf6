package rpm.thunder.app.svc.call.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import app.settings.SvcSettings;

@RunWith(RobolectricTestRunner.class)
public class StandardCameraHandlerTest {
    /** A 4:3 camera has no 16:9 size up to 1280x720: the smallest size at least as large is taken. */
    @Test
    public void withoutA720pSizeThePreviewTakesTheNextLargerOne() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        Camera probe = Camera.open(0);
        ShadowCamera.ShadowParameters sizes = Shadow.extract(probe.getParameters());
        sizes.initSupportedPreviewSizes();
        for (int[] s : new int[][] {{320, 240}, {640, 480}, {1280, 960}, {1600, 1200}}) {
            sizes.addSupportedPreviewSize(s[0], s[1]);
        }
        SvcSettings.getInstance(RuntimeEnvironment.getApplication()).callId = -1;
        StandardCameraHandler handler = new StandardCameraHandler(Looper.getMainLooper());
        handler.context = RuntimeEnvironment.getApplication();

        handler.obtainMessage(0).sendToTarget();
        handler.obtainMessage(2, 1280, 720, new ShadowSurfaceView.FakeSurfaceHolder()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, handler.currentStatus);
        Camera.Size size = handler.camera.getParameters().getPreviewSize();
        assertEquals("1280x960", size.width + "x" + size.height);
        handler.close();
    }
}
