/*
 * Timer task that, once sdk.rpmService is set, sends the user name with the current and new
 * passwords to the service. It then cancels itself so the change is requested only once.
 */
package ixvovo.service;

import android.util.Log;

import com.poly.polyrtcsdk.PolyIXVOVO;

import java.util.TimerTask;

import call.service.ServiceMessenger;

/**
 * Waits for rpmService, then sends the current and new password once and stops itself.
 */
public class SetPasswordTask
      extends TimerTask {
   public final PolyIXVOVO sdk;

   public SetPasswordTask(PolyIXVOVO svc) {
      this.sdk = svc;
   }

   @Override
   public void run() {
      Log.d(sdk.TAG, "setPassword: timer : wating for init: rpmService = " + sdk.rpmService);
      if (sdk.rpmService != null) {
         cancel();
         // All three values are read from sdk at the time of sending, so any values set after the
         // task was scheduled are the ones used.
         ServiceMessenger.getInstance()
               .changeUserPassword(sdk.mContext, sdk.rpmService, sdk.iUserName, sdk.iCurrentPassword,
                                   sdk.iNewPassword);
      }
   }
}
