/*
 * Links the PolyIXVOVO instance to the bound service. On connect it sets sdk.rpmService, which the
 * ixvovo.service timer tasks poll. It then registers the callback messenger, ensures a stored
 * device UUID, starts log collection and initialises the call manager. On disconnect it
 * unregisters and clears rpmService, so the tasks wait again.
 */
package ixvovo.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.poly.polyrtcsdk.PolyIXVOVO;

import app.util.MessengerWrapper;
import call.service.ServiceMessenger;
import app.settings.SvcSettings;

public class RpmServiceConnection
      implements ServiceConnection {
   public final PolyIXVOVO sdk;

   public RpmServiceConnection(PolyIXVOVO svc) {
      sdk = svc;
   }

   @Override
   public void onServiceConnected(ComponentName className, IBinder service) {
      Log.i(sdk.TAG, "onServiceConnected");

      // Once this field is non-null, pending timer tasks on their next tick go ahead with their
      // requests.
      sdk.rpmService = new MessengerWrapper(service);
      sdk.rpmService.sendRegister(sdk.callbackMessenger);

      // The config's host field holds the device UUID sent to the service.
      sdk.svcConfig = SvcSettings.getInstance(sdk.mContext).getConfig();
      String deviceUUID = sdk.svcConfig.host;
      // An empty value means no UUID has been saved yet. A new one is generated and written back
      // to the settings, so later connections reuse the same UUID.
      if (deviceUUID.isEmpty()) {
         deviceUUID = sdk.generateUuid();
         sdk.svcConfig.host = deviceUUID;
         SvcSettings.getInstance(sdk.mContext).setConfig(sdk.svcConfig);
         Log.i(sdk.TAG, "onServiceConnected: generateUuid() deviceUUID = " + deviceUUID);
      }
      Log.i(sdk.TAG, "onServiceConnected: deviceUUID = " + deviceUUID);
      sdk.rpmService.setDevicesUuid(deviceUUID);

      ServiceMessenger.getInstance().collectLogs(sdk.mContext, sdk.rpmService);

      // Called last, after registration, the UUID and log collection have been set up.
      sdk.initCallManager();
   }

   @Override
   public void onServiceDisconnected(ComponentName className) {
      // The null check makes a repeated disconnect do nothing.
      if (sdk.rpmService != null) {
         sdk.rpmService.sendUnregister(sdk.callbackMessenger);
         sdk.rpmService = null;
      }
   }
}
