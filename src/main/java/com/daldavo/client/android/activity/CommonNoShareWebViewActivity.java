/*
 * Shows a web page in a WebView, taking the URL and header title from the intent extras "url" and
 * "title". A loading dialog is shown as soon as the screen is created. The inner MyWebViewClient
 * shows the dialog again whenever a page starts and hides it when the page finishes or an error is
 * reported. Links followed inside the page load in this same WebView, and the header back button
 * closes the activity.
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
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;

/***********
 * 商户活动详细页面
 ***********/
public class CommonNoShareWebViewActivity extends BaseActivity{
	
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn; //返回
	
	@ViewInject(R.id.header_title_text)
	private TextView header_title_text;
	
	/** 活动链接*/
	private  String img_url;
	
	/**
	 * Built once in onCreate and shown at once. MyWebViewClient then reopens and closes this same
	 * instance for every page load.
	 */
	private LoadingProcessDialog loading ;
	
	private WebView mWebView;
	
	private String title ;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_sjbhelp);
		// Fills the @ViewInject fields from the layout set just above. It must therefore run after
		// setContentView and before header_title_text or mNavBackBtn is used.
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		loading.show();
		
		// A missing extra makes getStringExtra return null, so img_url or title stays null rather
		// than throwing.
		try{
			img_url = getIntent().getStringExtra("url");
			title  = getIntent().getStringExtra("title");
		}catch(Exception exception){
			LogUtils.e(exception.getMessage(), exception);
		}
		
		header_title_text.setText(title);
			
		mWebView = (WebView) findViewById(R.id.sjb_webview);
		// Without a WebViewClient, the system would route link clicks elsewhere. This client also
		// drives the loading dialog.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(false); 
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(true);  
		webSettings.setSaveFormData(true); 
		webSettings.setDatabaseEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		
		// If loadUrl throws, no page callbacks follow, so the dialog shown above stays up.
		try{
			mWebView.loadUrl(img_url);
		}catch(Exception exception){//获得网页失败
			LogUtils.e(exception.getMessage(), exception);
		}
		mNavBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Ties the loading dialog to the page lifecycle: shown in onPageStarted, dismissed in
	 * onPageFinished or onReceivedError.
	 */
	class MyWebViewClient extends WebViewClient{
		@Override
		public void onLoadResource(WebView view , String url){
			super.onLoadResource(view , url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			try{
				dismissSimpleLoadDialog();
			}catch(Exception exception){//关闭加载圈圈，失败
				LogUtils.e(exception.getMessage(), exception);
			}
		   super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try{
				showSimpleLoadDialog();
			}catch(Exception exception){//弹开加载圈圈，失败
				LogUtils.e(exception.getMessage(), exception);
			}
			super.onPageStarted(view, url, favicon);
		}
		
		/**
		 * The null check covers a dialog that was never built. Any exception from show is logged
		 * and swallowed, so a page start cannot crash the activity.
		 */
		private void showSimpleLoadDialog(){
			try{
				if(loading!=null) loading.show();
			}catch(Exception exception){//弹开加载圈圈，失败
				LogUtils.e(exception.getMessage(), exception);
			}
		}
		
		private void dismissSimpleLoadDialog(){
			try{
				if(loading!=null) loading.dismiss();
			}catch(Exception exception){//关闭加载圈圈，失败
				LogUtils.e(exception.getMessage(), exception);
			}
		}
		
		/**
		 * Only hides the dialog and does not call super. What the WebView displays for the failed
		 * page is left to the WebView itself.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
		String description, String failingUrl) {
			
			  try{
				if(loading!=null) loading.dismiss();
			  }catch(Exception exception){//关闭加载圈圈，失败
				LogUtils.e(exception.getMessage(), exception);
			  }

		   }
		
		/**
		 * Loads every URL the page navigates to in this same view. Returning true marks the
		 * navigation as handled here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);//加载新的url
			return true;
		}	
	}
}
