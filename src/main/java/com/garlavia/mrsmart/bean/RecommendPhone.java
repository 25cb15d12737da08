/*
 * Holds only a phone name string.
 */
package com.garlavia.mrsmart.bean;

public class RecommendPhone {
	public String phoneName;
}
