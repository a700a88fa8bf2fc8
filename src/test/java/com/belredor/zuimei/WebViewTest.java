/*
 * Starts WebViewActivity under Robolectric with a title and a url extra, then drives its
 * WebViewClient and its back button through the shadow web view to check what gets loaded and when
 * the activity finishes.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belredor.zuimei.activitys.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web page shows its url and title, falls back to the bundled page offline, and goes back. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * setup() runs the activity up to the resumed state, so the title is set and the first load
     * has happened before the test reads either.
     */
    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "隐私政策").putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsPageFallsBackToAssetAndGoesBack() {
        String url = "http://app.example/yszc.html";
        WebViewActivity activity = open(url);
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // The shadow records the last url passed to the web view, so this checks that the url
        // extra was loaded exactly as given.
        assertEquals(url, shadow.getLastLoadedUrl());

        // another error leaves the page alone; a failed host lookup loads the bundled copy
        WebViewClient client = shadow.getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", url);
        assertEquals(url, shadow.getLastLoadedUrl());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals("file:///android_asset/yszc.html", shadow.getLastLoadedUrl());
        // The fallback takes the file name from the url that failed, not from the first page, so a
        // lookup error on yhxy.html loads the bundled yhxy.html.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://legal.example/yhxy.html");
        assertEquals("file:///android_asset/yhxy.html", shadow.getLastLoadedUrl());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
