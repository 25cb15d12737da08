/*
 * Shows three web documents in one WebView, switched by three tab buttons. A modal progress dialog
 * is shown before each page load and dismissed by the WebView client when the page finishes.
 * mCurrentTabId records the active tab so that clicking it again does nothing. The back key steps
 * through WebView history before the activity handles it.
 */
package com.garlavia.mrsmart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.garlavia.mrsmart.base.BaseSherlockActivity;
import com.garlavia.mrsmart.util.CustomWebView;
import com.localytics.android.LogHelper;

public class SlaActivity extends BaseSherlockActivity {

	private final static int DIALOG_KEY = 1;

	private final static String SLA_URL = "http://api.terms-portal.example/terms";
	private final static String PLA_URL = "http://api.terms-portal.example/privacy";
	private final static String GPS_URL = "http://terms-portal.example/#/terms/lbs";

	private CustomWebView webView;
	private ProgressDialog pd;

	/**
	 * Starts on the first tab because onCreate loads that tab's page directly, with no click.
	 */
	private int mCurrentTabId = R.id.btn_sla;
	private Button mBtnSla, mBtnPla, mBtnGps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sla);
		setupActionBar();
		// The dialog must exist before showDialog is called, because onCreateDialog configures and
		// returns this same instance.
		pd = new ProgressDialog(this);
		// The dialog is shown before the first load starts, so onPageFinished has a dialog to
		// dismiss.
		showDialog(DIALOG_KEY);
		setupWebView();
		setupView();
		webView.loadUrl(SLA_URL);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView = (CustomWebView) findViewById(R.id.webview);
		webView.setDrawingCacheEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new DialogWebViewClient());
	}

	private void setupView() {
		mBtnSla = (Button) findViewById(R.id.btn_sla);
		mBtnPla = (Button) findViewById(R.id.btn_pla);
		mBtnGps = (Button) findViewById(R.id.btn_gps);
		mBtnSla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click on the tab that is already active is ignored. No dialog is shown for it,
				// so no dialog waits for a page finish that never comes.
				if (mCurrentTabId != v.getId()) {
					showDialog(DIALOG_KEY);
					mBtnSla.setBackgroundResource(R.drawable.btn_tab_reverse_p);
					mBtnPla.setBackgroundResource(R.drawable.btn_tab_reverse_n);
					mBtnGps.setBackgroundResource(R.drawable.btn_tab_reverse_n);
					mCurrentTabId = v.getId();
					// Stops the previous tab's load before the new URL replaces it.
					webView.stopLoading();
					webView.loadUrl(SLA_URL);
				}
			}
		});
		
		mBtnPla.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCurrentTabId != v.getId()) {
					showDialog(DIALOG_KEY);
					mBtnPla.setBackgroundResource(R.drawable.btn_tab_reverse_p);
					mBtnSla.setBackgroundResource(R.drawable.btn_tab_reverse_n);
					mBtnGps.setBackgroundResource(R.drawable.btn_tab_reverse_n);
					mCurrentTabId = v.getId();
					webView.stopLoading();
					webView.loadUrl(PLA_URL);
				}
			}
		});
		
		mBtnGps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCurrentTabId != v.getId()) {
					showDialog(DIALOG_KEY);
					mBtnGps.setBackgroundResource(R.drawable.btn_tab_reverse_p);
					mBtnPla.setBackgroundResource(R.drawable.btn_tab_reverse_n);
					mBtnSla.setBackgroundResource(R.drawable.btn_tab_reverse_n);
					mCurrentTabId = v.getId();
					webView.stopLoading();
					webView.loadUrl(GPS_URL);
				}
			}
		});		
	}

	@Override
	protected void onDestroy() {
		// Any exception during WebView teardown is swallowed so that super.onDestroy still runs.
		try {
			if (webView != null) {
				webView.stopLoading();
				webView.clearCache(true);
				webView.destroyDrawingCache();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			// Ignore..
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The platform calls this for an id on the first showDialog and then reuses the returned
	 * dialog. The dialog cannot be cancelled, so it stays until a page finishes loading.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_KEY:
			pd.setMessage("로딩중");
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			return pd;
		default:
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first moves through WebView history. Only when there is no history left does the
		// key fall through to the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.SERVICE_LEVEL_AGREEMENT;
	}

	private final class DialogWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissDialog(DIALOG_KEY);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLs starting with "file" go to the WebView's default handling. Every other URL is
			// loaded into this same view, and returning true marks it as handled, so links stay
			// inside the activity.
			if (url.startsWith("file")) {
				return false;
			} else {
				view.loadUrl(url);
				return true;
			}
		}
	}

}
