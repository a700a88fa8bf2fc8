/*
 * Shows a web page whose address and title come from the starting intent's "url" and "title"
 * extras. A page client shows the progress bar while a page loads and hides it when loading ends.
 * When the host cannot be resolved for a URL containing yszc.html or yhxy.html, it loads the copy
 * of that page from the assets folder instead. A chrome client moves the bar with load progress
 * and confirms JS alerts without a dialog. The activity is also exposed to page scripts as
 * "android".
 */
package com.belredor.zuimei.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belredor.zuimei.R;

/**
 * 通用WebView。
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Shows the progress bar when a page starts and hides it when it finishes, so it is visible
     * only during loading.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only a host lookup failure on one of these two pages triggers the asset fallback;
            // any other error leaves the WebView's own error page.
            if (errorCode == ERROR_HOST_LOOKUP
                    && failingUrl.contains("yszc.html")) {
                webView.loadUrl("file:///android_asset/yszc.html");//加载assets目录下的yszc.html
            }
            if (errorCode == ERROR_HOST_LOOKUP
                    && failingUrl.contains("yhxy.html")) {
                webView.loadUrl("file:///android_asset/yhxy.html");//加载assets目录下的yhxy.html
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for this exact URL stops it from loading; all other URLs follow the
            // default handling.
            if (url.equals("http://www.google.com/")) {
                return true; // 说明已处理该请求，WebView不会再进一步处理
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Confirms JS alerts at once and returns true, so no dialog is shown and the script
            // continues.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs 0–100 and is copied straight into the bar.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * 显示网页
     */
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The starting intent must carry both "url" and "title" extras.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        String title = bundle.getString("title");

        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webview);
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        webView.loadUrl(url);
        // Exposes the activity to scripts under the name "android" only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "android");// 将本Activity暴露给JS，JS中以“android”调用
        }
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // Consuming long presses keeps the system's default long-press popup from appearing.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            // 覆盖长按事件(Android默认弹出一个框)
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存

        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        localWebSettings.setSupportZoom(true);      //支持缩放
        localWebSettings.setBuiltInZoomControls(true);  //设置内置的缩放控件。
        localWebSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity, and the field is cleared to drop the
        // reference.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onClick(View v) {
        // The back button in the custom title bar closes the page.
        if (v.getId() == R.id.btn_back) {
            this.finish();
        }
    }
}
