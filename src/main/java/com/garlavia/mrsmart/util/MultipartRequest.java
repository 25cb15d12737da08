/*
 * Volley request that sends one file as a multipart/form-data POST and delivers the response body
 * as a String. getBody builds the whole body in memory as opening boundary, part headers, file
 * bytes and closing boundary, and getBodyContentType announces the same boundary.
 * parseNetworkResponse decodes the bytes with the response charset and deliverResponse passes the
 * text to the listener.
 */
package com.garlavia.mrsmart.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * POSTs one file as a multipart/form-data part named "file" and hands the answer on as a String.
 */
public class MultipartRequest extends Request<String> {

	/**
	 * Static, so one boundary string is fixed when the class loads and shared by every request;
	 * getBodyContentType and getBody must use the same value.
	 */
	private static final String BOUNDARY = "----MrSmartBoundary" + System.currentTimeMillis();

	private final Response.Listener<String> mListener;
	private final File mFile;

	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, File file) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mFile = file;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bos.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + mFile.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The whole file is read into the buffer, so memory use grows with the file size.
			InputStream in = new FileInputStream(mFile);
			try {
				Utils.copy(in, bos);
			} finally {
				in.close();
			}
			bos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// getBody may only throw AuthFailureError, so a read failure is wrapped in it with the
			// cause kept.
			throw new AuthFailureError("cannot read " + mFile, e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Uses the charset named in Content-Type, UTF-8 when none is given; an unsupported
			// name falls back to the platform default charset.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// Volley delivers on the main thread, so the listener can touch views.
		mListener.onResponse(response);
	}
}
