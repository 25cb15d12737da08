/*
 * Pairs an error code with a list of ApiCondition items.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class ApiConditionList {
	public int error;
	public ArrayList<ApiCondition> customized_orderlist;
}
