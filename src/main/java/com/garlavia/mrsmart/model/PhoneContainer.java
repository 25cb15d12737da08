/*
 * Lazily created singleton holding one shared phone list and one selected Phone. addPhoneList
 * replaces the list's contents instead of appending. getPhoneList returns the live list itself, so
 * any change a caller makes is seen by every other caller.
 */
package com.garlavia.mrsmart.model;

import com.garlavia.mrsmart.bean.Phone;

import java.util.ArrayList;

public class PhoneContainer {
	
	private static PhoneContainer instance = null;
	private static ArrayList<Phone> mPhoneList;
	private static Phone selectedPhone;

	private PhoneContainer() {
	}  

	public static PhoneContainer getInstance() {
		if (instance == null) {
			instance = new PhoneContainer();
			mPhoneList = new ArrayList<Phone>();
		}
		return instance;
	}

	public void addPhoneList(ArrayList<Phone> phoneList) {
		mPhoneList.clear();
		mPhoneList.addAll(phoneList);
	}
	
	public ArrayList<Phone> getPhoneList() {
		return mPhoneList;
	}
	
	public void setSelectedPhone(Phone p) {
		this.selectedPhone = p;
	}
	
	public Phone getSelectedPhone() {
		return this.selectedPhone;
	}
}
