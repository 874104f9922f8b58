package com.alvilix.odoconuser.common;

/**
 * Callback for a boolean status change; implementers must override stautsChanged as spelled.
 */
public interface OnStatusChange {

	public void stautsChanged(boolean status);

}
