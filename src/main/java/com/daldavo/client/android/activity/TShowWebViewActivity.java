/*
 * Shows a web page in a WebView, loading the intent's URL with the stored access token appended,
 * and uses the page's own script to supply data for the share button. When loading reaches 100
 * percent it calls a page function through the "contact" JavaScript interface, whose showSource
 * callback fills the title, URL, description and image fields. The share button then opens the
 * share screen with those fields, or with values from the intent if the page gave no URL. The back
 * key walks the WebView history before leaving the activity.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.utils.StringUtils;

import org.json.JSONObject;

public class TShowWebViewActivity extends BaseActivity{
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.sjb_right_button)
	private View mright_button;
	@ViewInject(R.id.header_title_text)	
	private TextView header_title_text;
	private WebView mWebView;
	private String url;
	private LoadingProcessDialog loading;
	/**
	 * Share fields are written by Contact.showSource from page script and read by the share
	 * button's click listener.
	 */
	private String page_url;
	private String title;
	private String desc;
	private String page_image;
	private String img_url;
	private BaseApplication myApplication;
	private String token;
	private String tShowTitle;
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" }) 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_tshow);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(TShowWebViewActivity.this);
		loading.show();
		myApplication = ((BaseApplication) getApplication());
		// Read once here and sent as a query parameter on the first page load.
		token = myApplication.myDaldaVo.getAccessToken();
		
		
		try {
			tShowTitle = getIntent().getStringExtra("title");
			// A missing extra sets a null title; the fallback text is used only if this block
			// throws.
			header_title_text.setText(tShowTitle);
		} catch (Exception e1) {
			try {
				header_title_text.setText("T台秀");
			} catch (Exception e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
		try {
			url = getIntent().getStringExtra("web_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			img_url = getIntent().getStringExtra("image_url");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mWebView = (WebView) findViewById(R.id.sjb_webview);
		mWebView.setWebChromeClient(new WebChromeClient());
		//这个类是支持Js 调用执行JS代码 
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// The share button is disabled on every progress update and re-enabled only at
				// 100, so it cannot be used mid-load.
				mright_button.setEnabled(false);
				if (progress == 100) {
					//调用js执行加载完成后的调用js
					view.loadUrl("javascript:window.contact.showSource(get_wanhuir_share_info_for_app());");
					try {
						if (loading != null) {
							loading.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mright_button.setEnabled(true);
					//分享设置
					mright_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty page_url means the page supplied no share data, so the
							// intent's title, URL and image are used with a fixed description.
							if (StringUtils.isEmpty(page_url)) {
								title = tShowTitle;
								page_url = url;
								desc = "上街吧";
								page_image = img_url;
							}
							Intent intent1 = new Intent(TShowWebViewActivity.this,
									ShareViewActivity.class);
							intent1.putExtra("SHARETITLE", title);
							intent1.putExtra("SHAREURL", page_url);
							intent1.putExtra("SHAREDESC", desc);
							intent1.putExtra("SHAREIMAGEURL",
									page_image);
							intent1.putExtra("EXTRA_THING", "tShow");
							startActivity(intent1);
					    	
						}
					});
					
				}
			}
				
			});
		
		try {
			// The token is joined with "?token=", so the URL is expected to carry no query string
			// of its own.
			mWebView.loadUrl(url + "?token="+token);	
			mWebView.addJavascriptInterface(new Contact(), "contact");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}
	
	// 点击返回上一页面而不是退出浏览器
	@Override
	public void onBackPressed() {
		// Back steps through WebView history first and leaves the activity only when none remains.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			//返回键逻辑
			super.onBackPressed();
		}
	}
	//因为JS调用时不可用modift修饰符的 所以发放必须加上@JavascriptInterface 
	private final class Contact {
		@JavascriptInterface
		public void showSource(String html) {
			JSONObject object;
			try {
				object = new JSONObject(html);
				title = object.getString("wanhuir_page_title");
				page_url = object.getString("wanhuir_page_url");
				// The description is the result field followed directly by the desc field, with no
				// separator.
				desc = object.getString("wanhuir_page_result")
						+ object.getString("wanhuir_page_desc");
				page_image = object.getString("wanhuir_page_image");
			} catch (Exception e) {
				// On any parse or missing-key error the share fields stay unchanged, so an empty
				// page_url still triggers the intent fallback.
				try {
					e.printStackTrace();
				} catch (Exception e1) {					
					e1.printStackTrace();
				}
			}
		}
		

		

	}
	

}
