// Replacement for httpclientandroidlib (not served): the response status.
package ch.boye.httpclientandroidlib;

public class StatusLine {
	private final int mStatusCode;

	public StatusLine(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
