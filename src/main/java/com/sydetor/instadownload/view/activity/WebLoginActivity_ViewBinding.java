/*
 * Binds the login screen's progress bar and WebView from the source view into WebLoginActivity's
 * fields by id; unbind nulls both along with its activity reference.
 */
package com.sydetor.instadownload.view.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.sydetor.instadownload.R;

import butterknife.internal.Utils;

public class WebLoginActivity_ViewBinding implements Unbinder {
  public WebLoginActivity activity;

  public WebLoginActivity_ViewBinding(WebLoginActivity activity, View source) {
    this.activity = activity;
    activity.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressLoading'", ProgressBar.class);
    // loadLoginPage configures this WebView directly, so a missing webview id fails here at
    // binding rather than later.
    activity.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    // Releases the bound views.
    activity.mProgressLoading = null;
    activity.mWebView = null;
    activity = null;
  }
}
