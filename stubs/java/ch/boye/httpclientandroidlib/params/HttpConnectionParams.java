// Replacement for httpclientandroidlib (not served): timeout setters.
package ch.boye.httpclientandroidlib.params;

public final class HttpConnectionParams {

	private HttpConnectionParams() {
	}

	/**
	 * Null params throws NullPointerException here; the library throws IllegalArgumentException.
	 */
	public static void setConnectionTimeout(HttpParams params, int timeout) {
		params.connectionTimeout = timeout;
	}

	public static int getConnectionTimeout(HttpParams params) {
		return params.connectionTimeout;
	}

	public static void setSoTimeout(HttpParams params, int timeout) {
		params.soTimeout = timeout;
	}

	public static int getSoTimeout(HttpParams params) {
		return params.soTimeout;
	}
}
