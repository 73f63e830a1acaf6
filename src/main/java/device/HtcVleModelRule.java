/*
 * Rule that matches the device model HTC VLE_U exactly, ignoring case. It gives no substrings, so
 * only that comparison applies.
 */
package device;

import android.os.Build;

public class HtcVleModelRule implements DeviceMatcher.DeviceRule {

	@Override
	public String[] getExactValues() {
		return new String[] {
			"HTC VLE_U",
		};
	}

	@Override
	public String[] getSubstrings() {
		return null;
	}

	
	@Override
	public String getDeviceValue() {
		return Build.MODEL;
	}
	
}
