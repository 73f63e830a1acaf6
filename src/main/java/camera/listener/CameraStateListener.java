/*
 * Callback interface for a camera opening and for state changes that carry an error code.
 */
package camera.listener;

public interface CameraStateListener {
    void onCameraOpened(int state);
    void onErrorStateChanged(int state, int errorCode);
}
