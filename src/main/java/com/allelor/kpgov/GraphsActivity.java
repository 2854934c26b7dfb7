/*
 * Shows a web page inside this screen's WebView, loading the address returned by
 * AppController.resolveUrl with JavaScript and automatic image loading turned on.
 */
package com.allelor.kpgov;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.allelor.main.AppController;

public class GraphsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphs);
        WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.setWebViewClient(new MyBrowser());
        myWebView.loadUrl(AppController.resolveUrl("http://172.16.66.140:8080/kpgov/page.php"));
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }
    /**
     * Keeps each link the page follows inside this WebView: it loads the URL here and returns
     * true, so the link is not handed to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
