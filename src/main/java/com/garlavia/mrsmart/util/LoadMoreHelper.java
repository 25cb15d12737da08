/*
 * Mutable paging state for loading more items; init restores all four starting values.
 */
package com.garlavia.mrsmart.util;

public class LoadMoreHelper {

	public int direction = 0;
	public String anchor = null;
	public boolean hasMore = true;
	public boolean isLoading = false;
	
	public void init() {
		direction = 0;
		anchor = null;
		hasMore = true;
		isLoading = false;
	}
}
