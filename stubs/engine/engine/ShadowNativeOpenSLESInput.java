/*
 * Stand-in for the native SDK engine's OpenSL ES capture: a Robolectric shadow for
 * rpm.sdk.media.NativeOpenSLESInput that accepts start, stop and mute. There is no sound device
 * under the host, so nothing is recorded.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import rpm.sdk.media.NativeOpenSLESInput;

@Implements(NativeOpenSLESInput.class)
public class ShadowNativeOpenSLESInput {
    @Implementation
    protected boolean start(String sourceId) {
        return true;
    }

    @Implementation
    protected boolean stop() {
        return true;
    }

    @Implementation
    protected boolean setMute(boolean mute) {
        return true;
    }
}
