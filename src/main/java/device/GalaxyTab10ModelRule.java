/*
 * Rule that matches the device model GT-P5100 exactly, ignoring case. It gives no substrings, so
 * only that comparison applies.
 */
package device;

import android.os.Build;

public class GalaxyTab10ModelRule implements DeviceMatcher.DeviceRule {

	@Override
	public String[] getExactValues() {
		return new String[] {
			"GT-P5100",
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
