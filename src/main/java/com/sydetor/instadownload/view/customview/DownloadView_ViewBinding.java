/*
 * Copies a DownloadView's child views into its public fields and routes taps on the download
 * button to onDownloadClicked. Every lookup is required, so a missing id or a wrong type fails
 * during binding. unbind clears the fields and the click listener and may run only once.
 */
package com.sydetor.instadownload.view.customview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydetor.instadownload.R;

public class DownloadView_ViewBinding implements Unbinder {
  public DownloadView target;

  /**
   * Kept so that unbind can remove the click listener after the target's own field has been
   * nulled.
   */
  public View downloadButtonView;

  public DownloadView_ViewBinding(final DownloadView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnDownload, "field 'mDownloadButton' and method 'onDownloadClicked'");
    target.mDownloadButton = Utils.castView(view, R.id.btnDownload, "field 'mDownloadButton'", ImageButton.class);
    downloadButtonView = view;
    // DebouncingOnClickListener ignores repeated taps until the first has been handled, so a quick
    // double tap sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadClicked();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mTvDownloadPerSize = Utils.findRequiredViewAsType(source, R.id.tvDownloadPerSize, "field 'mTvDownloadPerSize'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mTvName'", TextView.class);
    // R.id.card is cast to DownloadView, so the layout must use this class for that id.
    target.mDownloadView = Utils.findRequiredViewAsType(source, R.id.card, "field 'mDownloadView'", DownloadView.class);
    target.txtPause = Utils.findRequiredViewAsType(source, R.id.txt_pause_percent, "field 'txtPause'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDownloadButton = null;
    target.mProgressBar = null;
    target.mTvDownloadPerSize = null;
    target.mTvName = null;
    target.mDownloadView = null;
    target.txtPause = null;

    downloadButtonView.setOnClickListener(null);
    downloadButtonView = null;
  }
}
