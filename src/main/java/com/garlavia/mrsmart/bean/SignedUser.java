/*
 * User record with an access key, whose toString prints only that key.
 */
package com.garlavia.mrsmart.bean;

public class SignedUser {
	public int id, error;
	public String accesskey, name, profile_pic;
	
	@Override
	public String toString() {
		return "user accesskey:" + accesskey;
	}
}
