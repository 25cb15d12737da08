/*
 * Holds a Sales list, an error code, a moresale flag and an sqlstr string.
 */
package com.garlavia.mrsmart.bean;

import java.util.List;

public class ApiSales {
	public List<Sales> salelist;
	public int error;
	public boolean moresale;
	public String sqlstr;
}
