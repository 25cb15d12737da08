/*
 * Wraps a single tag string.
 */
package com.garlavia.mrsmart.bean;

public class Tag {
	public String tag;
}
