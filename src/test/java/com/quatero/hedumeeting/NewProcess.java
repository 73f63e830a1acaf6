package com.quatero.hedumeeting;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.ui.config.CustomSettings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import app.ntp.NtpService;
import app.settings.SvcSettings;
import engine.ShadowSdkJniWrap;
import keystore.AndroidKeyStoreStandIn;

/**
 * Each test's app starts as a new process does on Android: before Robolectric creates it, this
 * lets go of what the last test's app held once per process (its settings holders, the SDK
 * instance with its phone-state receiver and the NtpService bound to its settings service) and
 * stops the engine stand-in with its passcodes, which the tests' shared JVM would otherwise keep.
 * Like the device's processes, it has the Android key store: an empty stand-in of it.
 * Listed in META-INF/services.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field settings = CustomSettings.class.getDeclaredField("customSettings");
            settings.setAccessible(true);
            settings.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SvcSettings.instance = null;
        PolyIXVOVO.instance = null;
        PolyIXVOVO.mPhoneReceiver = null;
        NtpService.instance = null;
        ShadowSdkJniWrap.reset();
        AndroidKeyStoreStandIn.install();
    }
}
