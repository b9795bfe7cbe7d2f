/*
 * Loads a web page with the user's access token and lets the user share it. When page loading
 * reaches 100 percent, it runs a script in the page. That script sends share data back through the
 * Contact bridge as JSON, and the data fills the title, page_url, desc and page_image fields. The
 * share button is disabled while loading and enabled once that script has been requested. Tapping
 * it opens ShareViewActivity, using Intent values when the bridge left page_url empty. A loading
 * dialog covers the page until the first 100 percent report or until the activity is destroyed.
 * Back steps through the WebView history first.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.utils.StringUtils;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class DapeiClassNewsWebViewActivity extends BaseActivity {
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;

	@ViewInject(R.id.sjb_right_button)
	private View mright_button;

	@ViewInject(R.id.header_title_text)
	private TextView header_title_text;

	private WebView mWebView;

	private String url, tShowTitle, token, title, page_url, desc, page_image, img_url;

	private BaseApplication myApplication;

	private LoadingProcessDialog loading;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_tshow);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		loading.show();
		myApplication = (BaseApplication) getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		try {
			tShowTitle = getIntent().getStringExtra("title");
			header_title_text.setText(tShowTitle);
		} catch (Exception e) {
			// Used only when the try block throws; a missing extra gives null from getStringExtra
			// and does not reach this line.
			header_title_text.setText("T台秀");
			LogUtils.e(e.getMessage(), e);
		}
		try {
			url = getIntent().getStringExtra("web_url");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try {
			img_url = getIntent().getStringExtra("image_url");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		mWebView = (WebView) findViewById(R.id.sjb_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Disabled on every progress report, so sharing is blocked until the page reports
				// 100 percent and the share data has been requested.
				mright_button.setEnabled(false);
				if (newProgress == 100) {
					// Calls the page's get_wanhuir_share_info_for_app and passes its result to
					// window.contact, the Contact bridge registered under that name below.
					view.loadUrl("javascript:window.contact.showSource(get_wanhuir_share_info_for_app());");
					try {
						if (loading != null) {
							loading.dismiss();
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					mright_button.setEnabled(true);
					// A fresh listener is set each time progress reports 100, so repeated reports
					// only replace it.
					mright_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Falls back to the Intent's title, URL and image plus a fixed
							// description when the bridge has not supplied a page URL. That
							// happens if the page lacks the script or the JSON failed before
							// page_url was set.
							if (StringUtils.isEmpty(page_url)) {
								title = tShowTitle;
								page_url = url;
								desc = "上街吧";
								page_image = img_url;
							}
							Intent intent = new Intent(DapeiClassNewsWebViewActivity.this, ShareViewActivity.class);
							intent.putExtra("SHARETITLE", title);
							intent.putExtra("SHAREURL", page_url);
							intent.putExtra("SHAREDESC", desc);
							intent.putExtra("SHAREIMAGEURL", page_image);
							intent.putExtra("EXTRA_THING", "classNews");
							startActivity(intent);
						}
					});
				}
			}
		});
		try {
			// The access token is appended as a query parameter named token.
			mWebView.loadUrl(url + "?token=" + token);
			mWebView.addJavascriptInterface(new Contact(), "contact");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick({ R.id.sjb_left_corner })
	public void cancelButtonClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own history and finishes the activity only when there is
		// nothing left to go back to.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Dismissed here as well, because the dialog is otherwise closed only when progress
			// reaches 100.
			if (loading != null) {
				loading.dismiss();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		super.onDestroy();
	}

	private final class Contact {
		@JavascriptInterface
		public void showSource(String jsonString) {
			try {
				// getString throws if any key is missing. Fields assigned before the failing key
				// keep their new values, and later ones keep their old ones. desc is the result
				// text directly followed by the description text.
				JSONObject jsonObject = new JSONObject(jsonString);
				title = jsonObject.getString("wanhuir_page_title");
				page_url = jsonObject.getString("wanhuir_page_url");
				desc = jsonObject.getString("wanhuir_page_result") + jsonObject.getString("wanhuir_page_desc");
				page_image = jsonObject.getString("wanhuir_page_image");
			} catch (Exception e) {
				try {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e2) {
					LogUtils.e(e2.getMessage(), e2);
				}
			}
		}
	}

}
