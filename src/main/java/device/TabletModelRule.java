package device;

import android.os.Build;

/**
 * Rule exposed as tabletMatcherName that matches five model names exactly. Lowercase entries still
 * match uppercase models, because DeviceMatcher compares ignoring case.
 */
public class TabletModelRule implements DeviceMatcher.DeviceRule {

	@Override
	public String[] getExactValues() {
		return new String[] {
			"xoom",
			"gt-n8000",
			"shw-m480k",
			"ASUS TRANSFORMER PAD TF300T",
			"gt-p5100"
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
