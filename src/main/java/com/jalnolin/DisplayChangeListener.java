/*
 * Passes display events to the held RemoteAccessCheckService, which runs checkVirtualDisplay again
 * when a display is added or changes. Removals start no check.
 */
package com.jalnolin;

import android.hardware.display.DisplayManager;

import com.jalnolin.shield.RemoteAccessCheckService;

/**
 * Checks the displays again whenever one is added or changes.
 */
public class DisplayChangeListener implements DisplayManager.DisplayListener {
	private final RemoteAccessCheckService service;

	public DisplayChangeListener(RemoteAccessCheckService service) {
		this.service = service;
	}

	@Override
	public void onDisplayAdded(int displayId) {
		service.checkVirtualDisplay();
	}

	@Override
	public void onDisplayChanged(int displayId) {
		service.checkVirtualDisplay();
	}

	@Override
	public void onDisplayRemoved(int displayId) {
	}
}
