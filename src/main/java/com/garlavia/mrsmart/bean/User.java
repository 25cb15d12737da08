/*
 * Account record with profile strings, fb_ fields, a device token, an id and a push value.
 */
package com.garlavia.mrsmart.bean;

public class User {
	public String email, name, profile_pic, fb_id, profile_pic_large,
			fb_accesstoken, android_devicetoken, reg_timestamp;
	public int id, push;
}
