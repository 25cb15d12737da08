/*
 * Holds two Rank lists, one for today and one for yesterday.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class ApiRank {
	public ArrayList<Rank> today_searchrank,yesterday_searchrank;
}
