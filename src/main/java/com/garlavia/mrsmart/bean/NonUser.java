/*
 * Record with an id, a push value, a device token and a registration timestamp.
 */
package com.garlavia.mrsmart.bean;

public class NonUser {
	public String android_devicetoken, reg_timestamp;
	public int id, push;

}
