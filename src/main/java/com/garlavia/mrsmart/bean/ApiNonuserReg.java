/*
 * Holds an error code, an id and an access key string.
 */
package com.garlavia.mrsmart.bean;

public class ApiNonuserReg {
	public int error,id;
	public String accesskey;
}
