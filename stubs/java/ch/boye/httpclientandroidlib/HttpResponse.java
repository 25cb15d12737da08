// Replacement for httpclientandroidlib (not served): status and body of an HttpURLConnection answer.
package ch.boye.httpclientandroidlib;

public class HttpResponse {
	private final StatusLine mStatusLine;
	private final HttpEntity mEntity;

	public HttpResponse(StatusLine statusLine, HttpEntity entity) {
		mStatusLine = statusLine;
		mEntity = entity;
	}

	public StatusLine getStatusLine() {
		return mStatusLine;
	}

	public HttpEntity getEntity() {
		return mEntity;
	}
}
