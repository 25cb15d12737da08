/*
 * Declares a single no-argument callback, onConditionEmpty, for implementers.
 */
package com.garlavia.mrsmart.model;

public interface ConditionListener {
	public void onConditionEmpty();
}
