/*
 * Loads a layout holding a single WebView, keeps it in webView for subclasses and turns JavaScript
 * on for it; tagScreen returns null, so the base class tags no analytics screen here.
 */
package com.garlavia.mrsmart;

import android.os.Bundle;
import android.webkit.WebView;

import com.garlavia.mrsmart.base.BaseSherlockActivity;

/**
 * Screen whose content is one WebView, kept in webView for the subclass.
 */
public class BaseWebViewActivity extends BaseSherlockActivity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web_view);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public String tagScreen() {
		return null;
	}
}
