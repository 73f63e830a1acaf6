/*
 * On each run it logs and checks sdk.rpmService. Nothing is sent until the service connection has
 * set that field.
 */
package ixvovo.service;

import android.util.Log;

import com.poly.polyrtcsdk.PolyIXVOVO;

import java.util.TimerTask;

import call.service.ServiceMessenger;

/**
 * Waits for rpmService, then sends requestLoginStatus once and stops itself.
 */
public class LoginStatusTask
      extends TimerTask {
   public final PolyIXVOVO sdk;

   public LoginStatusTask(PolyIXVOVO svc) {
      this.sdk = svc;
   }

   @Override
   public void run() {
      Log.d(sdk.TAG, "getLoginStatus: timer : wating for init: rpmService = " + sdk.rpmService);
      if (sdk.rpmService != null) {
         // Cancelling before the request means no later tick sends it again, and the current run
         // still finishes.
         cancel();
         ServiceMessenger.getInstance().requestLoginStatus(sdk.mContext, sdk.rpmService);
      }
   }
}
