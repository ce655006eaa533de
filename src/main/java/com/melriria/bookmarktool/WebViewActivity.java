/*
 * Opens a WebView with JavaScript and wide viewport enabled and its cache and history cleared,
 * then loads a fixed bookmarks XML address. Page handling goes to BookmarkWebViewClient.
 */
package com.melriria.bookmarktool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.web_view_activity);
        WebView webView = (WebView)findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocus(View.FOCUS_DOWN);
        
        // The client is set before loadUrl, so it already handles the first page load.
        webView.setWebViewClient(new BookmarkWebViewClient(this));
        
        webView.loadUrl("http://www.google.com/bookmarks/?output=xml&num=10000");
    }
    
}
