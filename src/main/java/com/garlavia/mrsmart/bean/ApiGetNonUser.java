/*
 * Pairs an error code with one NonUser record.
 */
package com.garlavia.mrsmart.bean;

public class ApiGetNonUser {
	public int error;
	public NonUser nonuser_info;
}
