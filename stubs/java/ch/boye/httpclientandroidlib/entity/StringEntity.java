// Replacement for httpclientandroidlib (not served): a text body in the given charset.
package ch.boye.httpclientandroidlib.entity;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.UnsupportedEncodingException;

public class StringEntity extends HttpEntity {

	public StringEntity(String string, String charset) throws UnsupportedEncodingException {
		// Sets no text/plain content type, unlike Apache's StringEntity.
		super(string.getBytes(charset));
	}
}
