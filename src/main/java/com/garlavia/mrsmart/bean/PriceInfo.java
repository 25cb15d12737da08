/*
 * Price list for one operator_id and type, plus an error code.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class PriceInfo {
	public int operator_id, type;
	public ArrayList<Price> pricelist;
	public int error;
}
