/*
 * Tests the video side of a call without a device. The Before step places a call on a 1200x600 dp
 * screen at mdpi, so the layout is 1200x600 pixels. It hands the SDK a bare activity's
 * SvcCallLayout and waits until the first child is the local camera cell. Each test then drives
 * the SDK through handleMessage (send, remote, layoutEvent), through surface callbacks
 * (localSurfaceCreated, the texture listener) and through PolyIXVOVO's calls. Results are read
 * from the Frames and Draws shadows' lists, from the camera shadows and from shown(). The static
 * lists are cleared before each test and Failing's flags are reset after it, since statics outlive
 * a test in the shared JVM.
 */
package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLTextureView;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.SdkScreen;
import com.poly.polyrtcsdk.data.SDKCallParam;
import com.poly.polyrtcsdk.data.SDKConfigKey;
import com.poly.polyrtcsdk.data.SvcCallLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.camera.callback.CameraController;
import app.settings.SvcSettings;
import app.svc.call.cell.CellViewOperator;
import common.json.JsonUtil;
import engine.ShadowNativeDataSourceManager;
import engine.ShadowNativeOpenGLES2Renderer;
import rpm.sdk.data.RosterParticipantChangeEvent;
import rpm.sdk.data.SvcLayoutChangeEvent;
import rpm.sdk.media.NativeDataSourceManager;
import rpm.sdk.media.NativeOpenGLES2Renderer;
import rpm.thunder.app.media.OpenGLES2View;
import rpm.thunder.app.svc.call.camera.StandardCameraHandler;
import rpm.thunder.app.svc.call.view.OpenGLES2ViewCell;
import rpm.thunder.app.svc.call.view.SVCOpenGLES2ViewCellProxy;
import rpm.thunder.app.svc.call.view.SVCSurfaceViewCell;
import rpm.thunder.app.svc.call.view.hw.SurfaceViewCell;
import rpm.thunder.app.svc.call.view.hw.TexctureViewCell;

