/*
 * Holds an id and an error code as two plain integers.
 */
package com.garlavia.mrsmart.bean;

public class ApiRegCondition {
	public int id;
	public int error;
}
