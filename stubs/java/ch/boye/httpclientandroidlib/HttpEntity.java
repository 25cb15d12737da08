// Replacement for httpclientandroidlib (not served): a request or response body held in memory.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Apache's HttpEntity is an interface, not a class.
 */
public class HttpEntity {
	private final byte[] mContent;

	public HttpEntity(byte[] content) {
		mContent = content;
	}

	public long getContentLength() {
		return mContent.length;
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(mContent);
	}
}
