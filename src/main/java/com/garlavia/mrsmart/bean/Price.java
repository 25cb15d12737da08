/*
 * One integer price paired with a date string.
 */
package com.garlavia.mrsmart.bean;

public class Price {
	public String date;
	public int price;
}
