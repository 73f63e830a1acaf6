/*
 * Timer task that logs in with the user name and password held on sdk once sdk.rpmService is set,
 * then stops running.
 */
package ixvovo.service;

import android.util.Log;

import com.poly.polyrtcsdk.PolyIXVOVO;

import java.util.TimerTask;

import call.service.ServiceMessenger;

public class LoginTask
      extends TimerTask {
   public final PolyIXVOVO sdk;

   public LoginTask(PolyIXVOVO svc) {
      this.sdk = svc;
   }

   @Override
   public void run() {
      Log.d(sdk.TAG, "login: timer : wating for init: rpmService = " + sdk.rpmService);
      if (sdk.rpmService != null) {
         cancel();
         // The credentials are read from sdk at the time of sending, not when the task was
         // created.
         ServiceMessenger.getInstance().login(sdk.mContext, sdk.rpmService, sdk.iUserName, sdk.iPassword);
      }
   }
}
