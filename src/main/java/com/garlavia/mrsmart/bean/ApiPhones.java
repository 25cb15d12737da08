/*
 * Pairs a list of Phone entries with an error code.
 */
package com.garlavia.mrsmart.bean;

import java.util.ArrayList;

public class ApiPhones {
	public ArrayList<Phone> phonelist;
	public int error;
}
