/*
 * Menu entry holding text, an image URL or resource id, and category and item ids.
 */
package com.garlavia.mrsmart.bean;

public class MrSmartMenuItem {
	public String text, imgUrl;
	public int categoryId, itemId, category, imgResId;

}
