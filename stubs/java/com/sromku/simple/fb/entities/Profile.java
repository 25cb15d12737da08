// Stand-in for Simple Facebook (not served): the signed-in account's profile.
package com.sromku.simple.fb.entities;

public class Profile {
	private final String mId;
	private final String mName;
	private final String mEmail;

	public Profile(String id, String name, String email) {
		mId = id;
		mName = name;
		mEmail = email;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getEmail() {
		return mEmail;
	}
}
