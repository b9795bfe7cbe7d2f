/*
 * Hosts a web game page in a WebView and lets the user share it. The page is loaded with the
 * user's access token as a query parameter. MyWebViewClient shows the loading dialog while pages
 * load, hands links to other hosts to an external app, and loads same-host links in place. When a
 * page reaches full progress, a script call asks the page for share data, and
 * InJavaScriptLocalObj.showSource stores it in the four share fields. The share button then sends
 * those fields, or fixed defaults for any empty one, to ShareViewActivity.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.utils.StringUtils;

import org.json.JSONObject;

public class WanHuiGameActivity extends BaseActivity {
	/**
	 * These fields are filled by ViewUtils.inject in onCreate, so they are null before that call.
	 */
	@ViewInject(R.id.sjb_webview)
	private WebView mWebView;
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.sjb_right_button)
	private View mright_button;
	/**
	 * Share data written by showSource and read by the share button; it stays null until the page
	 * reports it.
	 */
	private String title;
	private String page_url;
	private String desc;
	private String page_image;
	private LoadingProcessDialog loading;
	private BaseApplication myApplication;
	private String token;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_wanhuir);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		loading.show();
		myApplication = (BaseApplication) getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		mWebView.setWebViewClient(new MyWebViewClient());
		// This client is replaced later in onCreate by the progress-tracking one, so only that one
		// stays active.
		mWebView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.addJavascriptInterface(this, "android");
		mWebView.requestFocus();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The share button is disabled on every progress step and enabled again only at
				// 100, so it cannot be used while a page is loading.
				mright_button.setEnabled(false);
				if (newProgress == 100) {
					// Runs the page's get_wanhuir_share_info_for_app() and passes its result to
					// window.local_obj.showSource. This depends on the local_obj interface
					// registered below, and showSource runs on the WebView's JavaScript bridge
					// thread.
					view.loadUrl("javascript:" + "window.local_obj.showSource(" + "get_wanhuir_share_info_for_app(" + "));");
					mright_button.setEnabled(true);
					// The listener is set again on each full load. It reads the fields at click
					// time, so values reported after this point are still used.
					mright_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Defaults are written back into the fields, so they persist for later
							// clicks.
							if (StringUtils.isEmpty(title)) {
								title = "玩会儿 精彩小游戏";
							}
							if (StringUtils.isEmpty(page_url)) {
								page_url = "http://www.gamestudio.example";
							}
							if (StringUtils.isEmpty(desc)) {
								desc = "还有更多精彩内容";
							}
							if (StringUtils.isEmpty(page_image)) {
								page_image = "http://cdn.covers.example/shijian.png";
							}
							Intent intent = new Intent(WanHuiGameActivity.this, ShareViewActivity.class);
							intent.putExtra("SHARETITLE", title);
							intent.putExtra("SHAREURL", page_url);
							intent.putExtra("SHAREDESC", desc);
							intent.putExtra("SHAREIMAGEURL", page_image);
							intent.putExtra("EXTRA_THING", "wanhui");
							startActivity(intent);
						}
					});
				}
			}
		});
		// The name must match the window.local_obj call in the progress handler.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		try {
			mWebView.loadUrl("http://www.minigames.example?token="+token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Bound to the back corner view by ViewUtils.inject.
	 */
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View view) {
		finish();
	}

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
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				showSimpleLoadDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
		}

		private void showSimpleLoadDialog() {
			try {
				if (loading != null)
					loading.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void dismissSimpleLoadDialog() {
			try {
				if (loading != null)
					loading.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Closes the dialog and shows the WebView's error description as a short toast.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			try {
				if (loading != null)
					loading.dismiss();
				showShortToast(description);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL whose host differs from the game host, including one with no host where
			// getHost returns null, goes to the system via ACTION_VIEW. Returning true keeps the
			// WebView from also loading it.
			if (!"www.minigames.example".equals(Uri.parse(url).getHost())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			// Same-host material URLs such as /materials/42 get /fr/android appended before
			// loading. Because of \d*, /materials/ with no digits also matches.
			String reg = "^https?://www\\.minigames\\.example/materials/\\d*$";
			if (url.matches(reg)) {
				url += "/fr/android";
			}
			try {
				view.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Walks back through the WebView history before leaving the activity.
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String json) {
			try {
				// Keys are read in order, so a missing key leaves the earlier fields updated and
				// the later ones unchanged; the exception is only printed. desc joins the result
				// and description texts.
				JSONObject jsonObject = new JSONObject(json);
				title = jsonObject.getString("wanhuir_page_title");
				page_url = jsonObject.getString("wanhuir_page_url");
				desc = jsonObject.getString("wanhuir_page_result") + jsonObject.getString("wanhuir_page_desc");
				page_image = jsonObject.getString("wanhuir_page_image");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
