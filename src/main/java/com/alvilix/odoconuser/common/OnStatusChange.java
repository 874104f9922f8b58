package com.alvilix.odoconuser.common;

/**
 * Callback for a boolean status change.
 */
public interface OnStatusChange {

	public void statusChanged(boolean status);

}
