/*
 * Shows a web page passed in the intent, loads it with the user's access token appended, and lets
 * the user share it once the page supplies share details. MyWebViewClient drives the loading
 * dialog, keeps links on the starting host inside the WebView and sends others to outside apps.
 * When a page finishes, a script asks the page for its share info and hands the JSON to
 * InJavaScriptLocalObj. That object stores the title, link, description and image in fields that
 * the share button reads once loading reaches 100 percent.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.StringUtils;

import org.json.JSONObject;

/**
 * 活动网页页面
 *
 */
public class MovableWebViewActivity extends BaseActivity {
	/**
	 * Fields marked ViewInject are filled by ViewUtils.inject in onCreate, so they are null before
	 * that call.
	 */
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.header_title_text)
	private TextView header_title_text;
	@ViewInject(R.id.sjb_right_button)
	private View mright_button;
    @ViewInject(R.id.sjb_webview)
    private WebView mWebView;  
	private BaseApplication myApplication;
	private LoadingProcessDialog loading;
	private String token;
	private String url;
	private String title;
	/**
	 * Share details set by InJavaScriptLocalObj.showSource; while page_url is empty or null,
	 * tapping share only disables the button.
	 */
	private String page_url;
	private String desc;
	private String page_image;
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_movable);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		loading.show();
		myApplication = (BaseApplication)getApplication();
		// Read once here and appended to the initial load below.
		token = myApplication.myDaldaVo.getAccessToken();
		try {
			url = getIntent().getStringExtra("web_url");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			header_title_text.setText(getIntent().getStringExtra("web_text"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.setWebViewClient(new MyWebViewClient());   
        mWebView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
		webSettings.setAllowFileAccess(true);//设置可以访问文件
		webSettings.setUseWideViewPort(true);//设置webview推荐使用的窗口
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
       	webSettings.setDatabaseEnabled(true);//启用数据库存储
       	webSettings.setSupportZoom(true);//设置可以支持缩放
        webSettings.setPluginState(WebSettings.PluginState.ON);//设置插件的状态，此处为打开
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Registered as window.android only on API 17 and later, the level from which scripts
			// can reach only methods annotated with @JavascriptInterface.
			mWebView.addJavascriptInterface(this,"android");
		}
		mWebView.requestFocus();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);	//设置webview加载的页面的布局算法
		webSettings.setUseWideViewPort(true);	//设置webview推荐使用的窗口
		webSettings.setLoadWithOverviewMode(true);	//设置webview加载的页面的模式
        //加载进度的获取
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			        super.onProgressChanged(view, newProgress);
			        // The share button is off while a page loads and is re-enabled with a fresh
			        // listener at 100. If no share link has arrived by the time it is tapped, it
			        // turns itself off again.
			        mright_button.setEnabled(false);
			        if(newProgress == 100) {
			        	mright_button.setEnabled(true);
			        	mright_button.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!StringUtils.isEmpty(page_url)) {
									Intent intent = new Intent(MovableWebViewActivity.this,ShareViewActivity.class);
									intent.putExtra("SHARETITLE",title);
									intent.putExtra("SHAREURL",page_url);
									intent.putExtra("SHAREDESC",desc);
									intent.putExtra("SHAREIMAGEURL",page_image);
									intent.putExtra("EXTRA_THING", "hd");
									startActivity(intent);
								} else {
									mright_button.setEnabled(false);
								}
							}
						});
			        }
			}
		});
		//分享内容的获取
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		// window.local_obj is the target of the script run in onPageFinished.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj"); 
		{
			try {
				mWebView.loadUrl(url+"?token="+token);
				DLogUtil.syso(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    @OnClick(R.id.sjb_left_corner)
    public void cancelButtonClick(View v){
    	finish();
    }
    
    @Override
    public void onBackPressed() {
    	// Back walks the WebView's history first and leaves the screen only when there is none.
    	if(mWebView.canGoBack()) {
    		mWebView.goBack();
    	} else {
    		super.onBackPressed();
    	}
     }
    
    final class InJavaScriptLocalObj {
        @JavascriptInterface
		public void showSource(String json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				title = jsonObject.getString("wanhuir_page_title");
		    	page_url = jsonObject.getString("wanhuir_page_url");
		    	// The description joins the result text and the description text with nothing
		    	// between them.
		    	desc = jsonObject.getString("wanhuir_page_result")+jsonObject.getString("wanhuir_page_desc");
		    	page_image = jsonObject.getString("wanhuir_page_image");
		    	DLogUtil.syso(title+":"+page_url+":"+desc+":"+page_image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
	class MyWebViewClient extends WebViewClient {  
		@Override  
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		@Override  
		public void onPageFinished(WebView view, String url) {
				// Asks the page's own get_wanhuir_share_info_for_app function for its share data
				// and passes the result to showSource, so share details exist only for pages that
				// define that function.
				mWebView.loadUrl( "javascript:window.local_obj.showSource(get_wanhuir_share_info_for_app());");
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
				// Each page start reopens the loading dialog; onPageFinished or onReceivedError
				// closes it.
				showSimpleLoadDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
		}
		private void showSimpleLoadDialog() {
			try {
				if(loading != null){
					loading.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private void dismissSimpleLoadDialog() {
			try {
				if(loading != null){
					loading.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				try {
					if(loading != null){
						loading.dismiss();
					}
					// The WebView's error description is shown to the user after the dialog is
					// closed.
					showShortToast(description);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			// Hosts are compared case-insensitively, so a link to the start page's host stays in
			// this WebView. Any other host, or a URL with no host such as a tel: link, is passed
			// to an outside app via ACTION_VIEW.
			String host = Uri.parse(url).getHost();
			String startUrl = MovableWebViewActivity.this.url;
			if (host != null && startUrl != null && host.equalsIgnoreCase(Uri.parse(startUrl).getHost())) {
				view.loadUrl(url);  
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning true tells the WebView that this method has handled the URL itself in both
			// branches.
			return true;  
		}  
	}  
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled here; the URL is handed via ACTION_VIEW to whichever app
			// opens it.
			DLogUtil.syso(url);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
