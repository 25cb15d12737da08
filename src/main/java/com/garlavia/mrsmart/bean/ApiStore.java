/*
 * Pairs an error code with one Store record.
 */
package com.garlavia.mrsmart.bean;

public class ApiStore {
	public int error;
	public Store storeinfo;
}
