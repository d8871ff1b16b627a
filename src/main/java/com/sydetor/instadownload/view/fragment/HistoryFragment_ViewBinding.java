/*
 * Binds the six views of the history layout into a HistoryFragment's fields. Every id is required
 * and must match the cast type, so a missing or mismatched view fails when binding. unbind clears
 * those fields and the target, after which methods that touch views, such as reloadHistory and
 * stopLoading, cannot run until the fragment is bound again.
 */
package com.sydetor.instadownload.view.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydetor.instadownload.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  public HistoryFragment target;

  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.rvMyStudioList = Utils.findRequiredViewAsType(source, R.id.rv_my_studio_list, "field 'rvMyStudioList'", RecyclerView.class);
    // stopLoading and onValue both use swipeVideo, so it must stay bound whenever a load can start
    // or finish.
    target.swipeVideo = Utils.findRequiredViewAsType(source, R.id.swipe_video, "field 'swipeVideo'", SwipeRefreshLayout.class);
    target.nativeAds = Utils.findRequiredViewAsType(source, R.id.native_ads, "field 'nativeAds'", FrameLayout.class);
    target.nativeAdsHeader = Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'nativeAdsHeader'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Releases the bound views.
    target.progressBar = null;
    target.tvEmpty = null;
    target.rvMyStudioList = null;
    target.swipeVideo = null;
    target.nativeAds = null;
    target.nativeAdsHeader = null;
    target = null;
  }
}
