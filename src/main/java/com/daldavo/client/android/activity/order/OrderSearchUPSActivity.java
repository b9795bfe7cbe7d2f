/*
 * Shows a shipping page for one order in a WebView, using a server URL built from the order id in
 * the intent and the app's access token. onCreate opens the loading dialog and sets up the
 * WebView, then loads the page. The inner client re-shows that dialog when each page starts and
 * dismisses it when the page finishes or fails. Links stay in the same WebView, and the back key
 * walks its history before closing the activity.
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

@SuppressLint("SetJavaScriptEnabled")
public class OrderSearchUPSActivity extends BaseActivity {
	public  String urlAddress  = null; 
	public  String order_id    = null;
	private BaseApplication myApplication;
	private String token;
	@ViewInject(R.id.sjb_left_corner)     private View mNavBackBtn;
	@ViewInject(R.id.sjb_webview)     private WebView               mWebView;   
	
	private LoadingProcessDialog loading;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchups_webview);
		ViewUtils.inject(this);
		
		myApplication= (BaseApplication)getApplication();
		// The token is read before the URL is built because it is appended as the token query
		// parameter.
		token=myApplication.myDaldaVo.getAccessToken();
		
		// The dialog is shown at once, so the screen is covered before the first page starts; the
		// WebView client shows and dismisses this same instance.
		loading =  new LoadingProcessDialog(this);
		loading.show();
		// The client is set before loadUrl so the start and finish callbacks of the first page
		// reach the loading dialog.
		mWebView.setWebViewClient(new MyWebViewClient());  
		mWebView.setWebChromeClient(new WebChromeClient());  
		mWebView.setVerticalScrollBarEnabled(true);     
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setBuiltInZoomControls(false); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);  
		mWebView.requestFocus();
		try {
			order_id      = getIntent().getStringExtra("ORDER_ID");
			// The order id is percent-encoded as a path segment, so an id like A 1 becomes A%201
			// and the URL reads .../orders/A%201/ship?token= followed by the token.
			urlAddress = "http://www.store.example:8080/orders/"+Uri.encode(order_id)+"/ship?token="+token;
			mWebView.loadUrl(urlAddress);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}  
	}
	
	/**
	 * Links page-load events to the activity's loading field; every handler checks the field for
	 * null and logs exceptions instead of rethrowing them.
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

		/**
		 * Every navigated URL is loaded in this same WebView, and returning true stops the WebView
		 * from handling the URL itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	@Override
	protected boolean isSlideIn(){  
		return false;  
	}  
	@Override
	public void onBackPressed() {
		// Back first steps through pages visited inside the WebView and finishes the activity only
		// when no history is left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else{
			super.onBackPressed();
		}
	}
	
	/**
	 * The top-left bar button closes the screen directly and ignores WebView history, unlike the
	 * back key.
	 */
	@OnClick(value=R.id.sjb_left_corner)
	public void cancelButtonClick(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not outlive the activity's window when the
		// screen is torn down during a load.
		try {
			if (loading != null) {
				loading.dismiss();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		super.onDestroy();
	}
	
}