/**
 * The video of a call: PolyIXVOVO places the call and is handed an activity's SvcCallLayout
 * (initCallLayout, as the call screens do); the stand-in engine's events and the SDK messages that
 * RpmService makes of far-end streams (handleMessage) drive the camera and the cells. The test
 * plays Android's part for the surfaces, which Robolectric never creates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h600dp-mdpi", shadows = {VideoCallTest.Frames.class, VideoCallTest.Draws.class})
public class VideoCallTest {
    // Five seconds is the limit for every await in this class.
    private static final Duration WAIT = Duration.ofSeconds(5);
    // Source ID that the local camera's cell and its frames carry.
    private static final String LOCAL = "People-1-video";

    private PolyIXVOVO sdk;
    private SvcCallLayout layout;

    @Before
    public void placeCall() {
        // Camera 0 faces back and camera 1 faces front. The tests expect the call to open camera 1
        // first and camera 0 after a switch.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Frames and Draws collect into static lists, so entries left by an earlier test are
        // removed here.
        Frames.sent.clear();
        Draws.drawn.clear();
        AppHost.idle();
        sdk = PolyIXVOVO.getInstance();
        SdkScreen events = new SdkScreen();
        // The callback is kept as events so that the roster it reports can be awaited below.
        sdk.registerCallBack(events);
        sdk.setConfig(SDKConfigKey.CFG_SERVER_ADDR, "127.0.0.1");
        sdk.makeCall(new SDKCallParam("1234", "Ann", "1024", false, false, false));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // One layout serves as all three layout arguments of initCallLayout.
        layout = new SvcCallLayout(screen, null);
        screen.setContentView(layout);
        sdk.initCallLayout(layout, layout, layout, new ImageView(screen));
        // Until the local cell carries LOCAL, the cell and shown lookups have nothing to work on.
        await(() -> LOCAL.equals(cellOf(layout.getChildAt(0)).getSourceId()));
        // The engine's own layout and roster come last when a call connects: the test's follow them.
        events.expect("roster Ann");
    }

    @After
    public void hangUp() {
        sdk.dropCall();
        // The camera controller is a singleton and is released explicitly, so no camera or handler
        // carries over to the next test.
        CameraController.instance.release();
        Failing.reset();
    }

    @Test
    public void cameraFramesGoToTheRequestedSourceUntilHangUp() {
        Camera camera = startCamera();
        // The probe in startCamera also opens camera 1, so this also holds the camera the handler
        // opened to the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertSame(localHolder(), shadowOf(camera).getPreviewDisplay());
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals("1280x720", size.width + "x" + size.height);

        byte[] frame = shadowOf(camera).getAddedCallbackBuffers().get(0);
        // A 1280x720 YUV 4:2:0 buffer takes 1.5 bytes per pixel: 1280*720*3/2 = 1,382,400 bytes.
        assertEquals(1280 * 720 * 3 / 2, frame.length);
        shadowOf(camera).invokePreviewCallback(frame);
        // Traced through Frames: "People-1-video 1280x720 1382400 turned 1 frame 1382400", where
        // ROTATION_90 is 1.
        assertEquals(LOCAL + " 1280x720 " + frame.length + " turned " + Surface.ROTATION_90 + " frame " + frame.length,
                Frames.sent.get(0));
        // Turned while it records, the camera's frames say so.
        sdk.screenOrientationChanged(Surface.ROTATION_270);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(Frames.sent.get(1).endsWith(" turned " + Surface.ROTATION_270 + " frame " + frame.length));
        // A frame without data throws nothing and sends nothing.
        shadowOf(camera).invokePreviewCallback(null);
        // The count stays at 2, so the null frame was neither sent nor thrown from.
        assertEquals(2, Frames.sent.size());

        sdk.dropCall();
        // Once the call ends, the camera is released and the controller drops its handler, so a
        // late frame after that reaches nothing.
        await(() -> shadowOf(camera).isReleased() && CameraController.instance.handler == null);
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(2, Frames.sent.size());
    }

    @Test
    public void remoteAndContentCellsArePlacedPagedAndRemoved() {
        startCamera();
        remote(1102, "call-2-video");
        // A single remote fills the whole 1200x600 layout.
        await(() -> "0,0 1200x600".equals(shown("call-2-video")));
        remote(1102, "call-3-video");
        // Two remotes split the width in half: each is 600x300, centred at top (600-300)/2 = 150.
        // The local picture sits in the top-right corner at 1200-240 = 960.
        await(() -> "0,150 600x300".equals(shown("call-2-video")) && "600,150 600x300".equals(shown("call-3-video"))
                && "960,0 240x120".equals(shown(LOCAL)));

        // Content opens its page: 16:9 in the 2:1 area, the people a page to the right.
        remote(1102, "C_R_1");
        // At the full height of 600, 16:9 gives a width of 1066, centred at (1200-1066)/2 = 67.
        // The people page starts at x = 1200.
        await(() -> "67,0 1066x600".equals(shown("C_R_1")) && "1200,150 600x300".equals(shown("call-2-video")));

        // A double tap turns to the people page and back.
        doubleTap("C_R_1");
        // After the turn the content page sits one page width to the left, at x = -1200.
        await(() -> "0,150 600x300".equals(shown("call-2-video")) && shown("C_R_1").startsWith("-1200,"));
        doubleTap("call-2-video");
        await(() -> "67,0 1066x600".equals(shown("C_R_1")));

        remote(1103, "C_R_1");
        // Removing the content leaves the two people cells back on the single page.
        await(() -> cell("C_R_1") == null && "0,150 600x300".equals(shown("call-2-video")));
        remote(1103, "call-3-video");
        // With one remote left, it fills the layout again.
        await(() -> cell("call-3-video") == null && "0,0 1200x600".equals(shown("call-2-video")));

        // Without picture-in-picture the local cell goes; with it, it comes back.
        sdk.setPIPMode(false);
        // Without picture-in-picture, the local cell is kept but scaled to nothing.
        await(() -> "0,0 0x0".equals(shown(LOCAL)));
        sdk.setPIPMode(true);
        await(() -> "960,0 240x120".equals(shown(LOCAL)));
    }

    @Test
    public void layoutEventsAndRosterMarkTheCells() {
        remote(1102, "call-2-video");
        remote(1102, "call-3-video");
        // Layout events are sent before the roster; the order of the layout list decides
        // placement, with call-3-video first.
        layoutEvent("u-bob");
        await(() -> "0,150 600x300".equals(shown("call-3-video")) && "600,150 600x300".equals(shown("call-2-video")));
        SVCOpenGLES2ViewCellProxy bob = (SVCOpenGLES2ViewCellProxy) cell("call-3-video");
        SVCOpenGLES2ViewCellProxy cy = (SVCOpenGLES2ViewCellProxy) cell("call-2-video");
        assertEquals("Bob", bob.displayNameView.getText().toString());
        assertEquals("Cy", cy.displayNameView.getText().toString());
        assertTrue(bob.isAvailable());
        assertFalse(cy.isAvailable());

        // The roster names Bob by uuid and display name: his cell takes the uuid and the mute mark.
        Bundle roster = new Bundle();
        roster.putParcelable(DATA, JsonUtil.fromJson("{\"fullListState\":\"true\",\"rosterInfo\":[{\"uuid\":\"u-bob\","
                + "\"displayName\":\"Bob\",\"muteAudio\":\"true\",\"muteVideo\":\"false\"}]}", RosterParticipantChangeEvent.class));
        send(1129, roster);
        // Index 0 of getCompoundDrawables is the left drawable, where the mute mark goes; Cy, not
        // in the roster, gets none.
        assertSame(bob.muteIcon, bob.displayNameView.getCompoundDrawables()[0]);
        assertEquals(null, cy.displayNameView.getCompoundDrawables()[0]);
        layoutEvent("u-bob");
        // The same layout again, with Bob's uuid now known from the roster, swaps his mark for the
        // pinned-mute icon.
        assertSame(bob.pinMuteIcon, bob.displayNameView.getCompoundDrawables()[0]);

        Bundle name = new Bundle();
        name.putString("sourceId", "call-2-video");
        name.putString("displayName", "Cyd");
        send(1104, name);
        // Renaming by source ID changes only the matching cell's label.
        assertEquals("Cyd", cy.displayNameView.getText().toString());
        Bundle frozen = new Bundle();
        frozen.putString("sourceId", "call-2-video");
        frozen.putBoolean("bFrozen", true);
        send(1331, frozen);
        // A frozen stream shows the cell's loading view.
        assertEquals(View.VISIBLE, cy.loadingView.getVisibility());

        sdk.setOverlayVisible(false);
        // Hiding the overlay makes the name labels INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bob.displayNameView.getVisibility());
        sdk.setOverlayVisible(true);
        assertEquals(View.VISIBLE, bob.displayNameView.getVisibility());
    }

    @Test
    public void cameraSwitchesTurnsAndRestartsAfterVideoMute() {
        Camera front = startCamera();
        sdk.onUserCameraSwitch();
        // The switch is complete once the handler again reports status 4 with a different Camera
        // object.
        await(() -> handler().currentStatus == 4 && handler().camera != front);
        Camera back = handler().camera;
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isReleased());
        assertTrue(shadowOf(back).isPreviewing());

        sdk.screenOrientationChanged(Surface.ROTATION_270);
        // After ROTATION_270, the back camera's display orientation comes out as 180.
        await(() -> shadowOf(back).getDisplayOrientation() == 180);

        sdk.muteLocalVideo(true);
        // Muting video gives the camera back entirely and drops the handler, and the local cell
        // enters mute mode.
        await(() -> shadowOf(back).isReleased() && CameraController.instance.handler == null);
        await(() -> ((SVCSurfaceViewCell) cell(LOCAL)).muteMode);

        // Unmuted, the camera chosen last comes back, turned as before, and frames flow again.
        sdk.muteLocalVideo(false);
        // Polled until a new handler exists and reports the same status, 4, that startCamera waits
        // for.
        await(() -> handler() != null && handler().currentStatus == 4);
        Camera again = handler().camera;
        assertNotSame(back, again);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(180, shadowOf(again).getDisplayOrientation());
        shadowOf(again).invokePreviewCallback(shadowOf(again).getAddedCallbackBuffers().get(0));
        // Frames.sent was cleared in placeCall and no frame was invoked before, so index 0 is the
        // first frame after the unmute.
        assertTrue(Frames.sent.get(0).startsWith(LOCAL + " "));
    }

    @Test
    public void remoteCellsDrawTheirSourceOnTheGlThreadWhileTheScreenRuns() {
        remote(1102, "call-2-video");
        SVCOpenGLES2ViewCellProxy proxy = (SVCOpenGLES2ViewCellProxy) cell("call-2-video");
        SurfaceTexture texture = new SurfaceTexture(0);
        // As Android would when the TextureView's surface is ready, the cell's listener is handed
        // a texture of 640x360.
        proxy.cell.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        try {
            await(() -> Draws.drawn.contains("call-2-video 640x360"));

            sdk.onStop();
            // The condition never holds, so each call just waits out its time. 200 ms lets a draw
            // already under way end, and the next 300 ms must pass with no draw at all.
            AppHost.await(() -> false, Duration.ofMillis(200));
            Draws.drawn.clear();
            AppHost.await(() -> false, Duration.ofMillis(300));
            assertTrue(Draws.drawn.isEmpty());

            sdk.onResume(false);
            // A size change after resume makes the next draw use the new 320x180.
            proxy.cell.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, 320, 180);
            await(() -> Draws.drawn.contains("call-2-video 320x180"));
        } finally {
            // The texture is destroyed in finally, so the cell's GL thread stops even when an
            // await fails.
            proxy.cell.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        }
    }

    /** A GL view in callback mode draws nothing and keeps its render thread; out of it, it draws its source. */
    @Test
    public void glViewsInCallbackModeDrawNothingAndThenTheirSource() throws Exception {
        remote(1102, "call-2-video");
        SVCOpenGLES2ViewCellProxy proxy = (SVCOpenGLES2ViewCellProxy) cell("call-2-video");
        OpenGLES2View view = new OpenGLES2View(layout.getContext());
        view.setSourceID("call-3-video");
        view.setVisible(true);
        // GLTextureView keeps its renderer in a private field, read here so that frames can be
        // drawn without a real GL surface.
        Field rendererField = GLTextureView.class.getDeclaredField("renderer");
        rendererField.setAccessible(true);
        for (GLTextureView glView : new GLTextureView[] {proxy.cell, view}) {
            GLTextureView.Renderer renderer = (GLTextureView.Renderer) rendererField.get(glView);
            renderer.onSurfaceChanged(null, 640, 360);
            // Both views change mode on each pass, so whichever view's renderer is being tested
            // sees the mode set.
            proxy.cell.setCallbackMode(true);
            view.setCallbackMode(true);
            int drawn = Draws.drawn.size();
            // In callback mode a frame adds nothing to Draws.drawn.
            renderer.onDrawFrame(null);
            assertEquals(drawn, Draws.drawn.size());
            proxy.cell.setCallbackMode(false);
            view.setCallbackMode(false);
            renderer.onDrawFrame(null);
        }
        // Each view drew its own source exactly once, at the size its renderer was given.
        assertEquals("[call-2-video 640x360, call-3-video 640x360]", Draws.drawn.toString());
    }

    /** A muted cell with a name writes the name solid and fills the whole cell with its bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mutedCellsWriteTheirNameSolidAndFillTheCellWithTheBitmap() {
        Bitmap muted = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Sketch records only text and bitmap targets, so each cell adds exactly two entries.
        Sketch canvas = new Sketch();
        SurfaceViewCell surface = new SurfaceViewCell(layout.getContext());
        surface.displayName = "Ann";
        surface.muteMode = true;
        surface.bitmap = muted;
        surface.dispatchDraw(canvas);
        TexctureViewCell texture = new TexctureViewCell(layout.getContext());
        texture.displayName = "Ann";
        texture.muteMode = true;
        texture.bitmap = muted;
        texture.dispatchDraw(canvas);
        OpenGLES2ViewCell gl = new OpenGLES2ViewCell(layout.getContext());
        gl.displayName = "Ann";
        gl.muteMode = true;
        gl.bitmap = muted;
        gl.dispatchDraw(canvas);
        // Each of the three cell kinds writes "Ann" with a FILL paint and draws the bitmap into
        // the canvas's 400x300 bounds.
        assertEquals("[Ann FILL, [0,0][400,300], Ann FILL, [0,0][400,300], Ann FILL, [0,0][400,300]]",
                canvas.drawn.toString());
    }

    @Test
    @Config(shadows = Failing.class)
    public void cameraFailuresAreReportedAndReleaseTheCamera() {
        // cameraOpenFailed is PolyIXVOVO's flag in the shared settings, polled below.
        SvcSettings settings = SvcSettings.getInstance(RuntimeEnvironment.getApplication());
        // The camera is held by another app: PolyIXVOVO's "camera failed" flag is raised.
        Failing.open = true;
        // The surface alone is enough to make the handler try to open the camera, which fails
        // here.
        localSurfaceCreated();
        await(() -> settings.cameraOpenFailed);
        // After a failed open the handler reports status 1, as after the dying camera below.
        assertEquals(1, handler().currentStatus);

        // The preview can not start: the camera is given back.
        Failing.open = false;
        Failing.preview = true;
        // The flag is lowered by hand, so that the next await sees only the new failure.
        settings.cameraOpenFailed = false;
        localSurfaceCreated();
        await(() -> settings.cameraOpenFailed);
        // Failing.lastOpened is the camera whose preview failed, and it must have been released.
        assertTrue(shadowOf(Failing.lastOpened).isReleased());

        // A working camera whose service dies later is given back too.
        Failing.preview = false;
        settings.cameraOpenFailed = false;
        Camera dying = startCamera();
        // The error callback the handler set is read from Camera's private mErrorCallback field.
        Camera.ErrorCallback onError = ReflectionHelpers.getField(dying, "mErrorCallback");
        // The error is posted to the camera handler, so it runs where the camera's own callbacks
        // run.
        handler().post(() -> onError.onError(Camera.CAMERA_ERROR_SERVER_DIED, dying));
        // A server-died error raises the failure flag and returns the handler to status 1.
        await(() -> settings.cameraOpenFailed && handler().currentStatus == 1);
        assertTrue(shadowOf(dying).isReleased());
    }

    // Bundle key under which the SDK messages here carry their parcelable data.
    private static final String DATA = "com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA";

    // Puts call-3-video (Bob) before call-2-video (Cy), with Bob as active speaker and the given
    // uuid as the cell customisation.
    private void layoutEvent(String pinUuid) {
        Bundle data = new Bundle();
        data.putParcelable(DATA, JsonUtil.fromJson("{\"layoutMode\":\"Layout_1_Plus_N\",\"count\":2,\"layout\":["
                + "{\"sourceId\":\"call-3-video\",\"displayName\":\"Bob\"},{\"sourceId\":\"call-2-video\",\"displayName\":\"Cy\"}],"
                + "\"activeSpeakerSourceId\":\"call-3-video\",\"cellCustomizations\":\"" + pinUuid + "\"}", SvcLayoutChangeEvent.class));
        send(1086, data);
    }

    /** The message RpmService sends for a far-end stream event (1102 received, 1103 removed). */
    private void remote(int what, String sourceId) {
        // Every stream is announced as 1280x720, whatever its source.
        Bundle data = new Bundle();
        data.putString("sourceId", sourceId);
        data.putInt("width", 1280);
        data.putInt("height", 720);
        send(what, data);
    }

    private void send(int what, Bundle data) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        // The message goes straight to the SDK's handler; idle then runs the layout work it posts.
        sdk.handleMessage(message);
        AppHost.idle();
    }

    /** Opens the camera as the local cell's new surface does and waits until it records. */
    private Camera startCamera() {
        // The probe camera's parameters get four preview sizes, of which the handler is expected
        // to choose 1280x720.
        Camera probe = Camera.open(1);
        ShadowCamera.ShadowParameters sizes = Shadow.extract(probe.getParameters());
        sizes.initSupportedPreviewSizes();
        for (int[] s : new int[][] {{1920, 1080}, {1280, 720}, {960, 540}, {640, 480}}) {
            sizes.addSupportedPreviewSize(s[0], s[1]);
        }
        localSurfaceCreated();
        // Status 4 is what the handler reports once the preview records.
        await(() -> handler() != null && handler().currentStatus == 4);
        return handler().camera;
    }

    private SurfaceHolder localHolder() {
        return shadowOf((SurfaceView) cell(LOCAL)).getFakeSurfaceHolder();
    }

    /** Android's part: the local cell's surface comes up at the size of the cell. */
    private void localSurfaceCreated() {
        // Robolectric's SurfaceView never creates a surface, so each registered callback is told
        // that it was created and then that it changed to the cell's current size.
        SurfaceView local = (SurfaceView) cell(LOCAL);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(local).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, local.getWidth(), local.getHeight());
        }
    }

    private void doubleTap(String sourceId) {
        View view = cell(sourceId);
        for (int i = 0; i < 2; i++) {
            // Both taps fall at the same point and time 0, so the second down comes within the
            // double-tap window.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        AppHost.idle();
    }

    private View cell(String sourceId) {
        // A linear search over the layout's children. It returns null when no cell has that
        // source, which the removal checks rely on.
        for (int i = 0; i < layout.getChildCount(); i++) {
            CellViewOperator cell = cellOf(layout.getChildAt(i));
            if (sourceId.equals(cell.getSourceId())) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    private static CellViewOperator cellOf(View view) {
        // Every child of the layout is expected to be a cell; any other view would throw here.
        return (CellViewOperator) view;
    }

    /** Where the cell shows on the screen after its scale and move: "left,top widthxheight". */
    private String shown(String sourceId) {
        View v = cell(sourceId);
        float w = v.getWidth() * v.getScaleX();
        float h = v.getHeight() * v.getScaleY();
        // Views scale about their centre by default. For a 1200x600 view at scale 0.5: w = 600,
        // left = (1200-600)/2 = 300, h = 300 and top = 150.
        float left = v.getLeft() + v.getTranslationX() + (v.getWidth() - w) / 2;
        float top = v.getTop() + v.getTranslationY() + (v.getHeight() - h) / 2;
        return Math.round(left) + "," + Math.round(top) + " " + Math.round(w) + "x" + Math.round(h);
    }

    private static void await(BooleanSupplier condition) {
        assertTrue(AppHost.await(condition, WAIT));
    }

    private static StandardCameraHandler handler() {
        // The handler is read from the controller at each call, since it becomes null on release
        // and is replaced after a switch or an unmute.
        return (StandardCameraHandler) CameraController.instance.handler;
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // The camera info is registered under the given ID with ShadowCamera, which the app's
        // camera lookups then see.
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A 400x300 canvas that notes the text it writes, with its paint's style, and where bitmaps go. */
    private static final class Sketch extends Canvas {
        final List<String> drawn = new ArrayList<>();

        @Override
        public boolean getClipBounds(Rect bounds) {
            // Every cell sees a 400x300 clip, which is where the expected bitmap target comes
            // from.
            bounds.set(0, 0, 400, 300);
            return true;
        }

        @Override
        public boolean clipRect(Rect rect) {
            return true;
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Each text entry includes the paint's style, for example "Ann FILL".
            drawn.add(text + " " + paint.getStyle());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            // The target rectangle is written in Rect's short form, such as "[0,0][400,300]".
            drawn.add(dst.toShortString());
        }
    }

    /** What the native engine is given: each camera frame, as "source WxH bytes turned rotation frame length". */
    @Implements(NativeDataSourceManager.class)
    public static class Frames extends ShadowNativeDataSourceManager {
        /**
         * A copy-on-write list, because the camera thread adds frames while the test thread reads
         * the list.
         */
        static final List<String> sent = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean putVideoData(String sourceId, byte[] frame, int length, int width, int height,
                                              int rotation, int frameLength) {
            // The entry records length and frame length separately, so each can be checked on its
            // own.
            sent.add(sourceId + " " + width + "x" + height + " " + length + " turned " + rotation + " frame " + frameLength);
            return true;
        }
    }

    /** What the native renderer is asked to draw, as "source WxH". */
    @Implements(NativeOpenGLES2Renderer.class)
    public static class Draws extends ShadowNativeOpenGLES2Renderer {
        /**
         * Written from the GL render thread and read from the test thread, hence the copy-on-write
         * list.
         */
        static final List<String> drawn = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean draw(String sourceId, int width, int height) {
            drawn.add(sourceId + " " + width + "x" + height);
            return true;
        }
    }

    /** A camera that another app holds (open fails) or whose preview can not start. */
    @Implements(Camera.class)
    public static class Failing extends ShadowCamera {
        /**
         * The flags are volatile because the camera handler reads them on its own thread.
         */
        static volatile boolean open;
        static volatile boolean preview;
        static volatile Camera lastOpened;

        @Implementation
        protected static Camera open(int id) {
            if (open) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // The camera is kept so that a test can check that a failed preview released it.
            lastOpened = ShadowCamera.open(id);
            return lastOpened;
        }

        @Implementation
        protected void setPreviewDisplay(SurfaceHolder holder) {
            if (preview) {
                throw new IllegalStateException("surface gone");
            }
            super.setPreviewDisplay(holder);
        }

        /**
         * lastOpened is not reset; each test that checks it sets it again through open.
         */
        static void reset() {
            open = false;
            preview = false;
        }
    }
}
