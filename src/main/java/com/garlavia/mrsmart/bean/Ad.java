/*
 * Holds one advertisement entry: ids, a type, a link and a picture link.
 */
package com.garlavia.mrsmart.bean;

public class Ad {
	public int id, type, related_id;
	public String url, picture_url;

}
