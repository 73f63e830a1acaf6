/*
 * Rule exposed as manufacturerMatcherName that compares the device manufacturer against three
 * names, ignoring case, so rockchip also matches Rockchip.
 */
package device;

import android.os.Build;

public class TpLinkHtcRockchipRule implements DeviceMatcher.DeviceRule {

	@Override
	public String[] getExactValues() {
		return new String[] {
			"TP-LINK",
			"HTC",
			"rockchip"
		};
	}

	@Override
	public String[] getSubstrings() {
		return null;
	}

	@Override
	public String getDeviceValue() {
		return Build.MANUFACTURER;
	}
	
}
