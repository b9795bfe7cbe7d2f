/*
 * Shows the page named by the Intent's url extra in a WebView, with the Intent's title in the
 * header. Spaces are stripped from the URL before loading, and the settings allow JavaScript, zoom
 * controls, wide viewport, overview mode and cache-first loading. MyWebViewClient ties the shared
 * loading dialog to each page load: it is shown on start and dismissed on finish or error. It also
 * keeps every followed link inside this WebView. onDestroy dismisses the dialog if it is still
 * showing.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;

@SuppressLint("SetJavaScriptEnabled")
public class DapeiClassPostWebViewActivity extends BaseActivity {
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.sjb_webview)
	private WebView mWebView;
	@ViewInject(R.id.header_title_text)
	private TextView mWebView_text;
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		// Shown before the first load; onPageStarted will call show again on the same dialog.
		loading.show();
		try {
			mWebView_text.setText(getIntent().getStringExtra("title"));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		// 定义WebViewClient，让页面在webView内部显示
		mWebView.setWebViewClient(new MyWebViewClient());
		// 给WebView添加WebChromeClient监听
		mWebView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		// Uses cached content whenever it exists, even if expired, and goes to the network only
		// when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptEnabled(true);
		// 设置相应的权限
		webSettings.setAllowFileAccess(true);
		// 支持自动适配
		webSettings.setUseWideViewPort(true);
		// 设置保存密码
		webSettings.setSavePassword(true);
		// 设置是否保存数据
		webSettings.setSaveFormData(true);
		webSettings.setSupportZoom(true); // 设置出现缩放工具
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setBuiltInZoomControls(true);
		// 设置自适应屏幕，两者合用
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		try {
			// All spaces are removed from the URL. If the extra is missing, replace throws, the
			// exception is logged and nothing is loaded.
			String str = getIntent().getStringExtra("url").replace(" ", "");
			mWebView.loadUrl(str);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick({ R.id.sjb_left_corner })
	public void cancelButtonClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		try {
			if (loading != null) {
				loading.dismiss();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		super.onDestroy();
	}

	// Web视图
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				dismissSimpleLoadDialog();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				showSimpleLoadDialog();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Both helpers null-check loading and log any exception, so a dialog failure never
		 * interrupts page loading.
		 */
		private void showSimpleLoadDialog() {
			try {
				if (loading != null) {
					loading.show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		private void dismissSimpleLoadDialog() {
			try {
				if (loading != null) {
					loading.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * 加载出错时
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error, closes the dialog and shows the WebView's error description as a
			// short toast.
			try {
				if (loading != null) {
					loading.dismiss();
				}
				showShortToast(description);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link the user follows is loaded in this same WebView; returning true stops the
			// system from handling the URL elsewhere.
			view.loadUrl(url);
			return true;
		}
	}
}
