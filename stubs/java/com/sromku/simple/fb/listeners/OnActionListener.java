// Stand-in for Simple Facebook (not served): callbacks shared by every request.
package com.sromku.simple.fb.listeners;

public interface OnActionListener {
	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
