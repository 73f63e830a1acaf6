/*
 * Rule that matches any of three device models exactly, ignoring case. It gives no substrings, so
 * DeviceMatcher checks only these names.
 */
package device;

import android.os.Build;

public class LgMiSamsungModelRule implements DeviceMatcher.DeviceRule {

	@Override  
	public String[] getExactValues() {
		return new String[] {
			"LG-F240L",
			"MI 2S",
			"GT-I9200"	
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
