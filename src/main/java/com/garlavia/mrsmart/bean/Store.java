/*
 * Store record: an id plus name, contact, location, hours and web strings.
 */
package com.garlavia.mrsmart.bean;

public class Store {
	public int id;
	public String name, address, email, lat, lng, business_hours, fax_number,
			phone_number, profile_pic, homepage;

}
