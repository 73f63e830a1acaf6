/*
 * Rule exposed as primaryMatcherName that matches the device model against five exact names.
 * Because DeviceMatcher ignores case, the lowercase gt-p5100 still matches GT-P5100. It uses no
 * substrings.
 */
package device;

import android.os.Build;

public class SamsungAsusLenovoModelRule implements DeviceMatcher.DeviceRule {
	@Override
	public String[] getExactValues() {
		return new String[] {
			"SHV-E140S",
			"gt-p5100",
			"ASUS TRANSFORMER PAD TF300T",
			"SC-01D",
			"Lenovo A850",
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
