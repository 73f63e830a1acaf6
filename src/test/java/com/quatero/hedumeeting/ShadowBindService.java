package com.quatero.hedumeeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import settings.DeviceSettingsService;

/**
 * The Android system's part of bindService with BIND_AUTO_CREATE, which Robolectric leaves out:
 * creates the service that the intent resolves to and hands its onBind binder to the connection.
 * Besides the app's own (its manifest), the device has its settings service installed before the
 * app binds anything: the stand-in DeviceSettingsService, package device.settings. Listed in
 * robolectric.properties (shadows=).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowBindService extends ShadowContextImpl {
    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Context app = RuntimeEnvironment.getApplication();
        if (app.getPackageManager().resolveService(new Intent(DeviceSettingsService.ACTION), 0) == null) {
            ComponentName settings = new ComponentName("device.settings", DeviceSettingsService.class.getName());
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(settings);
            shadowOf(app.getPackageManager()).addIntentFilterForService(settings,
                    new IntentFilter(DeviceSettingsService.ACTION));
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if ((flags & Context.BIND_AUTO_CREATE) != 0 && info != null) {
            try {
                Class<? extends Service> type =
                        Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                Service service = Robolectric.buildService(type, intent).create().get();
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        intent, new ComponentName(app, type), service.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return super.bindService(intent, connection, flags);
    }
}
