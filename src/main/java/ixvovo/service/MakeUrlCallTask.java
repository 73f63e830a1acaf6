/*
 * Timer task that places a URL call through ServiceMessenger on the first run that finds
 * sdk.rpmService set. Later runs are cancelled.
 */
package ixvovo.service;

import android.util.Log;

import com.poly.polyrtcsdk.PolyIXVOVO;

import java.util.TimerTask;

import call.service.ServiceMessenger;

/**
 * Polls on each timer tick until rpmService exists, then stops itself and places the call.
 */
public class MakeUrlCallTask
      extends TimerTask {
   public final PolyIXVOVO sdk;

   /**
    * url, displayName and rate are fixed at construction. appStatus and the service are read from
    * sdk only when the call is made.
    */
   public final String url;
   public final String displayName;
   public final int rate;

   public MakeUrlCallTask(PolyIXVOVO svc, String url, String displayName, int rate) {
      this.sdk = svc;
      this.url = url;
      this.displayName = displayName;
      this.rate = rate;
   }

   @Override
   public void run() {
      Log.d(sdk.TAG, "makeUrlCall: timer : waiting for init: rpmService = " + sdk.rpmService);
      if (sdk.rpmService != null) {
         cancel();
         // rate is passed for two arguments, and the fourth argument is always 0.
         ServiceMessenger.getInstance()
               .makeUrlCall(sdk.mContext, url, displayName, 0, sdk.appStatus, sdk.rpmService, rate, rate);
      }
   }
}
