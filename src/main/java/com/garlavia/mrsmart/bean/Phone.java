/*
 * Phone entry with a name, two picture strings, an id, a Tag list and a search count.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class Phone {
	public String name, profile_pic, detail_pic;
	public int id;
	public ArrayList<Tag> taglist;
	public int search_count;

}
