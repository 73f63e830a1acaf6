/*
 * A full-screen transparent dialog that shows a participant page from the bundled web assets in a
 * WebView. onCreate sets up the window, inflates the layout, configures the WebView and then loads
 * the page, adding the application's port as a value when one is set. Navigation is limited to the
 * bundled web folder, and loads with certificate errors are refused. onStop wipes the WebView's
 * cache and history and drops the reference.
 */
package com.quatero.hedumeeting.phcall;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatero.hedumeeting.PolyHsMeetingApp;
import com.quatero.hedumeeting.R;

public class PHParticipantDlg extends Dialog {

    private final String mTAG = "PHParticipantDlg";
    private WebView mWebView = null;
    private WebSettings mWebSettings = null;

    public PHParticipantDlg(Context context) {
        super(context, R.style.Transparent);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(mTAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ph_participant2_layout);

        // initWebView must run before loadUrl, because loadUrl dereferences mWebView, which stays
        // null until the view is looked up.
        initWebView();
        loadUrl();
    }

    @Override
    public void onAttachedToWindow() {
        Log.d(mTAG, "onAttachedToWindow()");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d(mTAG, "onDetachedFromWindow()");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStop() {
        Log.d(mTAG, "onStop()");
        // onStop nulls mWebView, so the guard makes a second stop skip the cleanup instead of
        // throwing.
        if (mWebView != null) {
            //清空内存
            mWebView.clearCache(true);  //清除缓存中的页面中的资源
            mWebView.clearHistory();    //清空历史记录

            // Loading a blank page replaces the participant page, which stops its scripts from
            // running while the dialog is stopped.
            mWebView.loadUrl("about:blank");
            mWebView = null;
        }
        super.onStop();
    }

    private void initWebView () {
        // The layout must contain a WebView with this id; if it is missing, the next line throws a
        // NullPointerException.
        mWebView = (WebView)findViewById(R.id.ph_webview_participant2);
        mWebSettings = mWebView.getSettings();

        //可以运行JavaScript脚本
        mWebSettings.setJavaScriptEnabled(true);
        //支持viewport
        mWebSettings.setUseWideViewPort(true);
        //自适应屏幕
        mWebSettings.setLoadWithOverviewMode(true);
        //不支持缩放
        mWebSettings.setSupportZoom(false);
        //启用内置缩放控件
        mWebSettings.setBuiltInZoomControls(true);
        //隐藏放大缩小按钮
        mWebSettings.setDisplayZoomControls(false);
        //设置字体为正常大小100%
        mWebSettings.setTextZoom(100);
        //有缓存时优先使用缓存，否则从网络加载
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置对文件资源的访问
        mWebSettings.setAllowFileAccess(true);
        //设置是否允许js打开新的窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        mWebSettings.setLoadsImagesAutomatically(true);
        //编码统一用utf-8
        mWebSettings.setDefaultTextEncodingName("utf-8");

        //自定义WebViewClient保证应用不跳转浏览器
        mWebView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(mTAG, "WebViewClient.onPageStarted(), url:" + url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(mTAG, "WebViewClient.onPageFinished(), url:" + url);
            }

            // Returning false lets the WebView load the URL itself, and true cancels it. Only
            // addresses that contain the bundled web folder path open; every other link is dropped
            // rather than handed to a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                Log.d(mTAG, "shouldOverrideUrlLoading(), "+ url);
                if(url.contains("file:///android_asset/web")){
                    return false;
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() aborts the load on any certificate error instead of proceeding.
                handler.cancel();
            }
        });

        //自定义WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //newProgress 0-100之间的整数
                super.onProgressChanged(view, newProgress);
                Log.d("", "newProgress：" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                Log.d("", "onReceivedTitle：" + title);
            }
        });

    }

    private void loadUrl() {
        String url = "file:///android_asset/web/index.html#/participants";
        int usedPort = ((PolyHsMeetingApp)PolyHsMeetingApp.getContext()).getUsedWSPort();
        if(usedPort != 0){
            url +=  "?port=" + usedPort;
        }
        mWebView.loadUrl(url);
    }
}
