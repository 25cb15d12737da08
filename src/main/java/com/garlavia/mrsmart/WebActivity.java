/*
 * Shows one web page in a WebView, taking the address and an optional action-bar title from intent
 * extras. A non-cancelable loading dialog is shown in onCreate, the page is loaded in onResume,
 * and the dialog is dismissed when a page finishes. The back key walks the WebView history before
 * leaving the activity.
 */
package com.garlavia.mrsmart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavia.mrsmart.util.Const;

public class WebActivity extends BaseWebViewActivity {
	private final static int DIALOG_KEY = 1;
	private ProgressDialog pd = null;
	private String webUrl = "";
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();

		title = getIntent().getStringExtra(Const.KEY_TITLE);

		webUrl = getIntent().getStringExtra(Const.KEY_WEB_URL);

		pd = new ProgressDialog(this);

		webView.setWebViewClient(new DialogWebViewClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		if (!TextUtils.isEmpty(title)) {
			getSupportActionBar().setTitle(title);
		}

		// The dialog goes up before the first load in onResume, and
		// DialogWebViewClient.onPageFinished is what takes it down.
		showDialog(DIALOG_KEY);
	}

	@Override
	protected void onResume() {
		// This runs on every resume, not only the first, so the page reloads each time the
		// activity returns to the foreground.
		webView.loadUrl(webUrl);
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_KEY:
			pd.setMessage(getResources().getString(R.string.loading_now));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			dialog = pd;
			break;
		}

		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private final class DialogWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissDialog(DIALOG_KEY);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Addresses starting with "file" return false and get the WebView's default handling.
			// Every other address is loaded into this same view and reported as handled.
			if (url.startsWith("file")) {
				return false;
			}
			view.loadUrl(url);
			return true;
		}
	}

}
