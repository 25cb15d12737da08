/*
 * Pairs an error code with the User record in myinfo.
 */
package com.garlavia.mrsmart.bean;

public class ApiUser {
	public int error;
	public User myinfo;
}
