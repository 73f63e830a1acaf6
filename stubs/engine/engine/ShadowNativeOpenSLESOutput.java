/*
 * Stand-in for the native SDK engine's OpenSL ES playback: a Robolectric shadow for
 * rpm.sdk.media.NativeOpenSLESOutput that accepts start and stop. There is no sound device under
 * the host, so nothing is played.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import rpm.sdk.media.NativeOpenSLESOutput;

@Implements(NativeOpenSLESOutput.class)
public class ShadowNativeOpenSLESOutput {
    @Implementation
    protected boolean start(String sourceId) {
        return true;
    }

    @Implementation
    protected boolean stop() {
        return true;
    }
}
