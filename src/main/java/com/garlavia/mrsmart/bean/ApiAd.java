/*
 * Wraps a list of Ad entries under the adlist field.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class ApiAd {
	public ArrayList<Ad> adlist;
}
