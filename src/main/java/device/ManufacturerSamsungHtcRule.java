/*
 * Rule that compares the device manufacturer, not the model, against SAMSUNG or HTC, ignoring
 * case. It has no substring stage.
 */
package device;

import android.os.Build;

public class ManufacturerSamsungHtcRule implements DeviceMatcher.DeviceRule {

	@Override
	public String[] getExactValues() {
		return new String[] {
			"SAMSUNG",
			"HTC"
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
