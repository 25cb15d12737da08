/*
 * Groups a SalesDetail, its ColorInfo list, OnlineRegFormFlags, an error code and a func string.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class ApiSalesDetail {
	public SalesDetail saleinfo;
	public ArrayList<ColorInfo> color_info;
	public OnlineRegFormFlags regiform_info;
	public int error;
	public String func;
}
