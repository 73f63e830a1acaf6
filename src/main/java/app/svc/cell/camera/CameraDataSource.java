/*
 * Forwards each camera preview frame to NativeDataSourceManager under this handler's device name,
 * along with the width and height held by CameraFrameHandler.
 */
package app.svc.cell.camera;

import android.util.Log;

import camera.preview.CameraFrameHandler;
import rpm.sdk.media.NativeDataSourceManager;

/**
 * This class is responsible for passing camera frames on to the
 * native data sources.
 */
public class CameraDataSource extends CameraFrameHandler {

    /**
     * Constructor.
     *
     * @param deviceName the device name.
     */
    public CameraDataSource(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void processFrame(byte[] array, int length, int rotation) {
        // Null frames are dropped.
        if (array == null) {
            return;
        }

        // Only a negative rotation takes this branch, and it is sent as 0. For example, -90 goes
        // out as 0, while 0 and 90 pass through unchanged.
        if (rotation <= 0 && rotation != 0) {
            Log.i("CameraNativeDataSource", "***postData rotation = 0");
            NativeDataSourceManager.putVideoData(this.deviceName, array,
                    array.length, this.width, this.height, 0, length);
        } else {
            Log.i("CameraNativeDataSource", "postData rotation = " + rotation);
            NativeDataSourceManager.putVideoData(this.deviceName, array,
                    array.length, this.width, this.height, rotation, length);
        }
    }
}
