/*
 * Rank entry whose fields start with fixed sample values until they are overwritten.
 */
package com.garlavia.mrsmart.bean;

public class PhoneRank {
	public String phoneName = "IPhone5";
	public int rank = 1;
	public boolean rankup = true;
}
