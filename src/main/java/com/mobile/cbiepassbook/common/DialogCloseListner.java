package com.mobile.cbiepassbook.common;

/**
 * Callback used to trigger a server call when a dialog closes
 */
public interface DialogCloseListner {
	/**
	 * Call and Data are passed through as given. Their meaning is left to the implementer.
	 */
	public void makeServerCall(String Call, String Data);
}
