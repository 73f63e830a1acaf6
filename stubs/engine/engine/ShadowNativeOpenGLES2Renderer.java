/*
 * Stand-in for the native SDK engine's GL renderer: a Robolectric shadow for
 * rpm.sdk.media.NativeOpenGLES2Renderer. Being shadowed, the class is instrumented, so its
 * System.loadLibrary calls do nothing; init and the draw calls report success and draw nothing,
 * since no GL context runs under the host.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import rpm.sdk.media.NativeOpenGLES2Renderer;

@Implements(NativeOpenGLES2Renderer.class)
public class ShadowNativeOpenGLES2Renderer {
    @Implementation
    protected boolean init() {
        return true;
    }

    @Implementation
    protected boolean draw(String sourceId, int width, int height) {
        return true;
    }

    @Implementation
    protected boolean drawData(byte[] frame, int width, int height, int mode, int format) {
        return true;
    }

    @Implementation
    protected boolean drawDataDirect(ByteBuffer frame, int width, int height, int mode, int format) {
        return true;
    }
}
