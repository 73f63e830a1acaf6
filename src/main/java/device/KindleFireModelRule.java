/*
 * Rule that matches the device model KFTT exactly, ignoring case. It gives no substrings, so only
 * that comparison applies.
 */
package device;

import android.os.Build;

public class KindleFireModelRule implements DeviceMatcher.DeviceRule {

	@Override  
	public String[] getExactValues() {
		return new String[] {
			"KFTT"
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
