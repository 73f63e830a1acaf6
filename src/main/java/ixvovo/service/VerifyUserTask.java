/*
 * Timer task that polls sdk.rpmService on each run and logs while it is null. The first run that
 * finds it set cancels the task and asks ServiceMessenger to verify the user.
 */
package ixvovo.service;

import android.util.Log;

import com.poly.polyrtcsdk.PolyIXVOVO;

import java.util.TimerTask;

import call.service.ServiceMessenger;

/**
 * Waits for rpmService, then verifies sdk.iUserName once and stops itself.
 */
public class VerifyUserTask
      extends TimerTask {
   public final PolyIXVOVO sdk;

   public VerifyUserTask(PolyIXVOVO svc) {
      this.sdk = svc;
   }

   @Override
   public void run() {
      Log.d(sdk.TAG, "verifyUser: timer : wating for init: rpmService = " + sdk.rpmService);
      if (sdk.rpmService != null) {
         // Cancelling first stops later ticks from repeating the verification request.
         cancel();
         ServiceMessenger.getInstance().verifyUser(sdk.mContext, sdk.rpmService, sdk.iUserName);
      }
   }
}
