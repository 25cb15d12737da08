/*
 * Carries only an integer error code.
 */
package com.garlavia.mrsmart.bean;

public class ApiError {
	public int error;
}
