// Replacement for httpclientandroidlib (not served): a POST request (URL, headers, body).
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpPost {
	private final String mUri;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private HttpEntity mEntity;

	public HttpPost(String uri) {
		mUri = uri;
	}

	public String getUri() {
		return mUri;
	}

	public void setHeader(String name, String value) {
		// Names match case-sensitively here; Apache's setHeader replaces headers regardless of
		// case.
		mHeaders.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public void setEntity(HttpEntity entity) {
		mEntity = entity;
	}

	public HttpEntity getEntity() {
		return mEntity;
	}
}
