/*
 * Each run logs the current rpmService. Ticks before the service connection sets it do nothing
 * else.
 */
package ixvovo.service;

import android.util.Log;

import com.poly.polyrtcsdk.PolyIXVOVO;

import java.util.TimerTask;

import call.service.ServiceMessenger;

/**
 * Waits for rpmService, then logs in with sdk.iUserToken once and stops itself.
 */
public class LoginWithTokenTask
      extends TimerTask {
   public final PolyIXVOVO sdk;

   public LoginWithTokenTask(PolyIXVOVO svc) {
      this.sdk = svc;
   }

   @Override
   public void run() {
      Log.d(sdk.TAG, "loginWithToken: timer : wating for init: rpmService = " + sdk.rpmService);
      if (sdk.rpmService != null) {
         cancel();
         // The token is read from sdk.iUserToken when the service appears, so a token changed
         // after scheduling is the one sent.
         ServiceMessenger.getInstance().loginWithUserToken(sdk.mContext, sdk.rpmService, sdk.iUserToken);
      }
   }
}
