/*
 * Shows the help page for one SKU in an embedded WebView, loading a server URL built from the
 * SKU_ID intent extra and the access token held by the application object. onCreate configures the
 * WebView, shows a loading dialog and starts the load. The inner client then shows that shared
 * dialog on each page start and hides it when a page finishes or fails. Links stay inside the
 * WebView, and the back key walks its history before leaving the screen.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;

public class OrderHelpActivity extends BaseActivity {
    @ViewInject(value = R.id.sjb_left_corner)
    private View mNavBackBtn;

    @ViewInject(value = R.id.sjb_webview)
    private WebView mWebView;

    public String urlAddress = null;
    public String sku_id = null;

    private LoadingProcessDialog loading;

    private BaseApplication myApplication;
    private String token;

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.order_help);
        // Binds the @ViewInject fields and the @OnClick handler, so it must follow setContentView
        // for the ids to resolve.
        ViewUtils.inject(this);

        loading = new LoadingProcessDialog(this);
        // Shown before any page starts so the screen is covered while the WebView is set up;
        // onPageStarted shows it again for later pages.
        loading.show();

        myApplication = (BaseApplication) getApplication();
        token = myApplication.myDaldaVo.getAccessToken();

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());        
        mWebView.setVerticalScrollBarEnabled(true);
        
        WebSettings webSettings = mWebView.getSettings();
        //启用支持javascript
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Together with overview mode, a page laid out wider than the screen is zoomed out to fit
        // its width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 启动缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setGeolocationEnabled(false);

        mWebView.requestFocus();

        try {
        	Intent intent = this.getIntent();
            sku_id = intent.getStringExtra("SKU_ID");
        	// Each part is percent-encoded, so a SKU of "A B" goes into the path as "A%20B" and a
        	// '+' in the token is sent as "%2B" rather than read as a space.
        	urlAddress="http://www.mall-app.example:8080/skus/"+Uri.encode(sku_id)+"/help?token="+ Uri.encode(token);
            mWebView.loadUrl(urlAddress);

        } catch (Exception e) {
            // A failure here is only logged; the activity stays open.
            LogUtils.e(e.getMessage(), e);
        }
    }
    
    @OnClick(value = { R.id.sjb_left_corner})
    public void cancelButtonClick(View view) {
        // Closes the screen at once, skipping the WebView history that the back key walks first.
        finish();
    }

    @Override
    protected boolean isSlideIn() {
        return false;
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
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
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
            // Every link opens in this same WebView; returning true marks the navigation as
            // handled here instead of by another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // After following two links, two back presses return to the first help page and a third
        // leaves the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else{
            super.onBackPressed();
        }
    }
}
