/*
 * Bridges the native SDK and Java. Requests go out through send to the native java2sdk, and the
 * native side calls sdk2java, which forwards each action to the observer given at construction.
 * The static block loads the native libraries in the listed order when the class is initialised,
 * before any instance exists. An exception from the observer is caught and logged, and the native
 * side then receives null.
 */
package app.sdk.jni;

import android.os.Build;
import android.util.Log;

import rpm.sdk.ISdkJniWrap;

public class SdkJniWrapImpl extends ISdkJniWrap {
    static {
        System.loadLibrary("xml2");
        System.loadLibrary("security");
        System.loadLibrary("svcd_neon_631");
        System.loadLibrary("svce_neon_631");
        System.loadLibrary("h263enc_neon");
        System.loadLibrary("h263dec_neon");
        System.loadLibrary("crypto");
        System.loadLibrary("ssl");
        System.loadLibrary("sdk");
    }
    /**
     * Set in the constructor; when null, each incoming message is logged as an error and answered
     * with null.
     */
    public SdkMessageObserver observer;

    public SdkJniWrapImpl(SdkMessageObserver obs) {
        this.observer = obs;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String sdk2java(String action, String data) {
        // Logging is skipped for the two frequent notifications and for any payload mentioning
        // eap_802_1x.
        if (!(action.equals("onTempertureCheckNotify") || action.equals("onLogUploadServerNotify") || (data != null && data.contains("eap_802_1x")))) {
            Log.d("SdkJniWrapImpl", String.format("on sdk message fun=%s", action));
        }
        if (observer != null) {
            try {
                return observer.dispatch(action, data);
            } catch (Throwable e) {
                Log.e("SdkJniWrapImpl", "on sdk message crashed", e);
            }
        }
        else
        {
            Log.e("SdkJniWrapImpl", "observer is null");
        }
        return null;
    }

    @Override
    public String send(String action, String data) {
        // Unlike sdk2java, a null payload also skips the log line here.
        if (data != null && !data.contains("eap_802_1x")) {
            Log.d("SdkJniWrapImpl", String.format("send sdk message fun=%s", action));
        }
        return java2sdk(action, data);
    }

    @Override
    public String startSdk(String initConfig) {
        return start(initConfig);
    }

    @Override
    public String stopSdk(String userData) {
        return stop(userData);
    }
}
