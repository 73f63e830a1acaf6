/*
 * Rule that matches the device model SC-01D exactly, ignoring case. It gives no substrings, so
 * only that comparison applies.
 */
package device;

import android.os.Build;

public class Sc01dModelRule implements DeviceMatcher.DeviceRule {

	@Override
	public String[] getExactValues() {
		return new String[] {
			"SC-01D"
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
