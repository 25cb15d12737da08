// Stand-in for Simple Facebook (not served): profile callbacks.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener extends OnActionListener {
	void onComplete(Profile profile);
}
