/*
 * Contract for telling a fragment, with an int code, that it became visible.
 */
package com.mobile.cbiepassbook.common;

public abstract interface FragmentInterface {
	public abstract void fragmentBecameVisible(int code);
}
