/*
 * WebView subclass with only the inflation constructor, so it can be named in an XML layout.
 */
package com.garlavia.mrsmart.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the terms screen layout.
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
