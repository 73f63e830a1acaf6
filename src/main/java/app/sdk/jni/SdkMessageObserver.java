/*
 * Callback that receives each SDK action name with its data and returns the reply string for the
 * native side.
 */
package app.sdk.jni;

public interface SdkMessageObserver {
    String dispatch(String action, String data);
}
