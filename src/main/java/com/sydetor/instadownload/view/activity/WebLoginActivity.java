/*
 * Signs the user in through the Instagram web login page inside a WebView and keeps the resulting
 * session. Cookies, cache and history are cleared first, so a fresh login is needed. After each
 * page load the cookies for that URL are checked. Once sessionid, ds_user_id and csrftoken are all
 * present, the user id and session id are parsed out and stored in preferences with the login
 * time, and the activity finishes with RESULT_OK. A progress bar follows page loading and hides at
 * 100 percent.
 */
package com.sydetor.instadownload.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.sydetor.instadownload.R;

import app.glide.PrefsUtil;

public class WebLoginActivity extends BaseActivity {
  @BindView(R.id.webview) public WebView mWebView;
  @BindView(R.id.progressBar) public ProgressBar mProgressLoading;
  public String userId;
  public String sessionId;
  /**
   * Once a complete cookie set has been seen, loggedIn stops the check from running on later page
   * loads; captureCount counts those captures, and only the first one saves anything.
   */
  public boolean loggedIn;
  public int captureCount;

  @Override public int getLayoutResId() {
    return R.layout.activity_web_login;
  }

  public final void showProgress(int progress) {
    mProgressLoading.setProgress(progress);
    // For example, progress 40 shows the bar and 100 hides it.
    mProgressLoading.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
  }

  @Override public void initViews() {
    loadLoginPage();
  }

  @Override public void onPause() {
    super.onPause();
    mWebView.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    mWebView.onResume();
  }

  @SuppressLint("SetJavaScriptEnabled") public final void loadLoginPage() {
    CookieManager cookieManager = CookieManager.getInstance();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // A null callback means the removal runs without reporting when it is done; before Lollipop
      // the stored cookies are left in place.
      cookieManager.removeAllCookies(null);
    }
    mWebView.setWebViewClient(new LoginWebViewClient());
    mWebView.setWebChromeClient(new ProgressChromeClient());
    mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setSupportZoom(true);
    mWebView.clearCache(true);
    mWebView.clearHistory();
    cookieManager.setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Third-party cookie acceptance is set per WebView and exists only from Lollipop, hence the
      // version check.
      cookieManager.setAcceptThirdPartyCookies(mWebView, true);
    }
    mWebView.loadUrl("https://www.instagram.com/accounts/login/");
  }

  public class LoginWebViewClient extends WebViewClient {
    @Override public void onPageFinished(WebView webView, String url) {
      if (!loggedIn) {
        String cookieValue = CookieManager.getInstance().getCookie(url);
        if (cookieValue != null) {
          // contains is a plain substring test on the raw cookie header, so all three names must
          // appear somewhere in it.
          if (cookieValue.contains("sessionid") && cookieValue.contains("ds_user_id") && cookieValue.contains("csrftoken")) {
            captureCount++;
            mWebView.setVisibility(View.GONE);
            loggedIn = true;
            webView.stopLoading();
            // The header looks like "a=1; ds_user_id=123"; after splitting on ';' each value is
            // whatever follows the first '=', so " ds_user_id=123" gives userId "123".
            String[] cookies = cookieValue.split(";");
            for (String cookie : cookies) {
              if (cookie.contains("sessionid")) {
                int sessionPosition = cookie.indexOf("=");
                sessionId = cookie.substring(sessionPosition + 1);
              }
              if (cookie.contains("ds_user_id")) {
                int userPosition = cookie.indexOf("=");
                userId = cookie.substring(userPosition + 1);
              }
            }
            // Only the first capture sets the result and saves the login; the stored value is
            // rebuilt as "ds_user_id=<id>; sessionid=<id>".
            if (captureCount == 1) {
              setResult(Activity.RESULT_OK);
              finish();
              PrefsUtil.setLong("INSTA_TIME_RESET_LOGIN", System.currentTimeMillis());
              PrefsUtil.setString("INSTA_KEY_LOGIN",
                  "ds_user_id=" + userId + "; sessionid=" + sessionId);
            }
          }
        } else {
          // If the finished page has no cookies at all, the WebView is sent back to the login
          // page.
          mWebView.loadUrl("https://www.instagram.com/accounts/login/");
        }
      }
      super.onPageFinished(webView, url);
    }
  }

  public class ProgressChromeClient extends WebChromeClient {
    @Override public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
      // Progress runs from 0 to 100 and drives the bar through showProgress.
      showProgress(newProgress);
    }
  }
}
