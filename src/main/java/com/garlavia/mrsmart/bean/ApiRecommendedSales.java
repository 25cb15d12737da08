/*
 * Holds RecommendedSale entries plus a boolean morephone flag.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class ApiRecommendedSales {
	public ArrayList<RecommendedSale> phonelist;
	public boolean morephone;
}
