/*
 * Shows a description page for one SKU in a WebView, using a server URL built from the SKU id in
 * the intent and the app's access token. onCreate shows the loading dialog, configures the
 * WebView, then builds and loads the URL. The inner client re-shows that dialog whenever a page
 * starts and dismisses it when the page finishes or fails. Links open in the same WebView, the
 * back key walks its history, and onDestroy dismisses the dialog and clears the field.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;

public class OrderSkuDescActivity extends BaseActivity {
	public String urlAddress = null; 
	public String sku_id     = null;
	private BaseApplication myApplication;
	private String token;
	/**
	 * This field is shared with MyWebViewClient; onDestroy sets it to null so that later page
	 * callbacks skip it through their null checks.
	 */
	private LoadingProcessDialog loading;
	@ViewInject(R.id.sjb_left_corner)     private View mNavBackBtn;
	@ViewInject(R.id.sjb_webview)     private WebView               mWebView;   

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_skudesc);
		ViewUtils.inject(this);
		loading =  new LoadingProcessDialog(this);
		// The dialog is shown before the token is read and the page is loaded, so it covers the
		// screen until the first onPageFinished or onReceivedError.
		loading.show();
		myApplication= (BaseApplication)getApplication();
		token=myApplication.myDaldaVo.getAccessToken();
		// The client is attached before loadUrl so the first navigation already drives the dialog.
		mWebView.setWebViewClient(new MyWebViewClient());  
		mWebView.setWebChromeClient(new WebChromeClient());  
		mWebView.setVerticalScrollBarEnabled(true);     
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 设置默认的占用的比例
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// 不显示缩放工具 
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);  
		// Pages loaded here get no access to device location.
		webSettings.setGeolocationEnabled(false);
		mWebView.requestFocus();
		try {
			sku_id = getIntent().getStringExtra("SKU_ID");
			// The id is percent-encoded as a path segment, so SKU id X/2 becomes X%2F2 and the URL
			// reads .../skus/X%2F2/info?token= followed by the token.
			urlAddress = "http://www.store.example:8080/skus/"+Uri.encode(sku_id)+"/info?token="+token;
			mWebView.loadUrl(urlAddress);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}  
	}
	@OnClick(value=R.id.sjb_left_corner)
	public void cancelButtonClick(View v){
		finish();
	}

	@Override
	protected boolean isSlideIn(){      
		return false;        
	}        

	@Override
	protected void onDestroy() {
		if (loading != null) {
			loading.dismiss();
			// Clearing the field, not just dismissing the dialog, makes any WebView callback that
			// still arrives see null and do nothing.
			loading = null;
		}
		super.onDestroy();
	}

	/* 设置back键的动作 */
	@Override
	public void onBackPressed() {
		// Back steps through WebView history first and finishes the activity only when none is
		// left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else{
			super.onBackPressed();
		}
	}
	/**
	 * onPageStarted and onPageFinished bracket every navigation, including links routed through
	 * shouldOverrideUrlLoading, so the dialog reappears for each page.
	 */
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
		 * A load error also closes the dialog, so a failed page does not leave the screen covered.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			try {
				if (loading != null) {
					loading.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every followed link inside this
			// WebView.
			view.loadUrl(url);
			return true;
		}
	}
}
