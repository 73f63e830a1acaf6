/*
 * Accepts camera preview frames and ignores them, since its handler body is empty.
 */
package camera;

import android.hardware.Camera;

public class CameraCallback implements Camera.PreviewCallback {

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}

}
