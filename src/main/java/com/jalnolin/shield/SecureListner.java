package com.jalnolin.shield;

/**
 * Told by DynamicCheck when every security module has passed, or a warning was accepted.
 */
public interface SecureListner {
	/**
	 * Only going on is reported; this interface carries no failure.
	 */
	void onSecureProceed();
}
