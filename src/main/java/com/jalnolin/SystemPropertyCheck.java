package com.jalnolin;

/**
 * One system property the emulator check looks at: its key, and the value it must contain, or
 * null when the property only has to be present.
 */
public class SystemPropertyCheck {
	/**
	 * Public fields that the emulator check reads directly.
	 */
	public String key;
	public String value;

	public SystemPropertyCheck(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
