/*
 * Decides whether the running device satisfies a rule named by its class. The rule is created by
 * reflection, and its device value is compared first against its exact values and then against its
 * substrings. The three public constants hold ready-made class names to pass in.
 */
package device;

public class DeviceMatcher {

	public static final String primaryMatcherName = SamsungAsusLenovoModelRule.class.getName();
	public static final String tabletMatcherName = TabletModelRule.class.getName();
	public static final String manufacturerMatcherName = TpLinkHtcRockchipRule.class.getName();

	static {
		SamsungTabletModelRule.class.getName();
		Sc01dModelRule.class.getName();
		GalaxyTab10ModelRule.class.getName();
		HtcVleModelRule.class.getName();
		ManufacturerSamsungHtcRule.class.getName();
		LgMiSamsungModelRule.class.getName();
		KindleFireModelRule.class.getName();
	}
	
	/**
	 * Class-not-found, instantiation and illegal-access failures are printed and return false, so
	 * the rule class needs an accessible no-argument constructor.
	 */
	public static boolean matchesDevice(String ruleClassName) {
		DeviceRule rule = null;
		try {
			
			rule =(DeviceRule) Class.forName(ruleClassName).newInstance();
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (rule == null) {
			return false;
		}
		String deviceValue = rule.getDeviceValue();
		String[] exactValues = rule.getExactValues();
		// Exact values are compared ignoring case, so an entry gt-p5100 matches a model reported
		// as GT-P5100.
		if ((exactValues != null) && (exactValues.length > 0)) {
			for (String exactValue : exactValues) {
				if (deviceValue.equalsIgnoreCase(exactValue)) {
					return true;
				}
			}
		}
		String[] substrings = rule.getSubstrings();
		// Both sides are lowercased, so substring matching also ignores case. A null or empty
		// array skips this stage and the method returns false.
		if ((substrings != null) && (substrings.length > 0)) {
			for (String substring : substrings) {
				if (deviceValue.toLowerCase().contains(substring.toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static interface DeviceRule {
		String[] getExactValues();
		String[] getSubstrings();
		String getDeviceValue();
	}
}
