/*
 * Watches the pages a WebView loads and turns one specific bookmarks XML address into a background
 * download. When that address starts loading and its cookie has both an HSID and a SID entry, the
 * load is stopped. The cookie and the application context then go to a CookieFetchTask, which
 * finishes the activity with the outcome. Any load error instead ends the activity at once with
 * RESULT_CANCELED, and the other callbacks only log.
 */
package com.melriria.bookmarktool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.Logger;

class BookmarkWebViewClient extends WebViewClient {

  final WebViewActivity activity;

  BookmarkWebViewClient(final WebViewActivity webViewActivity) {
    super();
    this.activity = webViewActivity;
  }

  /* (non-Javadoc)
   * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String) */
  @Override
  public void onPageFinished(final WebView view, final String url) {
    Logger.debug("[onPageFinished] url: '%s'.", url);
  }

  /* (non-Javadoc)
   * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String,
   * android.graphics.Bitmap) */
  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    Logger.debug("[onPageStarted] url: '%s'.", url);

    // The match is exact, query string included; any other URL only produces the log line above.
    if (url.equals("http://www.google.com/bookmarks/?output=xml&num=10000")) {
      final String cookie = CookieManager.getInstance().getCookie(url);
      // Prefixing "; " makes SID match only as a whole cookie name, at the start or after a
      // separator. For example, "HSID=a; SID=b" becomes "; HSID=a; SID=b", which passes, while
      // "HSID=a" alone becomes "; HSID=a", which does not.
      if (cookie != null && cookie.contains("HSID=") && ("; " + cookie).contains("; SID=")) {
        // The page is not rendered in the WebView; the bookmarks are fetched by the task started
        // below.
        view.stopLoading();

        final CookieFetchTask task = new CookieFetchTask(this);
        task.execute(new Pair<Context, String>(activity.getApplicationContext(), cookie));
      }
    }
  }

  /* (non-Javadoc)
   * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String,
   * java.lang.String) */
  @Override
  public void onReceivedError(final WebView view, final int errorCode, final String description,
      final String failingUrl) {
    Logger.debug("[onReceivedError] errorCode: %d.\ndescription: '%s'.\nfailingUrl: "
        + "'%s'.", errorCode, description, failingUrl);
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }

  /* (non-Javadoc)
   * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
   * java.lang.String) */
  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    Logger.debug("[shouldOverrideUrlLoading] url: '%s'.", url);

    // Returning false lets the WebView load every URL itself.
    return false;
  }
}
