/*
 * Search rank entry holding a phone id, a count, an index and a name.
 */
package com.garlavia.mrsmart.bean;

public class Rank {
	public int searched_phone_id, count, index;
	public String name;
}
