// Stand-in for Simple Facebook (not served): the permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
	USER_PHOTOS, EMAIL;

	public enum Type {
		READ, PUBLISH
	}
}
