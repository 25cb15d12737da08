/*
 * Pairs a list of PriceInfo entries with an error code.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class ApiPriceInfoList {
	public ArrayList<PriceInfo> priceinfo_list;
	public int error;
}
