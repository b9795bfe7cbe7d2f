/*
 * Opens the web page whose address arrives in the intent inside a WebView, with a progress bar, a
 * loading dialog and the page title shown in the header. onCreate configures the WebView,
 * normalises the address and loads it; MyWebViewClient shows the dialog when a page starts and
 * dismisses it when the page finishes or fails. Web links stay inside the view while other schemes
 * go to the system, the back key first steps back through the WebView history, and the right
 * header button hands the current page to an external browser.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.utils.StringUtils;

/**
 * 去官网购买：在 WebView 里打开单品的网店页面。
 * 调用方（单品详情）放入 KEY_URL = 单品的 buy_url。
 */
public class VisitWebsiteActivity extends BaseActivity {
	public static final String KEY_URL = "KEY_URL";

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.header_title_text)
	private TextView headerTitleText;
	@ViewInject(R.id.visit_website_progress)
	private ProgressBar mProgress;
	@ViewInject(R.id.sjb_webview)
	private WebView mWebView;

	private LoadingProcessDialog loading;
	private String urlAddress;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_website);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress.setProgress(newProgress);
				// The bar hides once progress reaches 100 and appears again when a new load
				// reports less.
				mProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 网页标题显示在顶部栏
				if (StringUtils.isNotEmpty(title)) {
					headerTitleText.setText(title);
				}
			}
		});
		mWebView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		// A wide viewport together with overview mode lays the page out at its own width, then
		// zooms out so it fits the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setGeolocationEnabled(false);
		mWebView.requestFocus();

		urlAddress = getIntent().getStringExtra(KEY_URL);
		// Rejects a null, empty or all-blank address before it reaches the WebView.
		if (StringUtils.isEmpty(urlAddress) || urlAddress.trim().length() == 0) {
			showShortToast("链接地址为空");
			finish();
			return;
		}
		urlAddress = urlAddress.trim();
		// 没写协议的地址按 http 打开
		if (!urlAddress.contains("://")) {
			urlAddress = "http://" + urlAddress;
		}
		try {
			mWebView.loadUrl(urlAddress);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	/** 用系统浏览器打开当前页面 */
	@OnClick(R.id.sjb_right_button)
	public void openInBrowserClick(View v) {
		try {
			// Prefers the page currently shown, which can differ from the starting address after
			// navigation; before anything has loaded it falls back to that starting address.
			String url = mWebView.getUrl() != null ? mWebView.getUrl() : urlAddress;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			// Any failure, such as no app handling the view intent, shows this toast.
			showShortToast("没有可以打开网页的应用");
		}
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/* 返回键先在网页里后退 */
	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and leaves the activity only when no earlier page
		// remains.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, then the WebView stops loading and
		// is destroyed to release its resources.
		try {
			if (loading != null) {
				loading.dismiss();
			}
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.destroy();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		super.onDestroy();
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				// The isFinishing check avoids showing a dialog on an activity that is closing.
				if (loading != null && !isFinishing()) {
					loading.show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				if (loading != null) {
					loading.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			try {
				if (loading != null) {
					loading.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Only a generic toast is shown; the error code and description are not displayed.
			showShortToast("网页加载失败");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 网店页面里的 http 链接留在本页打开，其他协议（如淘宝、支付）交给系统
			if (url.startsWith("http://") || url.startsWith("https://")) {
				view.loadUrl(url);
				return true;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return true;
		}
	}
}
