// Replacement for httpclientandroidlib (not served): runs the request on java.net.HttpURLConnection.
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultHttpClient implements HttpClient {
	private final HttpParams mParams;

	public DefaultHttpClient() {
		this(new BasicHttpParams());
	}

	public DefaultHttpClient(HttpParams params) {
		mParams = params;
	}

	@Override
	public HttpResponse execute(HttpPost request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri()).openConnection();
		try {
			conn.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(mParams));
			conn.setReadTimeout(HttpConnectionParams.getSoTimeout(mParams));
			conn.setRequestMethod("POST");
			// Only headers set on the request are sent; Apache's client would also add the
			// entity's content type.
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			HttpEntity entity = request.getEntity();
			if (entity != null) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode((int) entity.getContentLength());
				OutputStream out = conn.getOutputStream();
				try {
					entity.writeTo(out);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						body.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
			// The whole body is buffered and the connection closed before returning, unlike
			// Apache's streamed entity.
			return new HttpResponse(new StatusLine(status), new HttpEntity(body.toByteArray()));
		} finally {
			conn.disconnect();
		}
	}
}
