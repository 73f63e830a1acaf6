/*
 * A string-keyed map of settings values of any type, whose typed getters return a fallback when a
 * key is absent or holds another type.
 */
package rpm.thunder.config;

import java.util.HashMap;

public class SdkSettings extends HashMap<String, Object>{
	public static final long serialVersionUID = 7436290718342884769L;

	public static final String SELF_VIDEO_MUTED = "muteVideo";
	public static final String SELF_AUDIO_MUTED = "muteAudio";
	public static final String SVC_PASSCODE_INPUT = "svc_passcode_input";
	
	public static final String CALL_RATE = "call_rate";
	public static final int DEFAULT_CALL_RATE = 512;
	
	public static final String AUTO_ANSWER = "auto_answer";
	public static final String AUTO_ANSWER_MUTE_AUDIO = "auto_answer_mute_audio";

	public static final String ENABLE_HARDWARE = "enable_hardware";
	
	public int getCallRate() {
		Object obj = this.get(CALL_RATE);
		// A Double is truncated toward zero, so 384.9 yields 384; a Long or other number type
		// falls through to 512.
		if(obj instanceof Double) return (int)(double)(Double)obj;
		return obj instanceof Integer ? (int) obj : DEFAULT_CALL_RATE;
	}
	
	public String getString(String key, String value) {
		Object obj = this.get(key);
		return obj instanceof String ? (String)obj : value;
	}
	
	public boolean getBoolean(String key, boolean value) {
		Object obj = this.get(key);
		// A non-Boolean value such as the string "true" yields the default.
		return obj instanceof Boolean ? (Boolean) obj : value;
	}
}
