/*
 * Groups a Sales list with a phone_id and anchor, name and picture strings.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class RecommendedSale {
	public ArrayList<Sales> salelist;
	public String anchor,name, profile_pic;
	public int phone_id;
}
