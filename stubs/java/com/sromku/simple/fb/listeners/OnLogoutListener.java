// Stand-in for Simple Facebook (not served): logout callbacks.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener extends OnActionListener {
	void onLogout();
}
