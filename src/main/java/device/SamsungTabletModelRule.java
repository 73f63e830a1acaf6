/*
 * Rule that matches the model names GT-P5100 and GT-P3110 exactly, ignoring case, with no
 * substring stage in DeviceMatcher.
 */
package device;

import android.os.Build;

public class SamsungTabletModelRule implements DeviceMatcher.DeviceRule {

	@Override
	public String[] getExactValues() {
		return new String[] {
			"GT-P5100",
			"GT-P3110",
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
